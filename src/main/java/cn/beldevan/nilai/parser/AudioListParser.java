/*
 * Parses one spot's audio response into a four-element list ordered spot, guide, audio list,
 * share. As a side effect it stores the top-level shareUrl in the shared Constants.shareUrl. A
 * null spot turns the whole result into null.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.Share;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.utils.Constants;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioListParser extends BaseParser<List<Object>>{
    private static final String TAG = "AudioListParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        List<Object> objects=null;
        JSONObject json = new JSONObject(jsonStr);
        if(checkResponse(jsonStr)){
            objects=new ArrayList<>();
            // getString makes "spot", "share", "guide" and "audioList" required; a missing key
            // throws JSONException before any model is built.
            String spotstr = json.getString("spot");
            String sharestr = json.getString("share");
            String guidestr = json.getString("guide");
            String audioList = json.getString("audioList");
            // optString gives an empty string when "shareUrl" is absent, so the shared value is
            // overwritten even then.
            Constants.shareUrl = json.optString("shareUrl");
            Spot spot = JSON.parseObject(spotstr,Spot.class);
            Share share = JSON.parseObject(sharestr,Share.class);
            Guide guide = JSON.parseObject(guidestr,Guide.class);
            List<Audio> audios =JSON.parseArray(audioList,Audio.class);
            // Callers read by index: spot 0, guide 1, audios 2, share 3. This differs from the
            // order the strings are read in, and it must be kept.
            objects.add(spot);
            objects.add(guide);
            objects.add(audios);
            objects.add(share);
            if (spot==null)
                return null;
        }
        return objects;
    }
}
