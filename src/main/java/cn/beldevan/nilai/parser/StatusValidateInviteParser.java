/*
 * Returns the status of an invite-validation response when it is "0", "30" or "31", and null for
 * any other status. The accepted non-zero statuses are passed through unchanged, so the caller can
 * tell them apart.
 */
package cn.beldevan.nilai.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusValidateInviteParser extends BaseParser<String> {
    private static final String TAG = "StatusValidateInviteParser";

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
            // getString throws JSONException when status is missing, rather than letting the check
            // return false.
            String status = json.getString("status");
            if(status != null && (status.equals("0") || status.equals("30") || status.equals("31")))
                result = true;
        }
        return result;
    }
}
