/*
 * Shows a grid of destinations passed in by the caller and acts on a tap according to the "from"
 * extra: "main" opens SpotMajorActivity for the tapped spot, and "sort" returns the spot with
 * result 200 and closes. Grid refreshes and taps both arrive as messages on handler. The first
 * refresh builds SelectSpotAdapter, which is given handler too, and later refreshes rebind its
 * data. In "sort" mode getData marks the caller's current spot as selected and stores it in
 * mBundle, so leaving by the menu button or the back key returns that spot unchanged.
 */
package cn.beldevan.nilai.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.SelectSpotAdapter;
import cn.beldevan.nilai.model.QuerySpot;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.view.ScrollGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择目的地
 * 
 */
public class SelectSpotActivity extends BaseActivity {
	static String TAG = SelectSpotActivity.class.getSimpleName();
	private RelativeLayout rl_nodata;
	@InjectView(R.id.gridView_selectspot)
    ScrollGridView gridView_selectspot;
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	String title;
	List<QuerySpot> querySpots;
	SelectSpotAdapter selectSpotAdapter;
	Spot spot;
	/**
	 * getData replaces this with the extra, so the caller must supply "from"; getStringExtra gives
	 * null otherwise, and the equals calls would throw.
	 */
	String from = "";
	/**
	 * Key of the most recently tapped spot.
	 */
	String spotId = "";

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_REFRESH_SELECTSPOTADAPTER:
				// The first refresh creates and attaches the adapter; later refreshes push the
				// current from and querySpots into it and redraw.
				if (selectSpotAdapter == null) {
					selectSpotAdapter = new SelectSpotAdapter(context, handler,
							from, querySpots, loader);
					gridView_selectspot.setAdapter(selectSpotAdapter);
				} else {
					selectSpotAdapter.setData(from, querySpots);
					selectSpotAdapter.notifyDataSetChanged();
				}
				break;
			case Constants.MSG_SELECTSPOTGRID_ITEM_CLICK:
				// arg1 carries the tapped position, an index into querySpots.
				int pos3 = msg.arg1;

				spotId = querySpots.get(pos3).getKey();
				// Both checks run, and a from value other than main or sort makes a tap do
				// nothing.
				if (from.equals("main")) {
					intent = new Intent(context, SpotMajorActivity.class);
					intent.putExtra("spotId", spotId);
					// Concatenating onto an empty string turns a null name into the text "null".
					intent.putExtra("name", ""	+ querySpots.get(pos3).getName());
					intent.putExtra("englishName", "");

					startActivity(intent);
					CommonUtils.runActivityAnim((Activity) context, false);
				}
				if (from.equals("sort")) {
					// Replaces any preselected spot in mBundle with the tapped one before
					// returning it.
					mBundle.putString("spotId", spotId);
					mBundle.putSerializable("querySpot", querySpots.get(pos3));
					mIntent.putExtras(mBundle);
					setResult(200, mIntent);

					finishAnim();
				}
				break;
			}
		}
	};

	@Override
	protected void refreshDefault() {
		// getData writes the preselected spot into mBundle, so both objects must exist before it
		// runs.
		spotId = "";
		mIntent = new Intent();
		mBundle = new Bundle();

		loader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading2) // 加载中显示的图片
				.cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_selectspot);
        ButterKnife.inject(this);//注入view
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		querySpots = new ArrayList<QuerySpot>();

		spot = new Spot();
		intent = getIntent();
		spot = (Spot) intent.getSerializableExtra("spot");
		Log.i(TAG, "|getData|spot|"+spot);

		// The caller's list is changed in place: the matching entry gets its selected flag set
		// below.
		querySpots = (ArrayList<QuerySpot>) intent
				.getSerializableExtra("querySpots");

		from = intent.getStringExtra("from");

		from.equals("main");

		// In sort mode the first entry whose key equals the incoming spot id is marked and saved
		// as the default result. An empty or null id marks nothing, and break leaves any later
		// entry with the same key unmarked.
		if (from.equals("sort")) {
			for (int i = 0; i < querySpots.size(); i++) {
				if (!TextUtils.isEmpty(spot.getSpotId()) && spot.getSpotId().equals(querySpots.get(i).getKey())) {
					querySpots.get(i).setSelected(true);
					mBundle.putString("spotId",spot.getSpotId());
					mBundle.putSerializable("querySpot", querySpots.get(i));
					break;
				}
			}
		}
		Log.i(TAG, "getData|querySpots|"+querySpots);

	}

	@Override
	protected void process() {
		tv_sub_title1.setText("选择目的地");
		tv_sub_title2.setVisibility(View.GONE);

		tv_sub_next.setText("取消");
		tv_sub_next.setVisibility(View.GONE);

		// sendEmptyMessage only queues the refresh, so the adapter is built on the main thread
		// after process returns.
		handler.sendEmptyMessage(Constants.MSG_REFRESH_SELECTSPOTADAPTER);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Returns result 200 with mBundle as it stands: the preselected spot in sort mode, or no
		// extras when nothing was stored.
		case R.id.rl_sub_menu: {
			mIntent.putExtras(mBundle);
			setResult(200, mIntent);

			finishAnim();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Makes the view a square with side equal to the second getScreenSize value minus dip2px of 0,
	 * centre-cropped; it needs RelativeLayout params.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int[] screen = CommonUtils.getScreenSize();
		int i = screen[0] - CommonUtils.dip2px(context,
				0.0f);
		int photoH = screen[1] - CommonUtils.dip2px(context,
				0.0f);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoH;
		imageView.setLayoutParams(params);
	}

	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();

		int[] screen = CommonUtils.getScreenSize();

		int i = screen[0] - CommonUtils.dip2px(context,
				0.0f);
		int photoH = screen[1] - CommonUtils.dip2px(context,
				0.0f);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoH;
		imageView.setLayoutParams(params);
	}

	/**
	 * Resizes each view when loading starts and fades a URI in only on its first completed load.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);

			ImageView imageView = (ImageView) view;

			setBitmap(imageView,
					CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view untouched.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap(imageView,
						CommonUtils.getScreenSize()[0], loadedImage);

				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		// The result is set before finishAnim and super.onBackPressed end the screen, so the
		// caller receives it.
		mIntent.putExtras(mBundle);
		setResult(200, mIntent);
		finishAnim();
		super.onBackPressed();
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);

		switch (tag) {

		}
	}

}
