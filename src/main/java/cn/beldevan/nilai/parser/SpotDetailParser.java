/*
 * Parses a spot detail response. The whole body binds to Spot, while each guideList entry carries
 * a guide plus card-specific data as nested JSON strings. A guide with card type 1 contributes an
 * audio list to objectList, card type 2 contributes a guide-service list, and other types
 * contribute nothing there. The result is [spot, guides, objectList], or null when the response is
 * rejected or the spot binds to nothing.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.GuideList;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.model.Spot;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotDetailParser extends BaseParser<List<Object>> {
    private static final String TAG = "SpotDetailParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        List<Object> objects = null;
        if(checkResponse(jsonStr)){
            objects = new ArrayList();
            List<Guide> guides = new ArrayList<>();
            List<Audio> audios = new ArrayList<>();
            List<Object> objectList = new ArrayList<>();
            List<GuideService> guideServices = new ArrayList<>();

            // getString throws JSONException when guideList is missing, so this section is
            // mandatory for this response.
            String guideList = json.getString("guideList");
            Spot spot = JSON.parseObject(jsonStr, Spot.class);
            List<GuideList> tempguideList = JSON.parseArray(guideList, GuideList.class);
            Guide guide;
            // objectList gets entries only for card types 1 and 2, so its positions need not match
            // guides. For example, guides with card types 1, 3 and 2 give objectList [audios,
            // services].
            for(GuideList list:tempguideList){
                guide = JSON.parseObject(list.getGuide(), Guide.class);
                if(guide != null && guide.getCardType() == 1){
                    audios = JSON.parseArray(list.getAudioList(), Audio.class);
                    objectList.add(audios);
                }
                if(guide != null && guide.getCardType() == 2){
                    guideServices = JSON.parseArray(list.getGuideServiceList(), GuideService.class);
                    objectList.add(guideServices);
                }
                // The guide is added even when it is null, so guides keeps one slot per guideList
                // entry.
                guides.add(guide);
            }
            if(spot == null)
                return null;
            objects.add(spot);
            objects.add(guides);
            objects.add(objectList);
        }
        return objects;
    }

}
