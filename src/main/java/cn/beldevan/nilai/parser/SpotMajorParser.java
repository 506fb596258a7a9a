/*
 * Parses a spot and its subject list into [spot, subjects]. Returns null when checkResponse
 * rejects the response or no subjects parse. Only subjects are checked, so the spot may be null in
 * the result.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.model.Subject;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotMajorParser extends BaseParser<List<Object>> {
    private static final String TAG = "SpotMajorParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        List<Object> objects = null;
        if(checkResponse(jsonStr)){
            objects = new ArrayList();
            // These fresh instances are overwritten by the parsed values below and never reach the
            // result.
            Spot spot = new Spot();
            List<Subject> subjects = new ArrayList<Subject>();
            String subjectList = json.optString("subjectList");
            String spotStr = json.optString("spot");
            spot = JSON.parseObject(spotStr, Spot.class);
            subjects = JSON.parseArray(subjectList, Subject.class);
            if(subjects == null || subjects.size() == 0)
                return null;
            objects.add(spot);
            objects.add(subjects);
            LogUtil.i(TAG, "objects|"+objects.toString());
        }
        return objects;
    }
}
