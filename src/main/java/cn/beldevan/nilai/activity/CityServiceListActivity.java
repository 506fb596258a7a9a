/*
 * Shows a paged list of guide services for one spot and service type, read from the launching
 * intent, with a category filter screen that can change the type. Pages are fetched by getData,
 * results come back through handle, which appends them to currentGuideServices and posts
 * MSG_REFRESH_CITYSERVICELISTADAPTER; the Handler then binds or refreshes the adapter and stops
 * the list's loading footer. The page number lives in the static Constants.pageNo_CityServiceList,
 * so it is reset to 1 on start and on each new filter and advanced only after a non-null response.
 * Row taps arrive from the adapter as Handler messages carrying the row index in arg1.
 */
package cn.beldevan.nilai.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.CityServiceListAdapter;
import cn.beldevan.nilai.model.GuideDetail;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.ServiceType;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.XListView;
import cn.beldevan.nilai.wxapi.WXEntryActivity;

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

public class CityServiceListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	static String TAG = CityServiceListActivity.class.getSimpleName();

	/**
	 * Sent as pageSize in every request; the server decides how many rows actually come back.
	 */
	int pageSize = 10;
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1, tv_sub_title2, tv_sub_next;
	/**
	 * guideServices holds only the latest page, while currentGuideServices accumulates every page
	 * shown and is what the adapter and the click handlers index into.
	 */
	List<GuideService> guideServices,currentGuideServices;
	CityServiceListAdapter cityServiceListAdapter;
	String spotId = "",type="",title;
	List<Object> objects;
	List<ServiceType> serviceTypes;

    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
	private RelativeLayout rl_nodata;
	/**
	 * Static, so another instance can reassign it; onLoad and onDestroy check it before use.
	 */
	public static XListView mylist;

	@Override
	protected void refreshDefault() {
		// Must run before the first getData so the first request asks for page 1.
		Constants.pageNo_CityServiceList = 1;
		loader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading2)
				.cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_cityservicelist);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		mylist = (XListView) findViewById(R.id.mylist);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
		mylist.setPullLoadEnable(true);
		mylist.setPullRefreshEnable(false);
		mylist.setXListViewListener(this);
		// The intent extras are read here, so spotId and type are set before process and any
		// getData that follows.
		intent = getIntent();
		spotId = intent.getStringExtra("spotId");
		type = intent.getStringExtra("type");
	}

	@Override
	protected void getData() {
		// Without a network nothing is sent and handle is not called; a load-more is then ended
		// only by the delayed onLoad posted in onLoadMore.
		if (CommonUtils.hasNetwork(context)) {
			SparseArray<Request> reqs = new SparseArray<Request>();
			req = new Request();
			req.paramers = "";
			req.host = "http://api.travelguide.example/rest";
			// With spotId 5, type 2 and page 1 the path is
			// /service/list?spotId=5&type=2&pageNo=1&pageSize=10&version=3.
			req.path = "/service/list?spotId=" + spotId + "&type=" + type
					+ "&pageNo=" + Constants.pageNo_CityServiceList
					+ "&pageSize=" + pageSize+"&version=3";
			reqs.put(0, req);
			// tag 136: service list request
			getDataFromTask(context, Constants.NET_CITYSERVICELIST,
					reqs, objects, true, true, false);

		}
	}

	@Override
	protected void process() {
		tv_sub_title1.setText("");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setText("筛选");
		tv_sub_next.setVisibility(View.VISIBLE);
		guideServices = new ArrayList<GuideService>();
		
		currentGuideServices = new ArrayList<GuideService>();
		
		serviceTypes = new ArrayList<ServiceType>();

		// Binds an empty adapter straight away so the list exists before any data arrives.
		handler.sendEmptyMessage(Constants.MSG_REFRESH_CITYSERVICELISTADAPTER);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.rl_sub_menu:
			finishAnim();
			break;
		case R.id.tv_sub_next:
			intent = new Intent(context, CityServiceCategoryActivity.class);
			// 150: category filter request
			startActivityForResult(intent,
					150);
			CommonUtils.runActivityAnim((Activity) context, false);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Requests the next page; the page number was already advanced by the last successful
		// handle call.
		getData();
		// Stops the footer after 5000 ms even if no response arrives; the message path may have
		// stopped it earlier.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 5000);
	}
	
	/**
	 * Ends both pull states and stamps the refresh time; the null check covers the static list
	 * being cleared in onDestroy.
	 */
	private void onLoad() {

		if (mylist == null) {
			return;
		}
		mylist.stopRefresh();
		mylist.stopLoadMore();

		String refreshTime = PreferencesUtil.getStandardDate();
		mylist.setRefreshTime(refreshTime);

	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 663: list data ready
			case Constants.MSG_REFRESH_CITYSERVICELISTADAPTER:
				// The adapter is created once; later messages hand it the current list, which may
				// be a new list object after a filter change.
				if (cityServiceListAdapter == null) {
					cityServiceListAdapter = new CityServiceListAdapter(
							context, handler, currentGuideServices, loader);
					mylist.setAdapter(cityServiceListAdapter);
					onLoad();
				} else {
					cityServiceListAdapter.setData(currentGuideServices);
					cityServiceListAdapter.notifyDataSetChanged();
					onLoad();
				}
				tv_sub_title1.setText(Constants.title_CityServiceList);
				break;
			// 662: open the service page
			case Constants.MSG_GUIDESERVICELIST_2_GUIDESERVICEDETAIL:
				// arg1 must be a valid index into currentGuideServices, the same list the adapter
				// shows.
				GuideService guideService = currentGuideServices.get(msg.arg1);

				if(guideService!=null) {				
					// Packs the guide's id, name and logo as a Serializable extra, alongside the
					// page URL and area title, for the web page activity.
					GuideDetail guideDetail = new GuideDetail();
					guideDetail.setGuideId(guideService.getGuideId());
					guideDetail.setName(guideService.getGuideName());
					guideDetail.setLogo(guideService.getGuideLogo());
					
					intent = new Intent(context,
							WXEntryActivity.class);
					intent.putExtra("webjs_url", guideService.getUrl());
					intent.putExtra("webjs_title", guideService.getArea());
					Bundle bundle = new Bundle();
					bundle.putSerializable("guideDetail", guideDetail);
					intent.putExtras(bundle);
					intent.putExtra("guideId", guideService.getGuideId());
					startActivity(intent);
					CommonUtils.runActivityAnim((Activity) context, false);
				}
				break;
			// 667: open the guide detail page
			case Constants.MSG_GUIDESERVICELIST_2_GUIDEDETAIL:
				GuideService guideService1 = currentGuideServices.get(msg.arg1);
				
				if(guideService1!=null) {
				
					intent = new Intent(context, GuideDetailActivity.class);
					
					intent.putExtra("guideId", guideService1.getGuideId());
					startActivity(intent);
					CommonUtils.runActivityAnim((Activity) context, false);
				}
				
				break;
			}
		};
	};

	public class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Holds the URIs already faded in; the synchronized list allows loader callbacks from more
		 * than one thread.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			// Sizes the view to the screen before the bitmap arrives so the stub image is laid out
			// at the final size.
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Checked before the URI is recorded: the first load of a URI fades in over 500
				// ms, later loads are set directly.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else
					imageView.setImageBitmap(loadedImage);
			}
		}
	}

	/**
	 * Requires the view's layout params to be RelativeLayout.LayoutParams, or the cast fails. On a
	 * 1080x1920 screen with screenWidth 1080 the view becomes 1080 wide and 1920 high,
	 * center-cropped.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams params = null;
		params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		// Both sizes come from the screen size minus dip2px(0). The height is the screen height
		// and the width is the screenWidth argument; imageW is not used.
		final int imageW = CommonUtils.getScreenSize()[0]
				- CommonUtils.dip2px(context, 0);
		final int imageH = CommonUtils.getScreenSize()[1]
				- CommonUtils.dip2px(context, 0);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = imageH;
		params.width = screenWidth;

		imageView.setLayoutParams(params);
	}

	/**
	 * Gives the same size and scale type as the two-argument version; the bitmap does not change
	 * the size.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams params = null;
		params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		final int imageW = CommonUtils.getScreenSize()[0]
				- CommonUtils.dip2px(context, 0);
		final int imageH = CommonUtils.getScreenSize()[1]
				- CommonUtils.dip2px(context, 0);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = imageH;
		params.width = screenWidth;

		imageView.setLayoutParams(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode" + requestCode);
		// Switches on resultCode, so only a result code of 150 that carries data applies a new
		// type.
		switch (resultCode) {
		// 150: a category was chosen
		case 150:
			if (data != null) {
				int type = data.getExtras().getInt("type");
				this.type = type + "";
				LogUtil.i(TAG, "onActivityResult case 150|type|" + type);
				// Resets paging and replaces the lists, so the empty adapter is shown before page
				// 1 of the new type is fetched.
				Constants.pageNo_CityServiceList = 1;
				guideServices = new ArrayList<GuideService>();
				currentGuideServices = new ArrayList<GuideService>();
				serviceTypes = new ArrayList<ServiceType>();
				handler.sendEmptyMessage(Constants.MSG_REFRESH_CITYSERVICELISTADAPTER);
				getData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages and the delayed onLoad runnable so none run after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		// Clears the static list only if it still belongs to this activity, leaving one set by a
		// newer instance alone.
		if (mylist != null && mylist.getContext() == this) {
			mylist = null;
		}
		super.onDestroy();
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_CITYSERVICELIST:
			if (object != null) {
				rl_nodata.setVisibility(View.GONE);
				
				objects = new ArrayList<Object>();
				
				// The response is a list whose item 0 holds the services and item 3 the service
				// types; the ArrayList made just before it is replaced at once.
				objects = (ArrayList<Object>) object;
				
				guideServices = (ArrayList<GuideService>) objects.get(0);
				
				// Round-trips item 3 through JSON text to get a typed ServiceType list, whatever
				// element type the response held.
				serviceTypes = com.alibaba.fastjson.JSON.parseArray(com.alibaba.fastjson.JSON.toJSONString(objects.get(3)), ServiceType.class);

				myApplication.serviceTypes = new ArrayList<ServiceType>();
				// Publishes the types on the application object, where other screens can read
				// them.
				myApplication.serviceTypes = (ArrayList<ServiceType>) serviceTypes;
				currentGuideServices.addAll(guideServices);
				// Advanced only on success, so a failed or empty request retries the same page
				// next time.
				Constants.pageNo_CityServiceList ++;
				handler.sendEmptyMessage(Constants.MSG_REFRESH_CITYSERVICELISTADAPTER);
				LogUtil.i(TAG, "object != null|objects|" + objects);
			} else {
				if (!CommonUtils.hasNetwork(context)) {
					CommonUtils.showToast(context,
							"请检查网络！");
				} else {
					CommonUtils.showToast(context,
							"没有更多数据！");
				}
				// The no-data view is shown only when nothing has been loaded at all; earlier
				// pages stay visible.
				rl_nodata.setVisibility(currentGuideServices.isEmpty() ? View.VISIBLE : View.GONE);
				// Still posted on failure so the adapter message path runs onLoad and stops the
				// footer.
				handler.sendEmptyMessage(Constants.MSG_REFRESH_CITYSERVICELISTADAPTER);
			}
			break;
		}
	}
}
