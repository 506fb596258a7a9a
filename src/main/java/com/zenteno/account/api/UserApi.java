/*
 * Wraps the account endpoints of a REST service. Each public method packs its arguments into a
 * RequestParams map and passes an endpoint path to the inherited post or get, returning the
 * ApiResponse as is. getBaseUrl picks the host from SystemInfo.debug. No method here checks the
 * response; callers read its status or isOk themselves.
 */
package com.zenteno.account.api;

import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.http.BaseApi;

public class UserApi extends BaseApi {
	private static final String BASE_URL = "https://api.service.example/rest";
	private static final String TEST_BASE_URL = "https://test.api.service.example/rest";
	
	@Override
	protected String getBaseUrl() {
		// The flag is read each time getBaseUrl is called rather than cached, so changing
		// SystemInfo.debug at runtime switches later lookups between the test and live hosts.
		return SystemInfo.debug ? TEST_BASE_URL : BASE_URL;
	}
	
	public ApiResponse sendCaptcha(String phoneCode, String phone, int sendType) {
		// sendType is an int, so it is boxed and always added; only a null phoneCode or phone is
		// left out of the body.
		RequestParams params = RequestParams.create()
				.putIfNotNull("phoneCode", phoneCode)
				.putIfNotNull("phone", phone)
				.putIfNotNull("type", sendType);
		return post("/user/sendCaptcha", params);
	}
	
	public ApiResponse validatePhone(String phoneCode, String phone) {
		RequestParams params = RequestParams.create()
				.putIfNotNull("phoneCode", phoneCode)
				.putIfNotNull("phone", phone);
		return post("/user/validatePhone", params);
	}
	
	public ApiResponse openLogin(String openId, int openApi) {
		RequestParams params = RequestParams.create()
				.putIfNotNull("data", openId)
				.putIfNotNull("type", openApi);
		return post("/user/openLogin", params);
	}

	public ApiResponse captchaLogin(String phoneCode, String phone, String captcha) {
		RequestParams params = RequestParams.create()
				.putIfNotNull("phoneCode", phoneCode)
				.putIfNotNull("phone", phone)
				.putIfNotNull("captcha", captcha);
		return post("/user/captchaLogin", params);
	}

	public ApiResponse register(String phoneCode, String phone) {
		RequestParams params = RequestParams.create()
				.putIfNotNull("phoneCode", phoneCode)
				.putIfNotNull("phone", phone)
				.putIfNotNull("quickRegister", 1);
		return post("/user/register", params);
	}
	
	/**
	 * Both login methods post to /user/login; this one also sends phoneCode, so passing a null
	 * phoneCode produces the same body as loginWithUsername.
	 */
	public ApiResponse loginWithPhoneCode(String phoneCode, String username, String password) {
		RequestParams params = RequestParams.create()
				.putIfNotNull("phoneCode", phoneCode)
				.putIfNotNull("username", username)
				.putIfNotNull("password", password);
		return post("/user/login", params);
	}

	public ApiResponse loginWithUsername(String username, String password) {
		RequestParams params = RequestParams.create()
				.putIfNotNull("username", username)
				.putIfNotNull("password", password);
		return post("/user/login", params);
	}
	
	public ApiResponse resetPassword(String phoneCode, String phone, String captcha, String password) {
		RequestParams params = RequestParams.create()
				.putIfNotNull("phoneCode", phoneCode)
				.putIfNotNull("phone", phone)
				.putIfNotNull("code", captcha)
				.putIfNotNull("password", password);
		return post("/user/resetPassword", params);
	}
	
	public ApiResponse editPassword(String oldPwd, String newPwd) {
		RequestParams params = RequestParams.create()
				.putIfNotNull("password", oldPwd)
				.putIfNotNull("newPassword", newPwd);
		return post("/user/editPassword", params);
	}
	
	public ApiResponse bindPhone(String phoneCode, String phone, String captcha) {
		RequestParams params = RequestParams.create()
				.putIfNotNull("phoneCode", phoneCode)
				.putIfNotNull("phone", phone)
				.putIfNotNull("captcha", captcha);
		return post("/user/bindPhone", params);
	}
	
	public ApiResponse getUser(String userId) {
		// Unlike the other calls, this one uses get and carries userId in the query string instead
		// of a params map.
		return get("/user/get?userId=" + userId);
	}
	
	public ApiResponse logout(String userId) {
		RequestParams params = RequestParams.create()
				.putIfNotNull("userId", userId);
		return post("user/logout", params);
	}
	
	/**
	 * ArrayMap keyed by field name. putIfNotNull returns this so calls can chain, and a null value
	 * leaves the key absent instead of storing null.
	 */
	private static class RequestParams extends android.support.v4.util.ArrayMap<String, Object> {
		
		static RequestParams create() {
			return new RequestParams();
		}
		
		RequestParams putIfNotNull(String k, Object v) {
			if (v != null) {
				super.put(k, v);
			}
			return this;
		}
	}

}
