/*
 * Gathers unrelated static helpers for screen and unit maths, toasts, network checks, stream
 * reading, coloured text, device ids, a box blur, keyboard hiding and APK install. The helpers
 * share no state. The blur works by running a private row pass that writes its output transposed,
 * so two calls cover rows then columns.
 */
package cn.beldevan.nilai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 常用工具：屏幕尺寸、单位换算、提示、网络状态、页面切换动画等
 */
public class CommonUtils {

	/**
	 * 屏幕宽高（像素）
	 */
	public static int[] getScreenSize() {
		// Resources.getSystem() gives the system display metrics, so no Context is needed and
		// app-level configuration is not applied.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to nearest: 10dp at density 1.5
		// gives 15.5 and becomes 15, while 3dp gives 4.5 + 0.5 = 5.0 and becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 页面切换动画
	 * @param isBack true 关闭页面，false 打开页面
	 */
	public static void runActivityAnim(Activity activity, boolean isBack) {
		if (isBack) {
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else {
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which yields false.
		return info != null && info.isConnected();
	}

	/**
	 * 读出输入流的全部内容
	 */
	public static byte[] load(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * 按图片宽高比算出宽为 viewWidth 时的高度
	 */
	public static int getViewHeight(int viewWidth, int width, int height) {
		// Integer arithmetic truncates: viewWidth 300, width 400, height 300 gives 90000 / 400 =
		// 225. A width of 0 throws ArithmeticException.
		return viewWidth * height / width;
	}

	/**
	 * 两段文字分别着色后拼在一起
	 */
	public static SpannableStringBuilder changeText(String text1, String text2, String color1, String color2) {
		// The spans split at text1.length(): for "Hi " and "Bob", color1 covers 0 to 3 and color2
		// covers 3 to 6. Color.parseColor throws IllegalArgumentException for an unknown colour
		// string.
		SpannableStringBuilder builder = new SpannableStringBuilder(text1 + text2);
		builder.setSpan(new ForegroundColorSpan(Color.parseColor(color1)), 0, text1.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(Color.parseColor(color2)), text1.length(), builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * 设备Id；没有读取权限时用 ANDROID_ID
	 */
	public static String getImei(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws SecurityException without phone-state permission; it is caught
			// and logged, leaving id null so the ANDROID_ID fallback runs.
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			LogUtil.i("CommonUtils", "getImei|" + e);
		}
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/**
	 * 盒式模糊（横竖各做三遍）
	 */
	public static Bitmap BoxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		// Copies the bitmap into in, with row stride equal to width.
		bmp.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < 3; i++) {
			// The first call blurs rows of in and writes them transposed into out; the second
			// treats out as height-wide rows, blurs them and transposes back into in. After each
			// loop pass the pixels are in original orientation, and three passes smooth each
			// direction three times.
			blur(in, out, width, height, 5);
			blur(out, in, height, width, 5);
		}
		// A zero width or height makes createBitmap throw IllegalArgumentException.
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(in, 0, width, 0, 0, width, height);
		return blurred;
	}

	/**
	 * 对每一行做半径为 radius 的均值模糊，结果转置写入 out
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		int widthMinus1 = width - 1;
		// Divisor for the window average: radius 5 gives 11 samples.
		int tableSize = 2 * radius + 1;
		for (int y = 0; y < height; y++) {
			int outIndex = y;
			int inIndex = y * width;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			// Indices are clamped into [0, width-1], so the left edge repeats pixel 0: with radius
			// 5 the first window counts pixel 0 six times plus pixels 1 to 5.
			for (int i = -radius; i <= radius; i++) {
				int rgb = in[inIndex + Math.min(Math.max(i, 0), widthMinus1)];
				ta += (rgb >> 24) & 0xff;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Each channel sum is divided separately and repacked; channel sums never exceed
				// 255 times tableSize, so the shifts stay in range.
				out[outIndex] = ((ta / tableSize) << 24) | ((tr / tableSize) << 16) | ((tg / tableSize) << 8) | (tb / tableSize);
				// Slides the window one step right by adding the pixel entering at x+radius+1 and
				// removing the one leaving at x-radius, each clamped to the row so edges repeat.
				int rgb1 = in[inIndex + Math.min(x + radius + 1, widthMinus1)];
				int rgb2 = in[inIndex + Math.max(x - radius, 0)];
				ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
				tr += ((rgb1 >> 16) & 0xff) - ((rgb2 >> 16) & 0xff);
				tg += ((rgb1 >> 8) & 0xff) - ((rgb2 >> 8) & 0xff);
				tb += (rgb1 & 0xff) - (rgb2 & 0xff);
				// Stepping by height writes output column-wise, so out[x*height + y] holds the
				// transposed pixel.
				outIndex += height;
			}
		}
	}

	public static void hideSoftInputView(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to use, so nothing is hidden.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed when context is not an Activity, since starting an activity from any other
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
