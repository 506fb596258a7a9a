/*
 * Lets the user edit a grid of images within a min/max count and return the edited list.
 * createIntent packs the title, starting images, bounds and tip text as extras. onCreate reads
 * them, and initViews passes the images and max to the recycler view. The bottom button returns
 * the list only when no upload is running and the count is within bounds; otherwise it shows the
 * tip.
 */
package cn.beldevan.nilai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.UploadImage;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.ToastUtils;
import cn.beldevan.nilai.views.UploadImageRecyclerView;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;

public class UploadImageActivity extends BaseActivity {
	private static final String TAG = UploadImageActivity.class.getSimpleName();
	private static final String EXTRA_TITLE = "title";
	public static final String EXTRA_IMAGE_LIST = "imageList";
	private static final String EXTRA_IMAGE_MIN_SIZE = "imageMinSize";
	private static final String EXTRA_IMAGE_MAX_SIZE = "imageMaxSize";
	private static final String EXTRA_TIPS = "tips";
	private static final int SPAN_COUNT = 4;
	/**
	 * Used when the caller gives no max extra; a missing min defaults to 0, so with neither extra
	 * 0 to 8 images pass.
	 */
	private static final int DEFAULT_MAX_SIZE = 8;

	private ActionToolBar toolBar;
	private UploadImageRecyclerView imageRecyclerView;
	private BottomButton bottomButton;
	private ArrayList<UploadImage> images;
	private String title;
	private int minSize;
	private int maxSize;
	private String tips;

	public static Intent createIntent(Context context, String title, ArrayList<UploadImage> images,
			int minSize, int maxSize, String tips) {
		Intent intent = new Intent(context, UploadImageActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_IMAGE_LIST, images);
		intent.putExtra(EXTRA_IMAGE_MIN_SIZE, minSize);
		intent.putExtra(EXTRA_IMAGE_MAX_SIZE, maxSize);
		intent.putExtra(EXTRA_TIPS, tips);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_image);
		Intent intent = getIntent();
		title = intent.getStringExtra(EXTRA_TITLE);
		images = intent.getParcelableArrayListExtra(EXTRA_IMAGE_LIST);
		minSize = intent.getIntExtra(EXTRA_IMAGE_MIN_SIZE, 0);
		maxSize = intent.getIntExtra(EXTRA_IMAGE_MAX_SIZE, DEFAULT_MAX_SIZE);
		tips = intent.getStringExtra(EXTRA_TIPS);

		// initViews must run before initListeners, which sets listeners on the views it finds.
		initViews();
		initListeners();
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

		bottomButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// While the recycler view reports an upload in progress, the click is ignored with
				// no message.
				if (imageRecyclerView.isUploading()) {
					return;
				}
				// putExtra needs an ArrayList here, so the list is cast; the cast holds only if
				// getImageList returns an ArrayList.
				ArrayList<UploadImage> imageList = (ArrayList<UploadImage>) imageRecyclerView
						.getImageList();
				int size = imageList.size();
				// Both bounds are inclusive: with min 1 and max 8, zero images or nine images show
				// the tip, while 1 to 8 pass.
				if (size < minSize || size > maxSize) {
					ToastUtils.showLong(tips);
					return;
				}
				Intent intent = new Intent();
				intent.putExtra(EXTRA_IMAGE_LIST, imageList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initViews() {
		toolBar = (ActionToolBar) ViewFinder.findView(this, R.id.action_tool_bar);
		toolBar.setTitle(title);

		imageRecyclerView = (UploadImageRecyclerView) ViewFinder.findView(this, R.id.rv_upload_image);
		// The starting images and the max are handed to the recycler view, which manages adding
		// and uploading inside the grid.
		imageRecyclerView.setImageListFromUser(images);
		GridLayoutManager manager = new GridLayoutManager(this, SPAN_COUNT);
		imageRecyclerView.setLayoutManager(manager);
		imageRecyclerView.setImageMaxSize(maxSize);

		TextView tipsTextView = (TextView) ViewFinder.findView(this, R.id.tv_tips);
		tipsTextView.setText(tips);

		bottomButton = (BottomButton) ViewFinder.findView(this, R.id.btn_bottom);
	}
}
