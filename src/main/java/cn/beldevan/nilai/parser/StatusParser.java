/*
 * Returns the status string of a response that checkResponse accepts, and null otherwise.
 */
package cn.beldevan.nilai.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser extends BaseParser<String> {
    private static final String TAG = "StatusParser";

    @Override
    public String parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        String status = null;
        if(checkResponse(jsonStr)){
            status = json.optString("status");
        }
        return status;
    }
}
