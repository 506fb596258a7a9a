/*
 * Parses a list of quick entries, each carrying its plan array as a nested JSON string. The result
 * is [quicks, plansArr], where plansArr holds one plan list per quick in the same order, so
 * plansArr.get(i) belongs to quicks.get(i).
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Plan;
import cn.beldevan.nilai.model.Quick;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickListParser extends BaseParser<List<Object>> {
    private static final String TAG = "QuickListParser";
    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        List<Object> objects = null;
        if(checkResponse(jsonStr)){
            objects = new ArrayList();
            List<Quick> quicks = new ArrayList<>();
            List<Plan> plans = new ArrayList<>();
            List<ArrayList<Plan>> plansArr = new ArrayList<>();
            String list = json.optString("list");
            quicks = JSON.parseArray(list, Quick.class);
            for(Quick quick:quicks){
                plans = JSON.parseArray(quick.getPlan(), Plan.class);
                // A plan list is added for every quick, even when it is null, which keeps its
                // position aligned with quicks.
                plansArr.add((ArrayList)plans);
            }
            if(plans == null || plans.size() == 0)
                return null;
            objects.add(quicks);
            objects.add(plansArr);
            LogUtil.i(TAG, "objects|"+objects.toString());
        }
        return objects;
    }
}
