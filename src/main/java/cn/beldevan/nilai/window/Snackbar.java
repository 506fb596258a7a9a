/*
 * Builds a one-line text popup docked at the bottom of a view's window and schedules its own
 * removal on that view after the given delay. make loads the text from a string resource before
 * show is called.
 */
package cn.beldevan.nilai.window;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beldevan.nilai.R;

/**
 * 在视图所在窗口底部显示一条提示，duration 毫秒后消失
 */
public class Snackbar {
	private View view;
	private CharSequence text;
	private int duration;

	private Snackbar(View view, CharSequence text, int duration) {
		this.view = view;
		this.text = text;
		this.duration = duration;
	}

	public static Snackbar make(View view, int resId, int duration) {
		return new Snackbar(view, view.getResources().getText(resId), duration);
	}

	public void show() {
		TextView textView = (TextView) LayoutInflater.from(view.getContext()).inflate(R.layout.window_snackbar, null);
		textView.setText(text);
		// Full width, and only as tall as the text needs.
		final PopupWindow window = new PopupWindow(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		// The delay is in milliseconds and runs on the anchor view's message queue.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips windows that were already closed before the delay ended.
				if (window.isShowing()) {
					window.dismiss();
				}
			}
		}, duration);
	}
}
