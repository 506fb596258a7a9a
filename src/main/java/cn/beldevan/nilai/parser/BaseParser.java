/*
 * Common base for the response parsers: each subclass calls checkResponse first and reads payload
 * fields only when the envelope's status is "0".
 */
package cn.beldevan.nilai.parser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {
    protected static final String TAG = "BaseParser";

    /**
     * 校验返回的json数据是否正常
     *
     * @param jsonStr json数据
     * @return true代表可以数据正常，进行下一步的解析，false返回数据异常，并停止解析
     */
    public boolean checkResponse(String jsonStr) throws JSONException {
        // A null input gives false. A status such as "1" also gives false. A missing "status" key
        // throws JSONException from getString instead.
        boolean b = false;
        if (jsonStr != null) {
            JSONObject json = new JSONObject(jsonStr);
            String result = json.getString("status");
            if (result != null && result.equals("0")) {
                b = true;
            }
        }
        return b;
    }

    /**
     * 解析json
     *
     * @param jsonStr 要解析的json字符串数据
     * @return 解析结果
     * @throws JSONException
     */
    public abstract T parserJson(String jsonStr) throws JSONException;
}
