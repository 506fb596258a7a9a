/*
 * Reads the userId from a successful response, returning null when the status fails or the id is
 * empty.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InitParser extends BaseParser<String> {
    private static final String TAG = "SpotListParser";

    /**
     * 解析userId数据
     *
     * @param jsonStr 要解析的json字符串数据
     * @return 解析结果
     * @throws JSONException
     */
    @Override
    public String parserJson(String jsonStr) throws JSONException {
        String userId = null;
        JSONObject json = new JSONObject(jsonStr);
        if (checkResponse(jsonStr)) {
            // getString throws JSONException if "userId" is absent; an empty value becomes null
            // below.
            userId = json.getString("userId");
            if (TextUtils.isEmpty(userId))
                userId = null;
        }
        return userId;
    }
}
