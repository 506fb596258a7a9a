/*
 * Streams a URL into a file while publishing progress through two static Constants fields that
 * other code can read. The loaded count restarts at zero for each download, and the total comes
 * from the Content-Length header.
 */
package cn.beldevan.nilai.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包，进度写入 Constants.recordapkloaded / recordapkmax
 */
public class DownLoadUtil {

	public static File getApkFile(String url, String path) {
		File file = new File(path);
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength returns -1 when the server sends no length, so readers of
			// recordapkmax must allow a negative total.
			Constants.recordapkmax = connection.getContentLength();
			Constants.recordapkloaded = 0;
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				// This field is updated after every chunk of up to 4096 bytes, so progress moves
				// in steps of at most that size.
				Constants.recordapkloaded += len;
			}
			out.close();
			in.close();
		} catch (IOException e) {
			// On failure the partial file is deleted but the same File is still returned, so
			// callers must check exists() before using it.
			LogUtil.i("DownLoadUtil", "getApkFile|" + e);
			closeQuietly(out);
			file.delete();
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return file;
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
