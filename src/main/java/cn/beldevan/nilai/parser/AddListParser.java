/*
 * Turns an ad-list response into a two-element list: the parsed Add objects at index 0 and, at
 * index 1, one Extra per Add. Each Extra is decoded from that Add's own extra JSON string. The
 * method returns null when the status check fails or the ad list is empty.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Add;
import cn.beldevan.nilai.model.Extra;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddListParser extends BaseParser<List<Object>>{
    private static final String TAG = "AddListParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        List<Object> objects=null;
        JSONObject json = new JSONObject(jsonStr);
        if(checkResponse(jsonStr)){
            objects=new ArrayList<>();
            List<Extra> extras=new ArrayList<>();
            // getString makes "adList" required, so a successful response without it throws
            // JSONException instead of returning null.
            String adList = json.getString("adList");
            List<Add> adds =JSON.parseArray(adList,Add.class);
            // extras stays index-aligned with adds, so extras.get(i) belongs to adds.get(i).
            for (Add add : adds) {
                Extra extra=new Extra();
                extra= JSON.parseObject(add.getExtra(),Extra.class);
                extras.add(extra);
            }
            LogUtil.i(TAG,"adds|"+adds.toString());
            // This check runs after the extras loop, so an empty list still returns null, not an
            // empty result.
            if (adds.size()==0)
                return null;
            objects.add(adds);
            objects.add(extras);
            LogUtil.i(TAG,"objects|"+objects);
        }
        return objects;
    }
}
