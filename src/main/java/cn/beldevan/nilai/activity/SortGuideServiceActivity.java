/*
 * Lets the user narrow a local-service search by spot, service type and price range, then hands
 * the choices back to the calling activity in mBundle with result code 202. getData reads the spot
 * and the price, type and spot lists from the starting Intent, marks the type "0" entries
 * selected, sets up the price RangeBar and starts a fresh mBundle. process then posts
 * MSG_REFRESH_SORTGUIDESERVICE so the handler fills in the spot name and the type grid. Type taps
 * and slider moves write into mBundle as they happen, tv_sub_next reruns getData, and the confirm
 * button, the header menu and back all return mBundle.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.SortTypeAdapter;
import cn.beldevan.nilai.model.QueryPrice;
import cn.beldevan.nilai.model.QuerySpot;
import cn.beldevan.nilai.model.QueryType;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.view.ScrollGridView;

import com.edmodo.rangebar.RangeBar;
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

public class SortGuideServiceActivity extends BaseActivity {

	static String TAG = "SortGuideServiceActivity";
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1, tv_sub_title2, tv_sub_next;

	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private RelativeLayout rl_nodata;

	@InjectView(R.id.rangebar_sortguideservice_price)
	RangeBar rangebar_sortguideservice_price;
	@InjectView(R.id.btn_sortguideservice)
	RelativeLayout btn_sortguideservice;
	@InjectView(R.id.tv_sortguideservice_leftprice)
	TextView tv_sortguideservice_leftprice;
	@InjectView(R.id.rl_sortguideservice_spotname)
	RelativeLayout rl_sortguideservice_spotname;
	@InjectView(R.id.tv_sortguideservice_spotname)
	TextView tv_sortguideservice_spotname;
	@InjectView(R.id.tv_sortguideservice_righttprice)
	TextView tv_sortguideservice_righttprice;
	@InjectView(R.id.gridView_sortguideservice_type)
	ScrollGridView gridView_sortguideservice_type;
	int pos = 0;
	String title;
	List<QuerySpot> queryServiceSpots = null;
	List<QueryPrice> queryPrices = null;
	List<QueryType> queryTypes = null;
	String spotId = "";
	String type = "";
	String minPrice = "";
	String maxPrice = "";
	Spot spot;
	QuerySpot querySpot;
	SortTypeAdapter sortTypeAdapter;

	/**
	 * 实现了ImageLoadingListener接口
	 * 
	 * 图片开始加载时调整ImageView的大小；图片首次加载完成时渐进显示，之后直接显示。
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Records each URI shown once so later loads of the same image skip the fade; the list is
		 * synchronized and only grows.
		 */
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains is checked before add, so the first completion for a URI fades in over
				// 500 ms and every later one sets the bitmap directly.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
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
	 * Also passed to SortTypeAdapter, so the adapter can post item clicks back here; both cases
	 * read queryTypes, so getData must have filled it first.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_REFRESH_SORTGUIDESERVICE:
				tv_sortguideservice_spotname.setText(spot.getName());
				// The adapter is built on the first refresh only; later refreshes, such as after a
				// reset, give the same adapter the new list.
				if (sortTypeAdapter == null) {
					sortTypeAdapter = new SortTypeAdapter(context, handler, queryTypes, loader);
					gridView_sortguideservice_type.setAdapter(sortTypeAdapter);
				} else {
					sortTypeAdapter.setData(queryTypes);
					sortTypeAdapter.notifyDataSetChanged();
				}
				break;

			case Constants.MSG_SORTTYPE_ITEM_CLICK:
				// Single-choice toggle: with three types and arg1 = 1, item 1 flips its flag and
				// items 0 and 2 are cleared, so at most one type is selected; tapping the selected
				// item again leaves none selected and type becomes "".
				pos = msg.arg1;
				for (int i = 0; i < queryTypes.size(); i++) {
					if (i == pos) {
						if (queryTypes.get(pos).isSelected()) {
							queryTypes.get(pos).setSelected(false);
							type = "";
							mBundle.putString("type", type);
						} else {
							queryTypes.get(pos).setSelected(true);
							type = queryTypes.get(pos).getType();
							// The bundle is written on both selecting and deselecting, so it
							// always matches the type field.
							mBundle.putString("type", type);
						}
					} else {
						queryTypes.get(i).setSelected(false);
					}
				}
				sortTypeAdapter.setData(queryTypes);
				sortTypeAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		}
	};

	/* (non-Javadoc)
	 * @see cn.beldevan.nilai.activity.BaseActivity#refreshDefault()
	 */
	@Override
	protected void refreshDefault() {
		// Memory and disk caching avoid reloading; RGB_565 uses two bytes per pixel instead of
		// four.
		loader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_loading2).cacheInMemory().cacheOnDisc()
				.resetViewBeforeLoading().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/* (non-Javadoc)
	 * @see cn.beldevan.nilai.activity.BaseActivity#loadLayout()
	 */
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_sortguideservice);
		// Must follow setContentView, since it looks up the annotated views in the layout just
		// set; every @InjectView field stays null until then.
		ButterKnife.inject(this);
	}

	/* (non-Javadoc)
	 * @see cn.beldevan.nilai.activity.BaseActivity#findViewById()
	 */
	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);

		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
	}

	/* (non-Javadoc)
	 * @see cn.beldevan.nilai.activity.BaseActivity#setListener()
	 */
	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see cn.beldevan.nilai.activity.BaseActivity#getData()
	 */
	@SuppressLint("NewApi")
	@Override
	protected void getData() {
		// Each call replaces mIntent and mBundle, so rerunning getData drops any type, price or
		// spot choices made so far.
		mIntent = new Intent();
		mBundle = new Bundle();
		spot = new Spot();
		intent = getIntent();
		// The spot extra must be present; its id goes into mBundle at once, so the result carries
		// the starting spotId even when the user changes nothing.
		spot = (Spot) intent.getSerializableExtra("spot");
		mBundle.putString("spotId", spot.getSpotId());

		queryServiceSpots = (ArrayList<QuerySpot>) intent.getSerializableExtra("queryServiceSpots");
		queryPrices = (ArrayList<QueryPrice>) intent.getSerializableExtra("queryPrices");
		queryTypes = (ArrayList<QueryType>) intent.getSerializableExtra("queryTypes");
		// Only the selection flags change here; the type field and the "type" bundle entry are
		// written only by an item click.
		for (int i = 0; i < queryTypes.size(); i++) {
			if (queryTypes.get(i).getType().equals("0")) {
				queryTypes.get(i).setSelected(true);
			} else {
				queryTypes.get(i).setSelected(false);
			}
		}
		rangebar_sortguideservice_price.setConnectingLineWeight(5);
		rangebar_sortguideservice_price.setTickHeight(0f);
		rangebar_sortguideservice_price.setThumbImageNormal(R.drawable.thumb_rangebar_sortguideservice);
		rangebar_sortguideservice_price.setThumbImagePressed(R.drawable.thumb_rangebar_sortguideservice);
		// One tick per price entry, so thumb indices map straight onto queryPrices: with 5 entries
		// the ticks run 0 to 4 and setRight gets 4.
		rangebar_sortguideservice_price.setTickCount(queryPrices.size());
		rangebar_sortguideservice_price.setLeft(0);
		rangebar_sortguideservice_price.setRight(queryPrices.size() - 1);

		// Fixed starting labels, not read from queryPrices; they change only when a thumb moves.
		tv_sortguideservice_leftprice.setText("￥0");
		tv_sortguideservice_righttprice.setText("不限");
		rangebar_sortguideservice_price.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
				// Example: thumbs at 1 and 3 show the names of entries 1 and 3 and store their
				// keys in mBundle as minPrice and maxPrice.
				if (queryPrices != null && queryPrices.size() > 0) {
					tv_sortguideservice_leftprice.setText(queryPrices.get(leftThumbIndex).getName());
					tv_sortguideservice_righttprice.setText(queryPrices.get(rightThumbIndex).getName());
					mBundle.putString("minPrice", queryPrices.get(leftThumbIndex).getKey());
					mBundle.putString("maxPrice", queryPrices.get(rightThumbIndex).getKey());
				}
			}
		});
		LogUtil.i(TAG, "getData|queryTypes|" + queryTypes);
		LogUtil.i(TAG, "getData|queryPrices|" + queryPrices);
		LogUtil.i(TAG, "getData|queryServiceSpots|" + queryServiceSpots);
	}

	/* (non-Javadoc)
	 * @see cn.beldevan.nilai.activity.BaseActivity#process()
	 */
	@Override
	protected void process() {
		tv_sub_title1.setText("筛选当地服务");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setText("重置");
		tv_sub_next.setVisibility(View.VISIBLE);
		// Posted through the handler, so the spot name and grid are filled on a later message-loop
		// pass, after getData has set spot and queryTypes.
		handler.sendEmptyMessage(Constants.MSG_REFRESH_SORTGUIDESERVICE);
	}

	/* (non-Javadoc)
	 * @see cn.beldevan.nilai.activity.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_sub_menu:
			// Same return path as the confirm button and back: mBundle is attached and sent with
			// result code 202.
			mIntent.putExtras(mBundle);
			setResult(202, mIntent);
			finishAnim();
			break;

		case R.id.tv_sub_next:
			// Rereads the original extras, so the spot, type selection and price slider return to
			// what the starting Intent carried.
			getData();
			LogUtil.i(TAG, "tv_sub_next|spot|" + spot);
			handler.sendEmptyMessage(Constants.MSG_REFRESH_SORTGUIDESERVICE);
			break;

		default:
			break;
		}
	}

	@OnClick(R.id.rl_sortguideservice_spotname)
	void rl_sortguideservice_spotname() {
	}

	@OnClick(R.id.btn_sortguideservice)
	void btn_sortguideservice() {
		mIntent.putExtras(mBundle);
		setResult(202, mIntent);
		finishAnim();
	}

	/**
	 * The cast requires the view's parent to be a RelativeLayout; the view is sized to the full
	 * screen width and height and cropped to fill.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int[] screen = CommonUtils.getScreenSize();
		int photoW = screen[0] - CommonUtils.dip2px(context, 0);
		int photoH = screen[1] - CommonUtils.dip2px(context, 0);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int[] screen = CommonUtils.getScreenSize();
		int photoW = screen[0] - CommonUtils.dip2px(context, 0);
		int photoH = screen[1] - CommonUtils.dip2px(context, 0);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode" + requestCode);
		// Only result code 200 is handled, whatever the requestCode; spot is rebuilt from
		// querySpot's key and name, while mBundle takes the separate spotId extra.
		switch (resultCode) {
		case 200:
			if (data != null) {
				Bundle b = data.getExtras();
				spotId = b.getString("spotId");
				querySpot = (QuerySpot) b.getSerializable("querySpot");
				LogUtil.i(TAG, "onActivityResult spotId" + spotId);
				spot = new Spot();
				spot.setSpotId(querySpot.getKey());
				spot.setName(querySpot.getName());
				mBundle.putString("spotId", spotId);
				tv_sortguideservice_spotname.setText(spot.getName());

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Attaches the current choices before finishing, so leaving with back returns them just as
		// the confirm button does.
		mIntent.putExtras(mBundle);
		setResult(202, mIntent);
		finishAnim();
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see cn.beldevan.nilai.activity.BaseActivity#handle(int, java.lang.Object)
	 */
	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		default:
			break;
		}
	}

}
