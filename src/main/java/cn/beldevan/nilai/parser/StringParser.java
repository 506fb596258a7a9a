/*
 * Reads the balance field from a response that checkResponse accepts and returns it as a string,
 * or returns null when the response is rejected.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StringParser extends BaseParser<String> {
    private static final String TAG = "StringParser";
    @Override
    public String parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        String balance = null;
        if(checkResponse(jsonStr)){
            // optString returns an empty string when balance is missing, so the caller sees "" in
            // that case.
            balance = json.optString("balance");
            if(balance == null)
                return null;
            LogUtil.i(TAG, "parserJson|balance|"+balance);
        }
        return balance;
    }
}
