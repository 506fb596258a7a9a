/*
 * Shows a message in a no-title fragment dialog; the message may be set before or after the view
 * exists.
 */
package cn.beldevan.nilai.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;

/**
 * 加载中对话框（Fragment）
 */
public class LoadingDialog extends DialogFragment {
	private TextView messageView;
	private String message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_loading, container, false);
		messageView = (TextView) view.findViewById(R.id.tv_message);
		// Applies a message set before the view was created; setMessage handles later changes by
		// updating messageView once it exists.
		messageView.setText(message);
		return view;
	}

	public void setMessage(String message) {
		this.message = message;
		if (messageView != null) {
			messageView.setText(message);
		}
	}
}
