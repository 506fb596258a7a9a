/*
 * Shows a full-screen alert popup over an activity with a title, a content text and a button that
 * dismisses it. One shared instance, created lazily, serves every caller.
 */
package cn.beldevan.nilai.window;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beldevan.nilai.R;

/**
 * 弹窗管理
 */
public class PopupWindowManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static PopupWindowManager instance;

	/**
	 * Checks once without the lock and again inside it, so concurrent first calls still end up
	 * with a single instance.
	 */
	public static PopupWindowManager getInstance() {
		if (instance == null) {
			synchronized (PopupWindowManager.class) {
				if (instance == null) {
					instance = new PopupWindowManager();
				}
			}
		}
		return instance;
	}

	private PopupWindowManager() { }

	/** 显示标题和内容的提示框，点“知道了”关闭 */
	public PopupWindow showPopup(Activity activity, String title, String content) {
		// Inflated with no parent, so the popup size set below decides the layout.
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_alert, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		((TextView) view.findViewById(R.id.tv_content)).setText(content);
		// MATCH_PARENT both ways makes the popup cover the whole window.
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.findViewById(R.id.tv_i_know).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setFocusable(true);
		// Anchored on the decor view at the top with no offset. The window is returned so the
		// caller can dismiss it before the button is tapped.
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		return popupWindow;
	}
}
