/*
 * Shows one chat image full screen. It reads a ChatMessage from the "showPicture" intent extra and
 * loads its image URL into iv_photo through Universal Image Loader, caching in memory and on disk.
 * AnimateFirstDisplayListener sizes the view to the full screen when loading starts, then resizes
 * it for the loaded bitmap, fading in only the first display of each URI. Taps on the frame, photo
 * or back button, and the back key, close the screen with an exit animation. The options menu
 * switches zoom and scale type on the PhotoViewAttacher.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PathUtils;
import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ShowPictureActivity extends BaseActivity {
	final static String TAG = "ShowPictureActivity";

	ChatMessage chatMessage;

	private static final int DOWNLOAD_SUCCESS = 1;
	private static final int CLICK_BACK = 2;
	private PhotoViewAttacher mAttacher;
	private ImageView iv_photo;

	private int y1, y2;
	private File file;
	private RelativeLayout rlFrame;
	private ProgressBar pbLoading;
	private boolean isAlive;
	private ImageView btnShowBack;
	private ImageView btnShowSave;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	/**
	 * Closes the screen with the same exit animation as onClick when a CLICK_BACK message arrives;
	 * any other what value is ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CLICK_BACK:
				finish();
				CommonUtils.runActivityAnim(ShowPictureActivity.this, true);
				break;
			}

		}

	};

	@Override
	public void onClick(View v) {
		// The frame, photo and back button all close the screen. btnShowSave is also registered in
		// setListener, but its id falls to default, so tapping it does nothing here.
		switch (v.getId()) {
		case R.id.rl_show_frame:
		case R.id.iv_photo:
		case R.id.btn_show_back:
			finish();
			CommonUtils.runActivityAnim(ShowPictureActivity.this, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void refreshDefault() {
		loader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// The stub drawable shows while loading, and IN_SAMPLE_INT downsamples by an integer
		// factor. RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap
		// memory. resetViewBeforeLoading clears the view's previous image first.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();

	}

	@Override
	protected void loadLayout() {
		myApplication.addActivity(this);
		setContentView(R.layout.activity_showpicture);
	}

	@Override
	protected void findViewById() {
		pbLoading = (ProgressBar) findViewById(R.id.pgb_loading);
		btnShowBack = (ImageView) findViewById(R.id.btn_show_back);
		btnShowSave = (ImageView) findViewById(R.id.btn_show_save);
		rlFrame = (RelativeLayout) findViewById(R.id.rl_show_frame);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		// The zoom and scale-type menu actions below act on the view this attacher wraps, and
		// onDestroy releases it.
		mAttacher = new PhotoViewAttacher(btnShowSave);

	}

	@Override
	protected void setListener() {
		btnShowBack.setOnClickListener(this);
		btnShowSave.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		rlFrame.setOnClickListener(this);
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		mAttacher.setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void getData() {
		Intent intent = getIntent();
		// If the extra is absent, getSerializableExtra returns null and the screen finishes.
		if (null != intent) {
			chatMessage = (ChatMessage) intent.getSerializableExtra("showPicture");
		}
		if (null == chatMessage) {
			finish();
		}

	}

	@Override
	protected void process() {
		// finish() does not stop the lifecycle calls that follow, so this guard keeps process from
		// dereferencing a null message. It also relies on loader and the views being set in
		// refreshDefault and findViewById.
		if (null == chatMessage) {
			return;
		}
		btnShowBack.setVisibility(View.VISIBLE);
		btnShowSave.setVisibility(View.VISIBLE);
		pbLoading.setVisibility(View.GONE);
		rlFrame.setBackgroundColor(Color.BLACK);
		LogUtil.i(TAG, "process|chatMessage|" + chatMessage);
		// This path is only logged. File.length() returns 0 when no file exists there, so a logged
		// length of 0 means nothing is cached at that path.
		String localPath = PathUtils.getChatFileDir() + chatMessage.getAudioId();
		file = new File(localPath);
		LogUtil.i(TAG, "process|localPath|" + localPath + "|length|" + file.length());
		// The image comes from the remote URL, not the local file; the loader uses the disk cache
		// set in options.
		loader.displayImage(chatMessage.getImageURL(), iv_photo, options, animateFirstListener);

	}

	/**
	 * 设置图片的位置
	 */
	public void setBitmap(ImageView iv, int orientationImage) {
		// The cast requires iv's parent to be a RelativeLayout. On a 720x1280 screen the view
		// becomes 720x1280, centred.
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		int[] intScreen = CommonUtils.getScreenSize();
		int photoW = intScreen[0];
		int photoH = intScreen[1];
		iv.setScaleType(ScaleType.CENTER_CROP);

		para.height = photoH;
		para.width = photoW;
		// -1 is the value of RelativeLayout.TRUE, so this turns on centring in the parent.
		para.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		iv.setLayoutParams(para);
	}

	/**
	 * 设置图片的位置
	 */
	public void setBitmap(ImageView iv, int orientationImage, Bitmap bitMap) {
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		int photoW = CommonUtils.getScreenSize()[0];
		// Unlike the overload above, the height depends on the decoded bitmap, so this runs only
		// once loading completes. The width still spans the screen.
		int photoH = CommonUtils.getViewHeight(photoW, bitMap.getWidth(), bitMap.getHeight());
		iv.setScaleType(ScaleType.CENTER_CROP);
		para.height = photoH;
		para.width = photoW;
		para.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		iv.setLayoutParams(para);
	}

	/**
	 * 切换按钮的显示
	 */
	private void showAdjustMenu() {
		// The back button's visibility is the only state used, so both buttons always end up shown
		// or hidden together.
		if (btnShowBack.getVisibility() == View.VISIBLE) {
			btnShowBack.setVisibility(View.GONE);
			btnShowSave.setVisibility(View.GONE);
		} else {
			btnShowBack.setVisibility(View.VISIBLE);
			btnShowSave.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.showphoto_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// 缩放功能
		MenuItem zoomToggle = menu.findItem(R.id.menu_zoom_toggle);
		// The title names the action the item will take: "disable" while zooming is on, "enable"
		// while it is off.
		zoomToggle.setTitle(mAttacher.canZoom() ? R.string.menu_zoom_disable : R.string.menu_zoom_enable);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 缩放
		case R.id.menu_zoom_toggle:
			// Flips zooming; the title updates the next time the menu is prepared.
			mAttacher.setZoomable(!mAttacher.canZoom());

			return true;
		// 图像缩放参考 android:scaleType
		case R.id.menu_scale_fit_center:
			mAttacher.setScaleType(ScaleType.FIT_CENTER);
			return true;
		case R.id.menu_scale_fit_start:
			mAttacher.setScaleType(ScaleType.FIT_START);
			return true;
		case R.id.menu_scale_fit_end:
			mAttacher.setScaleType(ScaleType.FIT_END);
			return true;
		case R.id.menu_scale_fit_xy:
			mAttacher.setScaleType(ScaleType.FIT_XY);
			return true;
		case R.id.menu_scale_scale_center:
			mAttacher.setScaleType(ScaleType.CENTER);
			return true;
		case R.id.menu_scale_scale_center_crop:
			mAttacher.setScaleType(ScaleType.CENTER_CROP);
			return true;
		case R.id.menu_scale_scale_center_inside:
			mAttacher.setScaleType(ScaleType.CENTER_INSIDE);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class MatrixChangeListener implements OnMatrixChangedListener {
		public MatrixChangeListener() {
		}

		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

	private class PhotoTapListener implements OnPhotoTapListener {
		public PhotoTapListener() {
		}

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// PhotoView reports the tap as a fraction of the image's width and height. Scaling by
			// 100 logs it as a percentage, so 0.25 becomes 25.
			x *= 100;
			y *= 100;
			LogUtil.i(TAG, "onPhotoTap|x|" + x + "|y|" + y);
			LogUtil.i(TAG, "onPhotoTap|forOnce = false;|");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Releases the attacher's hold on its view before the activity is torn down.
		mAttacher.cleanup();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acting only on ACTION_DOWN and returning true consumes the key, so the default back
		// handling does not also finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			CommonUtils.runActivityAnim(ShowPictureActivity.this, true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void handle(int tag, Object object) {

	}

	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Records every URI this listener has already shown, so a later load of the same URI skips
		 * the fade. The list only grows, with one entry per distinct URI, and is wrapped for
		 * synchronized access.
		 */
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView iv = (ImageView) view;
			// Before the bitmap exists, the view is sized to the full screen, which keeps the stub
			// image centred.
			setBitmap(iv, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView iv = (ImageView) view;
				// Checked before the URI is added below, so the first completion for a URI fades
				// in and any later one does not.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(iv, CommonUtils.getScreenSize()[0], loadedImage);
				if (firstDisplay) {
					// Runs a 500 ms fade-in, then records the URI. Repeat displays set the bitmap
					// directly without animation.
					FadeInBitmapDisplayer.animate(iv, 500);
					displayedImages.add(imageUri);
				} else {
					iv.setImageBitmap(loadedImage);
				}
			}
		}
	}
}
