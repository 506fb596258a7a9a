/*
 * Builds paths for chat voice and image files inside a "chat" folder under the app's internal
 * files directory, creating the folder on every call. It also downloads a remote file into such a
 * path once.
 */
package cn.beldevan.nilai.utils;

import com.zenteno.core.AppContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 聊天文件（语音、图片）的存放路径
 */
public class PathUtils {

	/**
	 * 聊天文件目录，以 / 结尾
	 */
	public static String getChatFileDir() {
		File dir = new File(AppContainer.appContext.getFilesDir(), "chat");
		// The result of mkdirs is ignored; it returns false when the folder already exists, which
		// is the usual case.
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	public static String getChatFilePath(String id) {
		return getChatFileDir() + id;
	}

	/**
	 * 拍照的临时文件
	 */
	public static String getTmpPath() {
		return getChatFileDir() + "tmp";
	}

	public static String uuid() {
		// Removing the dashes leaves 32 hexadecimal characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 文件不存在时从 url 下载
	 */
	public static void downloadFileIfNotExists(String url, File file) throws IOException {
		// Any existing file, even an empty one, counts as already downloaded.
		if (file.exists()) {
			return;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			boolean done = false;
			try {
				out.write(CommonUtils.load(in));
				done = true;
			} finally {
				out.close();
				in.close();
				// done stays false if the write throws, so the partial file is removed and a later
				// call downloads it again. The exception still propagates to the caller.
				if (!done) {
					file.delete();
				}
			}
		} finally {
			connection.disconnect();
		}
	}
}
