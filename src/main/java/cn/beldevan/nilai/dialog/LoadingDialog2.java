/*
 * Works like the fragment version but as a plain dialog: setMessage before onCreate only stores
 * the text, and after onCreate it also updates the view.
 */
package cn.beldevan.nilai.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.beldevan.nilai.R;

import com.zenteno.core.dialog.BaseDialog;

/**
 * 加载中对话框
 */
public class LoadingDialog2 extends BaseDialog {
	private TextView messageView;
	private String message;

	public LoadingDialog2(Context context) {
		super(context, R.style.DialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		messageView = (TextView) findViewById(R.id.tv_message);
		messageView.setText(message);
	}

	public void setMessage(String message) {
		this.message = message;
		if (messageView != null) {
			messageView.setText(message);
		}
	}
}
