/*
 * Builds a User from a JSON response with fastjson when checkResponse accepts it, copying
 * serviceCity from the nested "user" object if present, and returns null otherwise.
 */
package cn.beldevan.nilai.parser;

import android.text.TextUtils;

import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 * 
 */
public class UserInfoParser extends BaseParser<User> {
	private final static String TAG = "UserInfoParser";

	@Override
	public User parserJson(String jsonStr) throws JSONException {
		// Malformed input throws JSONException here, before any other parsing.
		JSONObject json = new JSONObject(jsonStr);
		User user = null;
		LogUtil.i(TAG, "parserJson|json|" + json);
		if (checkResponse(jsonStr)) {
			user = JSON.parseObject(jsonStr, User.class);
			if (user == null) {
				return null;
			}
			// Top-level fields fill the User; only serviceCity is taken from the nested "user"
			// string, and only when it is non-empty.
			String userStr = json.optString("user");
			if (!TextUtils.isEmpty(userStr)) {
				User temp = JSON.parseObject(userStr, User.class);
				user.setServiceCity(temp.getServiceCity());

			}

			LogUtil.i(TAG, "parserJson|user|" + user.toString());
		}
		return user;
	}

}
