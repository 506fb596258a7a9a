/*
 * Edits the remark of one plan from a list passed in the intent, under the extras "plans" and
 * "pos". The text watcher writes each edit straight into that plan. Both the header back button
 * and the system back button return the whole list to the caller with result code 202. The screen
 * also builds image-loader options and a listener that sizes image views to the screen and fades
 * in an image the first time it is shown.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Plan;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 添加备注
 * 
 */
public class RemarkActivity extends BaseActivity {
	// 主布局
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1, tv_sub_title2, tv_sub_next;
	EditText et_remark_entry;
	List<Plan> plans;
	/**
	 * Index into plans of the plan being edited; it is 0 when the intent has no "pos" extra.
	 */
	int pos;
	// 变量
	static String TAG = "RemarkActivity";
	private RelativeLayout rl_nodata;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	@Override
	protected void refreshDefault() {
		loader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Shows a stub drawable while loading, caches in memory and on disk, downsamples by a
		// power of two, and decodes as RGB_565 at 2 bytes per pixel.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_loading2).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_remark);
		ButterKnife.inject(this);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		et_remark_entry = (EditText) findViewById(R.id.et_remark_entry);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		intent = getIntent();
		// process() reads plans.get(pos), so the caller must pass a non-null "plans" list with an
		// element at this index.
		pos = intent.getIntExtra("pos", 0);
		plans = (ArrayList<Plan>) intent.getSerializableExtra("plans");
		LogUtil.i(TAG, "getData|plans|" + plans);
		// The result intent and bundle are created here so both back paths can fill them.
		mIntent = new Intent();
		mBundle = new Bundle();
	}

	@Override
	protected void process() {
		tv_sub_title1.setText("添加备注");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setText("取消");
		tv_sub_next.setVisibility(View.GONE);
		// An existing remark is filled in only when it is not empty. The watcher is attached
		// afterwards so this initial text is not written back.
		if (!TextUtils.isEmpty(plans.get(pos).getRemark())) {
			et_remark_entry.setText(plans.get(pos).getRemark());
		}
		et_remark_entry.addTextChangedListener(mTextWatcher);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 返回
		case R.id.rl_sub_menu:
			LogUtil.i(TAG, "rl_sub_menu|plans|" + plans);
			// The whole list, including the edited plan, goes back to the caller under result code
			// 202, the same as in onBackPressed.
			mBundle.putSerializable("plans", (Serializable) plans);
			mIntent.putExtras(mBundle);
			setResult(202, mIntent);
			finishAnim();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置图片
	 * 
	 * @param imageView
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		// The view's layout params must be RelativeLayout.LayoutParams or the cast throws. The
		// view is then sized to the screen dimensions from getScreenSize and center-cropped.
		RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int[] mWH = CommonUtils.getScreenSize();
		int i = mWH[0] - CommonUtils.dip2px(this.context, 0);
		int j = mWH[1] - CommonUtils.dip2px(this.context, 0);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearParams1.height = j;
		linearParams1.width = i;
		imageView.setLayoutParams(linearParams1);
	}

	/**
	 * 设置图片
	 * 
	 * @param imageView
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		// Applies the same screen-sized layout as the two-argument overload.
		RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int[] mWH = CommonUtils.getScreenSize();
		int i = mWH[0] - CommonUtils.dip2px(this.context, 0);
		int j = mWH[1] - CommonUtils.dip2px(this.context, 0);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearParams1.height = j;
		linearParams1.width = i;
		imageView.setLayoutParams(linearParams1);
	}

	/**
	 * 图片渐显
	 * 
	 * 
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs already shown at least once; the synchronized wrapper lets lookups and adds run
		 * without outside locking.
		 */
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			// 设置加载时图片
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves the view untouched.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// 根据原始图片大小设置图片大小
				setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
				// Only the first display of a URI fades in over 500 ms; later loads set the bitmap
				// at once.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}

	/**
	 * 监听edittext
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// Each change is written into the plan right away, so the list returned on exit holds
			// the latest text without a separate save step.
			plans.get(pos).setRemark(s.toString());
		}
	};

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so it reaches the
		// caller.
		mBundle.putSerializable("plans", (Serializable) plans);
		mIntent.putExtras(mBundle);
		setResult(202, mIntent);
		super.onBackPressed();
		
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {

		default:
			break;
		}
	}

}
