/*
 * Parses a guide's detail page into a two-element list: the GuideDetail at index 0 and that
 * guide's services at index 1. It returns null if the status fails or the guide object is missing.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.GuideDetail;
import cn.beldevan.nilai.model.GuideService;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideDetailParser extends BaseParser<List<Object>>{
    private static final String TAG = "GuideDetailParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        List<Object> objects = null;
        JSONObject json = new JSONObject(jsonStr);
        if(checkResponse(jsonStr)){
            objects = new ArrayList<>();
            String guide = json.optString("guide");
            String guideServiceList = json.optString("guideServiceList");
            GuideDetail guideDetail=JSON.parseObject(guide,GuideDetail.class);
            // The service list is not checked, so index 1 may hold null or an empty list while
            // index 0 is still valid.
            List<GuideService> guideServices=JSON.parseArray(guideServiceList,GuideService.class);
            if(guideDetail==null){
                return null;
            }
            objects.add(guideDetail);
            objects.add(guideServices);
        }
        return objects;
    }
}
