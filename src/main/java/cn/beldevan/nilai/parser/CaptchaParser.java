/*
 * Extracts the captcha string from a successful response, or returns null when the status check
 * fails or the captcha is empty.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaParser extends BaseParser<String> {
    private static final String TAG = "CaptchaParser";

    /**
     * 解析captcha数据
     *
     * @param jsonStr 要解析的json字符串数据
     * @return 解析结果
     * @throws JSONException
     */
    @Override
    public String parserJson(String jsonStr) throws JSONException {
        String captcha = null;
        JSONObject json = new JSONObject(jsonStr);
        if (checkResponse(jsonStr)) {
            // getString throws if "captcha" is missing; any value the project's TextUtils.isEmpty
            // rejects becomes null below.
            captcha = json.getString("captcha");
            if (TextUtils.isEmpty(captcha))
                captcha = null;
        }
        return captcha;
    }
}
