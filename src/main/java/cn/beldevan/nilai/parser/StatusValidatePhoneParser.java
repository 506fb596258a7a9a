/*
 * Returns the status of a phone-validation response when it is "0", "24", "26" or "28", and null
 * for any other status. The accepted non-zero statuses are returned as they are, so the caller can
 * act on each one.
 */
package cn.beldevan.nilai.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusValidatePhoneParser extends BaseParser<String> {
    private static final String TAG = "StatusValidatePhoneParser";
    @Override
    public String parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        String status = null;
        if(checkResponse(jsonStr)){
            status = json.optString("status");
        }
        return status;
    }

    @Override
    public boolean checkResponse(String str) throws JSONException {
        boolean result = false;
        if(str != null){
            JSONObject json = new JSONObject(str);
            // getString throws JSONException when status is missing, so such a body never reaches
            // the comparison.
            String status = json.getString("status");
            if(status != null && (status.equals("0") || status.equals("24") || status.equals("26") || status.equals("28")))
                result = true;
        }
        return result;
    }
}
