/*
 * Uploads chat voice or image files through HttpAgent as a multipart POST and turns the JSON reply
 * into a ChatRecourse.
 */
package cn.beldevan.nilai.utils;

import android.content.Context;

import cn.beldevan.nilai.model.ChatRecourse;
import cn.beldevan.nilai.net.HttpAgent;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.Map;

/**
 * 上传聊天资源（语音、图片）
 */
public class UpLoadUtil {

	private Context context;

	public UpLoadUtil(Context context) {
		this.context = context;
	}

	/**
	 * 以 multipart 表单上传，返回服务器的 status 与文件 url；失败时为 null
	 */
	public ChatRecourse uploadChatResourceByPost(String url, Map<String, String> paramersInfo,
			Map<String, File> paramersFiles) {
		// A null result from HttpAgent is passed on as null. Otherwise element 1 holds the
		// response body.
		String[] result = new HttpAgent(context).requestOfRegisterByPost(url, paramersInfo, paramersFiles,
				HttpAgent.SECOND_TIMEOUT, false);
		if (result == null) {
			return null;
		}
		// fastjson throws if the body is not valid JSON for ChatRecourse, so that failure does not
		// become null.
		return JSON.parseObject(result[1], ChatRecourse.class);
	}
}
