/*
 * Base for API classes. Each helper joins getBaseUrl() with the path, calls the matching HttpUtils
 * method and puts the reply text into a new ApiResponse. An exception thrown by that call is
 * logged with the path and becomes a response whose status is ApiResponse.REQUEST_ERROR, so
 * request failures reach callers as a returned response, not as an exception.
 */
package com.zenteno.core.http;

import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.download.HttpUtils;
import com.zenteno.core.download.ProgressListener;
import com.zenteno.core.log.Logger;

import java.io.File;
import java.util.Map;

/**
 * 接口基类: 子类给出 getBaseUrl(), 路径直接拼在其后, 应答体交给 ApiResponse
 */
public abstract class BaseApi {

	private static final String TAG = "BaseApi";

	protected abstract String getBaseUrl();

	protected ApiResponse get(String path) {
		ApiResponse response = new ApiResponse();
		try {
			response.setBody(HttpUtils.get(getBaseUrl() + path));
		} catch (Exception e) {
			Logger.error(TAG, "GET请求异常: " + path, e);
			// On failure the body is never set; only the status code marks the error.
			response.setStatusCode(ApiResponse.REQUEST_ERROR);
		}
		return response;
	}

	protected ApiResponse post(String path, Map<String, Object> params) {
		ApiResponse response = new ApiResponse();
		try {
			response.setBody(HttpUtils.post(getBaseUrl() + path, params));
		} catch (Exception e) {
			Logger.error(TAG, "POST请求异常: " + path, e);
			response.setStatusCode(ApiResponse.REQUEST_ERROR);
		}
		return response;
	}

	protected ApiResponse postFile(String path, Map<String, Object> params, String fileParamName, File file) {
		ApiResponse response = new ApiResponse();
		try {
			response.setBody(HttpUtils.upload(getBaseUrl() + path, params, fileParamName, file));
		} catch (Exception e) {
			Logger.error(TAG, "上传异常: " + path, e);
			response.setStatusCode(ApiResponse.REQUEST_ERROR);
		}
		return response;
	}

	/**
	 * Unlike postFile, this upload takes an in-memory byte array and passes a progress listener
	 * through.
	 */
	protected ApiResponse postBytes(String path, Map<String, Object> params, String fileParamName, byte[] data,
			ProgressListener listener) {
		ApiResponse response = new ApiResponse();
		try {
			response.setBody(HttpUtils.upload(getBaseUrl() + path, params, fileParamName, data, listener));
		} catch (Exception e) {
			Logger.error(TAG, "上传异常: " + path, e);
			response.setStatusCode(ApiResponse.REQUEST_ERROR);
		}
		return response;
	}
}
