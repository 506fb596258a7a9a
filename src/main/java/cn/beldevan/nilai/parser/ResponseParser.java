/*
 * Binds the whole response body to a Response with fastjson when checkResponse accepts it, and
 * returns null otherwise. The JSONObject is built first, so a body that is not a JSON object
 * throws JSONException before any check runs.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Response;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser extends BaseParser<Response> {
    private static final String TAG = "ResponseParser";

    @Override
    public Response parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        Response response = null;
        if(checkResponse(jsonStr)){
            response = JSON.parseObject(jsonStr, Response.class);
            if(response == null)
                return null;
        }
        return response;
    }
}
