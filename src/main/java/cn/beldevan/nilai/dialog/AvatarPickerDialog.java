/*
 * Asks whether to pick an image from the album or take a photo, and reports the choice to a
 * listener.
 */
package cn.beldevan.nilai.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.beldevan.nilai.R;

import com.zenteno.core.dialog.BaseDialog;

/**
 * 选择图片来源：相册或拍照
 */
public class AvatarPickerDialog extends BaseDialog implements View.OnClickListener {
	private AvatarPickerListener listener;

	public AvatarPickerDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_avatar_picker);
		findViewById(R.id.tv_album).setOnClickListener(this);
		findViewById(R.id.tv_camera).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	public void setAvatarPickerListener(AvatarPickerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the callback, so the dialog closes even with no listener; any click
		// other than album or camera, which here is the cancel view, reports onCancel.
		dismiss();
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.tv_album) {
			listener.onAlbum();
		} else if (v.getId() == R.id.tv_camera) {
			listener.onCamera();
		} else {
			listener.onCancel();
		}
	}

	public interface AvatarPickerListener {
		/** 从相册选择 */
		void onAlbum();

		/** 拍照 */
		void onCamera();

		void onCancel();
	}
}
