/*
 * Builds paths under the app's private cache directory, under a "user" subfolder.
 */
package cn.beldevan.nilai.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录
 */
public class CacheUtils {

	/**
	 * 用户数据缓存目录（语音、安装包等）
	 */
	public static File getUserCache(Context context) {
		File dir = new File(context.getCacheDir(), "user");
		// mkdirs returns false without error when the folder already exists, so repeated calls
		// just return the same path.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 网址对应的缓存文件路径，文件名为网址的 MD5
	 */
	public static String urlToFilePath(Context context, String url) {
		// Only builds the path from the user cache folder and the value Md5Utils returns for url;
		// it does not create the file.
		return new File(getUserCache(context), Md5Utils.get32LowerMd5ofStr(url)).getPath();
	}
}
