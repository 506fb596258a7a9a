/*
 * Helpers for click monitoring. getCurrentView picks the View out of a captured argument list
 * using the method's JVM descriptor. getScreenImage renders the whole window as a Base64 PNG
 * string.
 */
package com.ixnodor.agent.app.mobile.g2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 监听方法参数中的视图与视图截图
 */
public class ViewHelper {

	private static final String VIEW_DESC = "Landroid/view/View;";

	/**
	 * 按方法描述找到参数中的View(类型正是android.view.View的那个参数)，找不到时取第一个View参数
	 */
	public static View getCurrentView(List<Object> list, String view_id) {
		if (list == null) {
			return null;
		}
		// For "onClick(Landroid/view/View;)V", params is "Landroid/view/View;", which matches at
		// index 0 and returns list.get(0).
		if (view_id != null && view_id.indexOf('(') >= 0 && view_id.indexOf(')') > view_id.indexOf('(')) {
			String params = view_id.substring(view_id.indexOf('(') + 1, view_id.indexOf(')'));
			int index = 0;
			int i = 0;
			while (i < params.length()) {
				int end = i;
				while (params.charAt(end) == '[') {
					end++;
				}
				if (params.charAt(end) == 'L') {
					end = params.indexOf(';', end);
				}
				String type = params.substring(i, end + 1);
				if (type.equals(VIEW_DESC) && index < list.size() && list.get(index) instanceof View) {
					return (View) list.get(index);
				}
				index++;
				i = end + 1;
			}
		}
		// Without a descriptor match, the first View in the list is used.
		for (Object o : list) {
			if (o instanceof View) {
				return (View) o;
			}
		}
		return null;
	}

	/**
	 * 视图截图，PNG并Base64编码
	 */
	public static String getScreenImage(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return "";
		}
		View root = view.getRootView();
		// The bitmap covers the root view rather than only the given view, and RGB_565 stores no
		// alpha.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.RGB_565);
		root.draw(new Canvas(bitmap));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		bitmap.recycle();
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
