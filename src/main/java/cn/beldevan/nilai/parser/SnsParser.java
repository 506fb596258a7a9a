/*
 * Pulls the sns section out of a response and binds it to an Sns object. Returns null when
 * checkResponse rejects the response or the section binds to nothing.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Sns;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsParser extends BaseParser<Sns> {
    private static final String TAG = "SnsParser";

    @Override
    public Sns parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        Sns sns = null;
        if(checkResponse(jsonStr)){
            String snsStr = json.optString("sns");
            sns = JSON.parseObject(snsStr, Sns.class);
            // The log runs before the null check, so an empty or unbindable sns section still
            // shows up in the log.
            LogUtil.i(TAG, "parserJson|sns|"+sns);
            if(sns == null)
                return null;
        }
        return sns;
    }
}
