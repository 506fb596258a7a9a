/*
 * Parses a spot list page into five parts, returned in this order: hot spots, spots, the guides
 * for each spot, recommended guides, and guide services. Each list entry carries its spot and its
 * guide list as nested JSON strings, decoded per entry so that spots.get(i) and guidesList.get(i)
 * belong together. An empty guide-service list makes the whole result null.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.model.SpotListJson;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotListParser extends BaseParser<List<Object>> {
    private static final String TAG = "SpotListParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        List<Object> objects = null;
        if (checkResponse(jsonStr)){
            objects = new ArrayList();
            List<Spot> spots = new ArrayList<>();
            List<Guide> guides = new ArrayList<>();
            List<List<Guide>> guidesList = new ArrayList<>();
            // list, hotSpotList and guideServiceList are read with getString and throw
            // JSONException when absent. Only recommendGuideList is optional, read through
            // optString.
            String list = json.getString("list");
            String guideList = json.optString("recommendGuideList");
            List<Guide> recGuides = JSON.parseArray(guideList, Guide.class);
            String hotSpotList = json.getString("hotSpotList");
            String guideServiceList = json.getString("guideServiceList");
            List<Spot> hotSpots = JSON.parseArray(hotSpotList, Spot.class);
            List<GuideService> guideServices = JSON.parseArray(guideServiceList, GuideService.class);
            List<SpotListJson> tempList = JSON.parseArray(list, SpotListJson.class);
            for(SpotListJson Json:tempList){
                Spot spot = JSON.parseObject(Json.getSpot(), Spot.class);
                guides = JSON.parseArray(Json.getGuideList(), Guide.class);
                spots.add(spot);
                guidesList.add(guides);
            }
            // A page counts as usable only when it has at least one guide service. For example, a
            // page with spots but an empty guideServiceList returns null.
            if(guideServices.size() == 0)
                return null;
            objects.add(hotSpots);
            objects.add(spots);
            objects.add(guidesList);
            objects.add(recGuides);
            objects.add(guideServices);
            LogUtil.i(TAG, "guideServices|"+guideServices.toString());
            LogUtil.i(TAG, "objects|"+objects.toString());
        }
        return objects;
    }
}
