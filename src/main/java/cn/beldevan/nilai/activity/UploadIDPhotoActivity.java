/*
 * Lets the user fill up to four identity-document slots (ID front, ID back, passport, driving
 * licence) with photos from the gallery or the camera, and returns the resulting image URLs.
 * Tapping a slot records it in pendingImageView and opens the picker dialog. The gallery callback
 * or onActivityResult then hands the chosen path to that slot. The bottom button blocks while any
 * slot is busy, checks the required slots, checks that each filled slot uploaded, and returns one
 * IdImageList per slot, tagged 1 to 4, as the result.
 */
package cn.beldevan.nilai.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.UploadImage;
import cn.beldevan.nilai.data.UserProfile.IdImageList;
import cn.beldevan.nilai.dialog.AvatarPickerDialog;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.media.GalleryPicker;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.ToastUtils;
import cn.beldevan.nilai.views.UploadImageView;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadIDPhotoActivity extends BaseActivity {
	private static final String TAG = UploadIDPhotoActivity.class.getSimpleName();
	private static final int REQUEST_CODE_CAPTURE = 1;
	/**
	 * Key used both for the incoming list in createIntent and for the list returned through
	 * setResult.
	 */
	public static final String EXTRA_ID_IMAGE_LIST = "IdImageList";

	private ActionToolBar toolBar;
	/**
	 * pendingImageView is the slot the user last tapped; both the gallery callback and
	 * onActivityResult write their path into it.
	 */
	private UploadImageView frontView, backView, passportView, drivingLicenceView, pendingImageView;
	private UploadImageView[] imageViews;
	private AvatarPickerDialog photoDialog;
	private BottomButton bottomButton;
	private File photoFile;

	/**
	 * LABELS and REQUIRED_FLAGS are indexed in step with imageViews, so index 3 (driving licence)
	 * is the only optional slot and each label names its slot in the toasts.
	 */
	private static final String[] LABELS = { "身份证正面", "身份证反面", "护照正面", "驾照正面" };
	// uiv_front, uiv_back, uiv_passport
	private static final boolean[] REQUIRED_FLAGS = { true, true, true, false };

	public static Intent createIntent(Context context, ArrayList<IdImageList> list) {
		Intent intent = new Intent(context, UploadIDPhotoActivity.class);
		intent.putExtra(EXTRA_ID_IMAGE_LIST, list);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_id_photo);

		ArrayList<IdImageList> parcelableArrayListExtra = getIntent()
				.getParcelableArrayListExtra(EXTRA_ID_IMAGE_LIST);

		// initImageViews must run after initViews, because the array captures the view fields and
		// they are still null before initViews. fillImages needs the array.
		initViews();
		initListeners();
		initImageViews();
		fillImages(parcelableArrayListExtra);
	}

	private void initImageViews() {
		imageViews = new UploadImageView[] { frontView, backView, passportView, drivingLicenceView };
	}

	/**
	 * A null or empty list leaves every slot blank.
	 */
	private void fillImages(ArrayList<IdImageList> parcelableArrayListExtra) {
		if (parcelableArrayListExtra == null || parcelableArrayListExtra.size() == 0) {
			return;
		}

		for (IdImageList idImageList : parcelableArrayListExtra) {
			UploadImage uploadImage = new UploadImage(idImageList.thumbnail, true, true);
			// A tag counts slots from 1, so tag 3 goes to imageViews[2], the passport slot. Tags
			// below 1 or above 4 are skipped.
			if (idImageList.tag - 1 >= 0 && idImageList.tag - 1 < imageViews.length) {
				imageViews[idImageList.tag - 1].setUploadImageFromUser(uploadImage);
			}
		}
	}

	private void initViews() {
		photoDialog = new AvatarPickerDialog(this);

		toolBar = (ActionToolBar) ViewFinder.findView(this, R.id.action_tool_bar);
		// The tool bar listener set here is replaced in initListeners, which runs right after.
		toolBar.setOnClickListener(clickListener);

		frontView = (UploadImageView) ViewFinder.findView(this, R.id.uiv_front);
		frontView.setOnClickListener(clickListener);

		backView = (UploadImageView) ViewFinder.findView(this, R.id.uiv_back);
		backView.setOnClickListener(clickListener);

		passportView = (UploadImageView) ViewFinder.findView(this, R.id.uiv_passport);
		passportView.setOnClickListener(clickListener);

		drivingLicenceView = (UploadImageView) ViewFinder.findView(this, R.id.uiv_driving_licence);
		drivingLicenceView.setOnClickListener(clickListener);

		bottomButton = (BottomButton) ViewFinder.findView(this, R.id.btn_bottom);
	}

	private void initListeners() {
		toolBar.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				if (v.getId() == R.id.btn_back) {
					onBackPressed();
				}
			}
		});

		photoDialog.setAvatarPickerListener(new AvatarPickerDialog.AvatarPickerListener() {
			@Override
			public void onAlbum() {
				GalleryPicker.openWithCamera(UploadIDPhotoActivity.this, new GalleryPicker.GalleryCallback() {
					@Override
					public void onSuccess(List<String> paths) {
						// Only the first returned path is used; an empty or null list changes
						// nothing.
						if (paths == null || paths.size() <= 0) {
							return;
						}
						String result = paths.get(0);
						pendingImageView.setPathFromUser(result);
					}

					@Override
					public void onCancel() {
						// donothing
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onError() {

					}
				});

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onCamera() {
				// The photo is written to a timestamped file in the public DCIM folder. photoFile
				// holds that file until onActivityResult reads it.
				photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
						"CJY_" + System.currentTimeMillis() + ".jpg");
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

				startActivityForResult(takePictureIntent, REQUEST_CODE_CAPTURE);
			}
		});

		bottomButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// rejectIfUploading is called on each slot in order, and the call stops at the
				// first true answer. Any true answer ends the click with no result.
				if (hasAnyImage()) {
					return;
				}

				// A required slot with no image stops the click with a toast naming that slot,
				// e.g. an empty back side when the front is filled.
				for (int i = 0; i < imageViews.length; i++) {
					if (imageViews[i].getUploadImage() == null && REQUIRED_FLAGS[i]) {
						ToastUtils.showShort("请上传" + LABELS[i]);
						return;
					}
				}

				// A filled slot whose upload did not succeed also stops the click; empty optional
				// slots pass this check.
				for (int i = 0; i < imageViews.length; i++) {
					if (imageViews[i].getUploadImage() != null
							&& !imageViews[i].getUploadImage().isUploadSucceed) {
						ToastUtils.showShort("请重新上传" + LABELS[i]);
						return;
					}
				}

				// Every slot yields an entry, tags 1 to 4, so the list always has four items. An
				// empty driving-licence slot becomes tag 4 with empty strings for thumbnail, image
				// and baseImage, all of which otherwise carry netUrl.
				ArrayList<IdImageList> idImageLists = new ArrayList<>(imageViews.length);
				for (int i = 0; i < imageViews.length; i++) {
					UploadImage uploadImage = imageViews[i].getUploadImage();
					IdImageList idImageList = new IdImageList();
					idImageList.tag = i + 1;
					idImageList.thumbnail = uploadImage == null ? "" : uploadImage.netUrl;
					idImageList.image = uploadImage == null ? "" : uploadImage.netUrl;
					idImageList.baseImage = uploadImage == null ? "" : uploadImage.netUrl;
					idImageLists.add(idImageList);
				}

				Intent intent = new Intent();
				intent.putExtra(EXTRA_ID_IMAGE_LIST, idImageLists);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private boolean hasAnyImage() {
		return frontView.rejectIfUploading() || backView.rejectIfUploading()
				|| passportView.rejectIfUploading() || drivingLicenceView.rejectIfUploading();
	}

	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			int id = v.getId();
			// Any other view id, such as the bottom button, is ignored.
			if (id == R.id.btn_back) {
				onBackPressed();
			} else if (id == R.id.uiv_front || id == R.id.uiv_back || id == R.id.uiv_passport
					|| id == R.id.uiv_driving_licence) {
				showPhotoDialog((UploadImageView) v);
			}
		}
	};

	private void showPhotoDialog(UploadImageView view) {
		// The target slot must be stored before the dialog opens, since the pick results arrive
		// later through callbacks.
		pendingImageView = view;
		photoDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (photoDialog != null && photoDialog.isShowing()) {
			photoDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAPTURE) {
			// The file must exist and be more than 30 bytes, or the capture is only logged.
			// photoFile is cleared in both cases, so a later result without a new capture is
			// ignored.
			if (photoFile != null && photoFile.exists() && photoFile.length() > 30)  {
				String result = photoFile.getPath();
				pendingImageView.setPathFromUser(result);
			} else {
				Logger.error(TAG, "拍照文件不存在!");
			}
			photoFile = null;
		}
	}
}
