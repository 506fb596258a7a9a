/*
 * Shrinks chat images before sending and reports the size of the result.
 */
package cn.beldevan.nilai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 聊天图片压缩
 */
public class PhotoUtil {

	private static final int MAX_SIDE = 1280;

	/**
	 * 把 srcPath 的图片缩到长边不超过 1280 并存为 JPEG 到 destPath
	 * @return {destPath, 宽, 高}；读不出图片或写不出文件时为 {destPath, "0", "0"}
	 */
	public static String[] compressImage(String srcPath, String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only reads the dimensions into options and allocates no pixels.
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// The sample size doubles until the longer side fits. For 4000x3000: 4000 > 1280 gives 2,
		// 2000 > 1280 gives 4, and 1000 stops the loop. If the bounds could not be read, the size
		// is -1 and the sample stays 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			// A width and height of "0" tell callers that no image was written.
			return new String[] { destPath, "0", "0" };
		}
		try {
			FileOutputStream out = new FileOutputStream(destPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			LogUtil.i("PhotoUtil", "compressImage|" + e);
			return new String[] { destPath, "0", "0" };
		}
		// The reported size is that of the decoded bitmap, for example about 1000x750 for a
		// 4000x3000 source.
		return new String[] { destPath, String.valueOf(bitmap.getWidth()), String.valueOf(bitmap.getHeight()) };
	}
}
