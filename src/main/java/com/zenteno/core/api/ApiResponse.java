/*
 * Wraps a JSON response string, reading its numeric status from the "status" field and converting
 * the text into a JSONObject, a typed object or a typed list with fastjson. setBody parses once to
 * find the status and keeps the text only if parsing succeeds. Each converter then reparses the
 * stored text, logs any exception and returns an empty or null fallback. Negative codes mark local
 * failures and zero means success.
 */
package com.zenteno.core.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.log.Logger;

import java.util.Collections;
import java.util.List;

/**
 * JSONP返回格式标准如下：
 * 
 *        正常：{"status":0, ..., "data":...} 
 * 
 *        异常：{"status":-1, ..., "data":...} 
 * 
 *        0 - 是正常
 */
public class ApiResponse {

	public static final int SUCCESS = 0;
	public static final int NO_DATA = -1;
	public static final int REQUEST_ERROR = -2;
	public static final int NO_NETWORK = -3;
	public static final int STATUS_MISSING = -4;
	public static final int PARSE_ERROR = -5;

	private static final String TAG = "ApiResponse";

	private int statusCode;
	private String message;
	private String body;

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Only NO_DATA, REQUEST_ERROR and NO_NETWORK replace the message; any other code keeps the
	 * previous message.
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
		if (statusCode == NO_DATA) {
			this.message = "没有数据";
		} else if (statusCode == REQUEST_ERROR) {
			this.message = "请求异常";
		} else if (statusCode == NO_NETWORK) {
			this.message = "没有网络";
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBody() {
		return body;
	}
	
	@Deprecated
	public boolean isOk() {
		return isSuccess();
	}

	public boolean isSuccess() {
		return this.statusCode == SUCCESS;
	}

	/**
	 * Reparses the body on every call, so each call returns a new object; with no body or bad JSON
	 * it returns an empty JSONObject.
	 */
	public JSONObject toJsonObject() {
		try {
			if (body != null) {
				return JSON.parseObject(body);
			}
		} catch (Exception e) {
			Logger.error(TAG, "fastjson数据解析异常! ", e);
		}
		return new JSONObject();
	}

	/** 整个应答体, 同 toJsonObject() */
	public JSONObject getData() {
		return toJsonObject();
	}

	public JSONObject getJson() {
		return toJsonObject();
	}

	/**
	 * Example: {"status":0,"data":{}} gives status 0, {"msg":"x"} gives STATUS_MISSING (-4), and
	 * unparseable text gives PARSE_ERROR (-5) with any earlier body left in place.
	 */
	public void setBody(String body) {
		if (body == null) {
			statusCode = NO_DATA;
			message = "没有数据";
		} else {
			try {
				JSONObject jsobj = JSON.parseObject(body);
				Integer statusCode = jsobj.getInteger("status");
				this.statusCode = (statusCode != null ? statusCode.intValue() : STATUS_MISSING);
				this.body = body;
			} catch (Exception e) {
				this.statusCode = PARSE_ERROR;
				message = "数据解析异常";
				Logger.error(TAG, "fastjson数据解析异常! ", e);
			}
		}
	}
	
	public <T> T toObject(Class<T> clazz) {
		try {
			if (body != null) {
				return JSON.parseObject(body, clazz);
			}
		} catch (Exception e) {
			Logger.error(TAG, "fastjson数据解析异常! ", e);
		}
		return null;
	}

	/**
	 * Runs only when status is SUCCESS and a body is stored; a missing "data" field makes
	 * getJSONObject return null, which throws inside the try, so the caller gets null.
	 */
	public <T> T toDataObject(Class<T> clazz) {
		try {
			if (statusCode == SUCCESS && body != null) {
				JSONObject jsobj = JSON.parseObject(body);
				String dataJson = jsobj.getJSONObject("data").toJSONString(); // fastjson支持二次转换
				if (StringUtils.isNotEmpty(dataJson)) {
					return JSON.parseObject(dataJson, clazz);
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "fastjson数据解析异常! ", e);
		}
		return null;
	}

	/**
	 * Parses the whole body as an array rather than its "data" field; on failure it returns an
	 * immutable empty list.
	 */
	public <T> List<T> toList(Class<T> clazz) {
		try {
			if (body != null) {
				return JSON.parseArray(body, clazz);
			}
		} catch (Exception e) {
			Logger.error(TAG, "fastjson数据解析异常! ", e);
		}
		return Collections.emptyList();
	}

	/**
	 * Unlike toList, this returns null rather than an empty list when status is not success, body
	 * is absent or parsing fails.
	 */
	public <T> List<T> toDataList(Class<T> clazz) {
		try {
			if (statusCode == SUCCESS && body != null) {
				JSONObject jsobj = JSON.parseObject(body);
				String dataJson = jsobj.getJSONArray("data").toJSONString(); // fastjson支持二次转换
				if (StringUtils.isNotEmpty(dataJson)) {
					return JSON.parseArray(dataJson, clazz);
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "fastjson数据解析异常! ", e);
		}
		return null;
	}
}
