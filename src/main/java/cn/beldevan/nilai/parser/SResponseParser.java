/*
 * Binds the whole body into a Response, like ResponseParser, but uses its own acceptance rule.
 * Statuses "0", "10" and "11" all count as success, so responses with those statuses are bound
 * rather than turned into null.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Response;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class SResponseParser extends BaseParser<Response> {
    private static final String TAG = "ResponseParser";

    @Override
    public Response parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        Response response = null;
        if(checkResponse(jsonStr)) {
            response = JSON.parseObject(jsonStr, Response.class);
            if (response == null)
                return null;
        }
        return response;
    }

    @Override
    public boolean checkResponse(String str) throws JSONException{
        boolean result = false;
        if(str != null){
            JSONObject json = new JSONObject(str);
            // getString throws JSONException when status is absent, so a body with no status fails
            // here instead of returning false.
            String status = json.getString("status");
            if(status != null && (status.equals("0") || status.equals("10") || status.equals("11")))
                result = true;
        }
        return result;
    }
}
