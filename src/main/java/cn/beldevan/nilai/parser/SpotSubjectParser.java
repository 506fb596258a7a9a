/*
 * Parses a subject page into [subject, guides, share]. Each section is read as raw JSON text and
 * bound with fastjson. Only the subject is required, so guides and share may be null in the
 * result. Returns null when checkResponse rejects the response or the subject binds to nothing.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.Share;
import cn.beldevan.nilai.model.Subject;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotSubjectParser extends BaseParser<List<Object>> {
    private static final String TAG = "SpotSubjectParser";
    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        List<Object> objects = null;
        if(checkResponse(jsonStr)){
            objects = new ArrayList();
            // These placeholders are overwritten by the parsed values below.
            Subject subject = new Subject();
            List<Guide> guides = new ArrayList<Guide>();
            String subjectStr = json.optString("subject");
            String guideList = json.optString("guideList");
            String shareStr = json.optString("share");
            subject = JSON.parseObject(subjectStr, Subject.class);
            guides = JSON.parseArray(guideList, Guide.class);
            Share share = JSON.parseObject(shareStr, Share.class);
            if(subject == null)
                return null;
            // Callers read by position: subject at 0, guides at 1, share at 2.
            objects.add(subject);
            objects.add(guides);
            objects.add(share);
            LogUtil.i(TAG, "objects|"+objects.toString());
        }
        return objects;
    }
}
