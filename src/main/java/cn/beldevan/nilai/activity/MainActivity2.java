/*
 * Runs the home screen: a sliding left menu, an ad banner pager with five indicator dots, a
 * hot-spot grid and a paged, pull-to-refresh spot list. The overridden setup hooks reset state,
 * inflate layouts, bind views and listeners, request the first page and attach the menu. Data goes
 * out through getDataFromTask and comes back in handle. A first-page spot result chains an ad-list
 * request, and a non-null ad result then chains an unread-peer query. handle posts messages to
 * mainHandler, which updates adapters and views on the main thread. Static Constants flags such as
 * pageNo, isFinNOTLmore, canLordMore and isLogin decide between replacing and appending, and an
 * executor that lives from onStart to onStop advances the banner every 2 seconds.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.Receiver.ChatMessageReceiver;
import cn.beldevan.nilai.adapter.AdListAdapter;
import cn.beldevan.nilai.adapter.AddPagerAdapter;
import cn.beldevan.nilai.adapter.HotSpotListAdapter;
import cn.beldevan.nilai.adapter.SpotListAdapter;
import cn.beldevan.nilai.callback.MessageAlertListener;
import cn.beldevan.nilai.callback.SizeCallBackForMenu;
import cn.beldevan.nilai.model.Add;
import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.model.Extra;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.GuideDetail;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Response;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.KeepAliveSignatureFactory;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.LeftMenuCircleImageView;
import cn.beldevan.nilai.view.MenuHorizontalScrollView;
import cn.beldevan.nilai.view.MyLayout;
import cn.beldevan.nilai.view.ScrollGridView;
import cn.beldevan.nilai.view.XListView;
import cn.beldevan.nilai.wxapi.WXEntryActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.Session;
import com.avos.avoscloud.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("ResourceAsColor")
public class MainActivity2 extends BaseActivity implements XListView.IXListViewListener, MessageAlertListener {

	final static String TAG = "MainActivity";
	/**
	 * The two views given to mScrollView.initViews in process: a transparent placeholder first and
	 * the main content second.
	 */
	private View[] children;
	private View mainContent;
	private MenuHorizontalScrollView mScrollView;

	/**
	 * Each listener and options pair differs only in the stub image and the setBitmap variant it
	 * applies. The first pair draws the left-menu avatar.
	 */
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener2;
	private DisplayImageOptions options2;

	private ImageLoadingListener animateFirstListener3;
	private DisplayImageOptions options3;

	private ImageLoadingListener animateFirstListener4;
	private DisplayImageOptions options4;

	RelativeLayout rl_sub_next;

	private LinearLayout ll_menu;
	private RelativeLayout rl_leftmenu_userinfo;
	private LeftMenuCircleImageView iv_leftmenu_userinfo_icon;
	private TextView tv_leftmenu_userinfo_login;
	private TextView tv_leftmenu_userinfo_name;

	private RelativeLayout rl_leftmenu_frame1;
	private RelativeLayout rl_leftmenu_frame2;
	private RelativeLayout rl_leftmenu_frame3;
	private RelativeLayout rl_leftmenu_frame4;
	TextView tv_leftmenu_name1;
	TextView tv_leftmenu_name2;
	TextView tv_leftmenu_name3;
	TextView tv_leftmenu_name4;

	private RelativeLayout rl_main_title;
	private ImageView iv_main_menu;

	private LinearLayout ll_main_header;
	private RelativeLayout rl_main_header_img_frame;
	private ImageView iv_main_header_img;
	private ImageView iv_nodata;

	private ViewPager viewpager_main_header;
	/**
	 * Written by AddPageChangeListener and by the auto-scroll message, so a manual swipe changes
	 * where auto-scrolling continues from.
	 */
	private int currentItem = 0; // 当前图片的索引号

	private TextView tv_loading;
	private LinearLayout ll_refresh;
	private TextView tv_main_title;
	private ImageView iv_main_message;
	public static XListView mylist;
	private View mFooterView;
	private LinearLayout ll_xlist_footer_view;
	ImageView iv_sub_tag;

	private View item_main_header;
	private View top_bar_main;
	/**
	 * Created anew in each onStart and shut down in onStop, because a shut-down executor cannot be
	 * restarted.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private SpotListAdapter spotListAdapter;
	private AddPagerAdapter addPagerAdapter;
	private HotSpotListAdapter hotSpotListAdapter;
	/**
	 * Five indicator views in dot0..dot4 order. The page listener uses the pager position as an
	 * index into this list.
	 */
	private List<View> dots;

	private Button btn_leftmenu_userinfo_logout;

	Dialog exitDialog;
	private ScrollGridView gridView_main_header_ad;
	private ScrollGridView gridView_main_header_hotspot;
	private AdListAdapter adListAdapter;

	/**
	 * Resets the data lists and the static paging flags, so the next spot result replaces the list
	 * and starts from page 1. It also restores the saved login state and builds the image options.
	 */
	@Override
	protected void refreshDefault() {

		adds = new ArrayList<Add>();
		extras = new ArrayList<Extra>();
		hotSpots = new ArrayList<Spot>();

		spots = new ArrayList<Spot>();
		guidesList = new ArrayList<ArrayList<Guide>>();
		// isFinNOTLmore true means the next spot result replaces the list instead of being
		// appended. canLordMore gates onLoadMore.
		Constants.isFinNOTLmore = true;
		Constants.canLordMore = true;
		isFinNOTRefresh = true;
		isFinAndRefresh = false;
		Constants.pageNo = 1;
		Constants.isPullRefresh = false;

		MobclickAgent.setDebugMode(true);

		// 首次启动状态设置
		if (PreferencesUtil.isFirstStart(context)) {
			// Records the first launch so that later launches no longer see isFirstStart as true.
			PreferencesUtil.setStarted(this);
		}

		// 获得登录信息
		ArrayList<Object> objects = (ArrayList<Object>) PreferencesUtil
				.isLoginState(context);
		// Relies on isLoginState returning a Boolean at index 0 and, when that is true, a User at
		// index 1.
		Constants.isLogin = (Boolean) objects.get(0);
		if (Constants.isLogin) {
			myApplication.loginUser = (User) objects.get(1);
		}
		// Starts empty on each launch. The DB_PEERS_UNREAD result refills it, and the message
		// badge reads its size.
		myApplication.unreadPeers = new ArrayList<Peer>();
		Log.i(TAG, "refreshDefault|myApplication.loginUser|"
				+ myApplication.loginUser + "|Constants.isLogin|"
				+ Constants.isLogin + "|objects|" + objects.toString());

		// 初始化ImageLoader
		loader = ImageLoader.getInstance();

		// loadingListener的回调
		animateFirstListener = new AnimateFirstDisplayListener();

		// Stub bg_loading2 is shown while loading. RGB_565 decoding and IN_SAMPLE_INT scaling keep
		// the bitmap memory small.
		options = new DisplayImageOptions.Builder()
				// 设置加载中显示的图片
				.showStubImage(R.drawable.bg_loading2)
				// 开启内存和磁盘缓存
				.cacheInMemory().cacheOnDisc()
				// 加载前重置视图
				.resetViewBeforeLoading()
				// 设置图片的缩放方式
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置图片解码配置
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// loadingListener的回调
		animateFirstListener2 = new AnimateFirstDisplayListener2();

		// Same settings as the first set except the stub image, which is bg_loading.
		options2 = new DisplayImageOptions.Builder()
				// 设置加载中显示的图片
				.showStubImage(R.drawable.bg_loading)
				// 开启内存和磁盘缓存
				.cacheInMemory().cacheOnDisc()
				// 加载前重置视图
				.resetViewBeforeLoading()
				// 设置图片的缩放方式
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置图片解码配置
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// loadingListener的回调
		animateFirstListener3 = new AnimateFirstDisplayListener3();

		options3 = new DisplayImageOptions.Builder()
				// 设置加载中显示的图片
				.showStubImage(R.drawable.bg_loading)
				// 开启内存和磁盘缓存
				.cacheInMemory().cacheOnDisc()
				// 加载前重置视图
				.resetViewBeforeLoading()
				// 设置图片的缩放方式
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置图片解码配置
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// loadingListener的回调
		animateFirstListener4 = new AnimateFirstDisplayListener4();

		options4 = new DisplayImageOptions.Builder()
				// 设置加载中显示的图片
				.showStubImage(R.drawable.bg_loading)
				// 开启内存和磁盘缓存
				.cacheInMemory().cacheOnDisc()
				// 加载前重置视图
				.resetViewBeforeLoading()
				// 设置图片的缩放方式
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置图片解码配置
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout() {
		// Registers with the application so that myApplication.exit() from the exit dialog can
		// close this activity.
		myApplication.addActivity(this);
		setContentView(R.layout.activity_main);
		// The header, content and footer are inflated with no parent. The header is attached to
		// the list only once, in the first MSG_REFRESH_SPOTLISTADAPTER pass.
		item_main_header = inflater.inflate(R.layout.item_main_header, null);
		mainContent = inflater.inflate(R.layout.item_main_list, null);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
	}

	@Override
	protected void findViewById() {
		// Looks views up in three places: the activity layout for the menu, the detached header,
		// and the main content. item_main_header and mainContent must already be inflated by
		// loadLayout.
		ll_menu = ((LinearLayout) findViewById(R.id.ll_menu));

		rl_leftmenu_userinfo = ((RelativeLayout) findViewById(R.id.rl_leftmenu_userinfo));
		iv_leftmenu_userinfo_icon = ((LeftMenuCircleImageView) findViewById(R.id.iv_leftmenu_userinfo_icon));
		tv_leftmenu_userinfo_login = ((TextView) findViewById(R.id.tv_leftmenu_userinfo_login));
		tv_leftmenu_userinfo_name = ((TextView) findViewById(R.id.tv_leftmenu_userinfo_name));
		btn_leftmenu_userinfo_logout = ((Button) findViewById(R.id.btn_leftmenu_userinfo_logout));
		
		rl_leftmenu_frame1 = ((RelativeLayout) findViewById(R.id.rl_leftmenu_frame1));
		rl_leftmenu_frame2 = ((RelativeLayout) findViewById(R.id.rl_leftmenu_frame2));
		rl_leftmenu_frame3 = ((RelativeLayout) findViewById(R.id.rl_leftmenu_frame3));
		rl_leftmenu_frame4 = ((RelativeLayout) findViewById(R.id.rl_leftmenu_frame4));

		tv_leftmenu_name1 = ((TextView) findViewById(R.id.tv_leftmenu_name1));
		tv_leftmenu_name2 = ((TextView) findViewById(R.id.tv_leftmenu_name2));
		tv_leftmenu_name3 = ((TextView) findViewById(R.id.tv_leftmenu_name3));
		tv_leftmenu_name4 = ((TextView) findViewById(R.id.tv_leftmenu_name4));

		// These header views are only visible once the header is added to mylist as a header view.
		ll_main_header = ((LinearLayout) item_main_header
				.findViewById(R.id.ll_main_header));
		rl_main_header_img_frame = ((RelativeLayout) item_main_header
				.findViewById(R.id.rl_main_header_img_frame));
		iv_main_header_img = ((ImageView) item_main_header
				.findViewById(R.id.iv_main_header_img));
		viewpager_main_header = ((ViewPager) item_main_header
				.findViewById(R.id.viewpager_main_header));
		// Dot order matters, because the page index selects the dot directly.
		dots = new ArrayList<View>();
		dots.add(item_main_header
				.findViewById(R.id.viewpager_main_header_dot0));
		dots.add(item_main_header
				.findViewById(R.id.viewpager_main_header_dot1));
		dots.add(item_main_header
				.findViewById(R.id.viewpager_main_header_dot2));
		dots.add(item_main_header
				.findViewById(R.id.viewpager_main_header_dot3));
		dots.add(item_main_header
				.findViewById(R.id.viewpager_main_header_dot4));

		gridView_main_header_ad = ((ScrollGridView) item_main_header
				.findViewById(R.id.gridView_main_header_ad));

		gridView_main_header_hotspot = ((ScrollGridView) item_main_header
				.findViewById(R.id.gridView_main_header_hotspot));

		// 主屏幕的布局
		MyLayout mylayout = ((MyLayout) mainContent
				.findViewById(R.id.MyLayout));
		// MyLayout needs the context before use.
		mylayout.setContext(context);
		mScrollView = ((MenuHorizontalScrollView) findViewById(R.id.mScrollView));

		// The transparent first child fills the space the menu slides into, and mainContent
		// scrolls over it.
		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		children = new View[] { leftView, mainContent };

		rl_main_title = ((RelativeLayout) mainContent
				.findViewById(R.id.rl_main_title));
		iv_main_menu = ((ImageView) mainContent.findViewById(R.id.iv_main_menu));
		iv_main_message = ((ImageView) mainContent
				.findViewById(R.id.iv_main_message));
		tv_main_title = ((TextView) mainContent
				.findViewById(R.id.tv_main_title));
		rl_sub_next = ((RelativeLayout) mainContent
				.findViewById(R.id.rl_sub_next));

		iv_sub_tag = ((ImageView) mainContent.findViewById(R.id.iv_sub_tag));

		ll_refresh = ((LinearLayout) mainContent
				.findViewById(R.id.ll_refresh));
		tv_loading = ((TextView) mainContent.findViewById(R.id.tv_loading));

		mylist = ((XListView) mainContent.findViewById(R.id.mylist));
		ll_xlist_footer_view = (LinearLayout) mFooterView
				.findViewById(R.id.ll_xlist_footer_view);
		iv_nodata = (ImageView) mainContent.findViewById(R.id.iv_nodata);

	}

	@Override
	protected void setListener() {
		// All four menu frames, the user-info widgets and the title icons route to onClick in this
		// class.
		rl_leftmenu_frame1.setOnClickListener(this);
		rl_leftmenu_frame2.setOnClickListener(this);
		rl_leftmenu_frame3.setOnClickListener(this);
		rl_leftmenu_frame4.setOnClickListener(this);

		rl_leftmenu_userinfo.setOnClickListener(this);
		iv_leftmenu_userinfo_icon.setOnClickListener(this);
		tv_leftmenu_userinfo_login.setOnClickListener(this);
		tv_leftmenu_userinfo_name.setOnClickListener(this);
		btn_leftmenu_userinfo_logout.setOnClickListener(this);

		iv_main_menu.setOnClickListener(this);
		rl_sub_next.setOnClickListener(this);

		// Lets the scroll view track the menu button alongside the click handled in onClick.
		mScrollView.setMenuBtn(iv_main_menu);

		iv_main_message.setOnClickListener(this);
		rl_main_header_img_frame.setOnClickListener(this);

		// Enables pull-up loading and routes refresh and load-more gestures to onRefresh and
		// onLoadMore.
		mylist.setPullLoadEnable(true);
		mylist.setXListViewListener(this);
	}

	@Override
	protected void getData() {
		// Without a network nothing is requested. After a pull refresh the delayed onLoad still
		// stops the indicator.
		if (CommonUtils.hasNetwork(context)) {
			getDataByType(Constants.NET_SPOTLIST);
		}
	}

	@Override
	protected void process() {
		// Shows the title-bar entry that opens the peer list (see the rl_sub_next click case).
		rl_sub_next.setVisibility(View.VISIBLE);
		// The size callback is built from the menu button. children must be filled by findViewById
		// first.
		mScrollView.initViews(children,
				new SizeCallBackForMenu(iv_main_menu), ll_menu);
		// menuOut is static, so a menu left open by an earlier instance is opened again here.
		if (MenuHorizontalScrollView.menuOut) {
			mScrollView.showMenu();
		}

		// 默认选中第一项菜单
		updateLayout(R.id.rl_leftmenu_frame1);

		// Attaches the header and adapters right away, with empty lists, so the list shows before
		// any data arrives.
		mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTLISTADAPTER);

		// 消息推送
		PushService.setDefaultPushCallback(this, MainActivity2.class);
		PushService.subscribe(this, "public", MainActivity2.class);
		PushService.subscribe(this, "private", MainActivity2.class);
		PushService.subscribe(this, "protected", MainActivity2.class);
		
		// 保存 Installation 到服务器
		AVInstallation.getCurrentInstallation().saveInBackground(
				new SaveCallback() {
					@Override
					public void done(AVException e) {
						// Saves the installation a second time once the first save finishes,
						// whether or not it failed.
						AVInstallation.getCurrentInstallation()
								.saveInBackground();
					}
				});

	}

	/**
	 * Makes the view a center-cropped square whose sides are each CommonUtils.dip2px(context, 94).
	 * The screenWidth argument and photoW do not enter the result.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = CommonUtils.getScreenSize()[0]
				- CommonUtils.dip2px(context, 0);
		int photoH = CommonUtils.dip2px(context, 94);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		layoutParams.height = photoH;
		layoutParams.width = photoH;
		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * Gives the same 94dp square as the two-argument form. AnimateFirstDisplayListener calls it
	 * once the bitmap has loaded.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = CommonUtils.getScreenSize()[0]
				- CommonUtils.dip2px(context, 0);
		int photoH = CommonUtils.dip2px(context, 94);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		layoutParams.height = photoH;
		layoutParams.width = photoH;
		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * Sets full-width (MATCH_PARENT) layout with a fixed 90dp height and center crop, so wide
	 * images are trimmed at the sides.
	 */
	public void setBitmap2(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 90);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		layoutParams.height = photoH;
		layoutParams.width = photoW;
		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * Same sizing as setBitmap2 without the bitmap, and used on load completion.
	 */
	public void setBitmap2(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 90);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		layoutParams.height = photoH;
		layoutParams.width = photoW;
		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * Same 90dp-high full-width sizing as setBitmap2, applied by AnimateFirstDisplayListener3.
	 */
	public void setBitmap3(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 90);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		layoutParams.height = photoH;
		layoutParams.width = photoW;
		imageView.setLayoutParams(layoutParams);
	}

	public void setBitmap3(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 90);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		layoutParams.height = photoH;
		layoutParams.width = photoW;
		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * Same 90dp-high full-width sizing, applied by AnimateFirstDisplayListener4.
	 */
	public void setBitmap4(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 90);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		layoutParams.height = photoH;
		layoutParams.width = photoW;
		imageView.setLayoutParams(layoutParams);
	}

	public void setBitmap4(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 90);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		layoutParams.height = photoH;
		layoutParams.width = photoW;
		imageView.setLayoutParams(layoutParams);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// The base class handles the click first, then this switch handles the views registered in
		// setListener.
		super.onClick(v);

		switch (v.getId()) {
		// Opens the first ad's URL. With no ads loaded the click does nothing.
		case R.id.rl_main_header_img_frame:
			if (adds != null && adds.size() > 0) {
				Add add = adds.get(0);
				intent = new Intent(context, WebViewJsActivity.class);
				intent.putExtra("webjs_url", add.getUrl());
				startActivity(intent);
			}
			break;

		case R.id.iv_main_menu: {
			// Toggles the side menu and records an analytics event before posting the menu
			// message.
			mScrollView.clickMenuBtn();
			// 友盟统计
			MobclickAgent.onEvent(context, "iv_main_menu");
			mainHandler.sendEmptyMessage(Constants.MSG_MAIN_SHOW_LEFTMENU);
		}
			break;
		// Both the message icon and the title-bar entry open the peer list when logged in, or the
		// login screen otherwise. Request code 100 makes onActivityResult refresh the user info on
		// return.
		case R.id.iv_main_message:
		case R.id.rl_sub_next:
			if (Constants.isLogin) {
				intent = new Intent(MainActivity2.this, PeerListActivity.class);
				startActivityForResult(intent, 100);
				CommonUtils.runActivityAnim(MainActivity2.this, false);
			} else {

				CommonUtils.showToast(context, "请先登录用户！");
				intent = new Intent(MainActivity2.this, UserInfoActivity.class);
				startActivityForResult(intent, 100);
				CommonUtils.runActivityAnim(MainActivity2.this, false);
			}
			break;

		// Tapping the user area closes the menu. It opens the login screen only when logged out.
		case R.id.rl_leftmenu_userinfo:
		case R.id.iv_leftmenu_userinfo_icon:
		case R.id.tv_leftmenu_userinfo_login:
			if (MenuHorizontalScrollView.menuOut) {
				mScrollView.hideMenu();
			}
			if (!Constants.isLogin) {
				intent = new Intent(MainActivity2.this,
						UserInfoActivity.class);
				startActivityForResult(intent, 100);
				CommonUtils.runActivityAnim(MainActivity2.this, false);
			}
			break;
		case R.id.rl_leftmenu_frame1:
			if (MenuHorizontalScrollView.menuOut) {
				mScrollView.hideMenu();
			}
			// 点击布局按钮
			updateLayout(v.getId());
			break;
		// Highlights the favorites entry, then sends logged-out users to login instead of
		// favorites.
		case R.id.rl_leftmenu_frame2:
			if (MenuHorizontalScrollView.menuOut) {
				mScrollView.hideMenu();
			}
			// 点击布局按钮
			updateLayout(v.getId());
			if (!Constants.isLogin) {
				intent = new Intent(MainActivity2.this,
						UserInfoActivity.class);
				startActivityForResult(intent, 100);
				CommonUtils.runActivityAnim(MainActivity2.this, false);
			} else {
				intent = new Intent(context, FavoriteActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_leftmenu_frame3:
			if (MenuHorizontalScrollView.menuOut) {
				mScrollView.hideMenu();
			}
			// 点击布局按钮
			updateLayout(v.getId());
			intent = new Intent(context, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_leftmenu_frame4:
			// clickForOnce blocks repeated logout requests until handle(NET_LOGOUT) sets it back
			// to true.
			if (Constants.clickForOnce) {
				Constants.clickForOnce = false;
				// If userId was never set in this run, it is restored from saved preferences
				// before the request is built.
				if (TextUtils.isEmpty(Constants.userId)) {
					ArrayList<Object> objects =(ArrayList<Object>) PreferencesUtil
					.isLoginState(context);
					Constants.isLogin = (Boolean) objects.get(0);
					if (Constants.isLogin) {
						myApplication.loginUser = (User) objects.get(1);
						Constants.userId = myApplication.loginUser.getUserId();
					}
				}
				// 注销登录
				SparseArray<Request> reqs = new SparseArray<Request>();
				req = new Request();
				StringBuffer sb = new StringBuffer();
				// Builds a single form parameter, for example "userId=42".
				req.paramers = sb.append("userId="+Constants.userId).toString();
				Log.i(TAG, "case R.id.rl_leftmenu_frame4|Constants.userId|"+Constants.userId);
				req.host = "http://api.guidebook.example/rest";
				req.path = "/user/logout";
				reqs.put(0, req);
				getDataFromTask(context, Constants.NET_LOGOUT, reqs, null,
						false, false, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds and sends one spot-list page request. The page and the list that receives the result
	 * depend on whether this is a fresh load or a load-more.
	 */
	private void getDataByType(int valueType) {

		try {
			int temp = Constants.pageNo;
			// A fresh load asks for pageNo. Load-more asks for the next page, capped at 500:
			// pageNo 3 requests 4, and pageNo 499 or more requests 500. pageNo itself only
			// advances when the appended result arrives in handle, so a failed load-more asks for
			// the same page again.
			if (Constants.isFinNOTLmore) {
				temp = Constants.pageNo;
			} else {
				temp = Constants.pageNo + 1;
				if (Constants.pageNo >= 499) {
					temp = 500;
				}
			}

			// isFinNOTRefresh is true only before the first result or user gesture. It shows the
			// loading strip and blocks pull-up during the initial load.
			if (isFinNOTRefresh) {
				mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTLISTADAPTER);
				mylist.setPullLoadEnable(false);
				ll_refresh.setVisibility(View.VISIBLE);
			} else {
				mylist.setPullLoadEnable(true);
				ll_refresh.setVisibility(View.GONE);
			}

			SparseArray<Request> reqs = new SparseArray<Request>();
			req = new Request();
			req.paramers = "";
			req.host = "http://api.guidebook.example/rest";
			// With temp 4 the path is "/spot/indexList?pageNo=4&pageSize=10&version=2".
			req.path = "/spot/indexList?pageNo=" + temp
					+ "&pageSize=10&version=2";
			reqs.put(0, req);
			// A fresh load passes a new empty list to the task. Load-more passes the current list.
			if (Constants.isFinNOTLmore) {
				spots = new ArrayList<Spot>();
			}

			getDataFromTask(context, valueType, reqs, spots, true, true, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateLayout(int viewId) {
		updateLeftMenuOption(viewId);
	}

	/**
	 * Highlights one of the first three menu frames and greys the other two. Frame 4 and any other
	 * id leave the menu unchanged.
	 */
	private void updateLeftMenuOption(int viewId) {
		switch (viewId) {
		case R.id.rl_leftmenu_frame1:
			rl_leftmenu_frame1
					.setBackgroundResource(R.drawable.btn_leftmenu_option1_focus);
			rl_leftmenu_frame2
					.setBackgroundResource(R.drawable.btn_leftmenu_option2);
			rl_leftmenu_frame3
					.setBackgroundResource(R.drawable.btn_leftmenu_option3);
			tv_leftmenu_name1.setTextColor(getResources().getColor(R.color.white));
			tv_leftmenu_name2.setTextColor(getResources().getColor(R.color.txt_grey1));
			tv_leftmenu_name3.setTextColor(getResources().getColor(R.color.txt_grey1));
			break;
		case R.id.rl_leftmenu_frame2:
			rl_leftmenu_frame1
					.setBackgroundResource(R.drawable.btn_leftmenu_option1);
			rl_leftmenu_frame2
					.setBackgroundResource(R.drawable.btn_leftmenu_option2_focus);
			rl_leftmenu_frame3
					.setBackgroundResource(R.drawable.btn_leftmenu_option3);
			tv_leftmenu_name1.setTextColor(getResources().getColor(R.color.txt_grey1));
			tv_leftmenu_name2.setTextColor(getResources().getColor(R.color.white));
			tv_leftmenu_name3.setTextColor(getResources().getColor(R.color.txt_grey1));
			break;
		case R.id.rl_leftmenu_frame3:
			rl_leftmenu_frame1
					.setBackgroundResource(R.drawable.btn_leftmenu_option1);
			rl_leftmenu_frame2
					.setBackgroundResource(R.drawable.btn_leftmenu_option2);
			rl_leftmenu_frame3
					.setBackgroundResource(R.drawable.btn_leftmenu_option3_focus);
			tv_leftmenu_name1.setTextColor(getResources().getColor(R.color.txt_grey1));
			tv_leftmenu_name2.setTextColor(getResources().getColor(R.color.txt_grey1));
			tv_leftmenu_name3.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	/**
	 * True from refreshDefault until a gesture or a spot result clears it. It marks the initial
	 * load.
	 */
	private boolean isFinNOTRefresh;
	public boolean isFinAndRefresh;

	/**
	 * Pull-to-refresh resets to page 1 in replace mode and requests again. After 5 seconds onLoad
	 * stops the indicators whether or not data has arrived.
	 */
	@Override
	public void onRefresh() {
		Constants.pageNo = 1;
		isFinNOTRefresh = false;
		isFinAndRefresh = true;
		Constants.isFinNOTLmore = true;
		getData();
		// Set after getData returns. handle reads it to show the "latest data" toast, then clears
		// it.
		Constants.isPullRefresh = true;
		// 延迟5秒响应
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 5000L); // 将postRunnable加入消息队列，并设置5秒钟后运行
	}

	@Override
	public void onLoadMore() {
		// Load-more turns off replace mode, and isFinNOTLmore stays false until onRefresh sets it
		// back.
		isFinNOTRefresh = false;
		// canLordMore throttles gestures: the first one sends a request and later ones within 5
		// seconds only queue another onLoad. The delayed runnable turns it back on. booleanHasNext
		// is set only by the QUERY_DB_SPOTLIST result.
		if (Constants.canLordMore) {
			Constants.isFinNOTLmore = false;
			Constants.canLordMore = false;
			if (Constants.booleanHasNext) {
				getData();
			}
		}
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				Constants.canLordMore = true;
			}
		}, 5000L);
	}

	/**
	 * Stops both list indicators and stamps the header with the current time from PreferencesUtil.
	 */
	private void onLoad() {
		mylist.stopRefresh();
		mylist.stopLoadMore();
		String refreshTime = PreferencesUtil.getStandardDate();
		mylist.setRefreshTime(refreshTime);
	}

	@Override
	public synchronized void onMessageAlert(ChatMessage chatMessage, Peer peer) {
		Log.i(TAG, "onMessageAlert|chatMessage|" + chatMessage + "|peer|" +
				peer);
		mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_MAINGROUP_MAINBAR);

	}

	@Override
	protected void onStart() {
		// First banner tick after 1 second, then every 2 seconds, until onStop.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume|");
		// Refreshes the unread badge on each return and registers under TAG. onPause removes the
		// same key.
		mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_MAINGROUP_MAINBAR);
		ChatMessageReceiver.registerSessionListener(TAG, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ChatMessageReceiver.unregisterSessionListener(TAG);
	}

	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every startActivityForResult in this class uses 100, so returning from any of them
		// reloads the menu's user info.
		if (requestCode == 100) {
			Log.i(TAG, "onActivityResult requestCode");
			mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_USERINFO);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and Back are consumed here (true). Other keys go to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (MenuHorizontalScrollView.menuOut) {
				mScrollView.hideMenu();
			} else {
				mScrollView.showMenu();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!MenuHorizontalScrollView.menuOut) {
				mScrollView.showMenu();
			} else {
				exitDialog = createExitDialog();
				if (exitDialog.isShowing()) {
					exitDialog.cancel();
				} else {
					exitDialog.show();
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Confirm sets oneForLauch and exits the whole application through myApplication. Cancel just
	 * closes the dialog.
	 */
	public Dialog createExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exit_title).setMessage(R.string.exit_msg)
				.setCancelable(true)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Constants.oneForLauch = true;
						myApplication.exit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		return builder.create();
	}

	Response response;
	User user;

	/**
	 * Created on the main thread, so every message below runs there. That is how background
	 * callbacks reach the views safely.
	 */
	private final Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case Constants.MSG_REFRESH_SPOTLISTADAPTER:

				// On the first pass the header must be added before setAdapter. Both adapters
				// start out holding the current spots list.
				if (spotListAdapter == null) {
					mylist.addHeaderView(item_main_header);
					spotListAdapter = new SpotListAdapter(context,
							mainHandler, spots, guidesList, loader);
					mylist.setAdapter(spotListAdapter);
					onLoad();
					hotSpotListAdapter = new HotSpotListAdapter(context,mainHandler,spots,loader);
					gridView_main_header_hotspot.setAdapter(hotSpotListAdapter);
				} else {
					// Later passes hand over the current list references, because handle swaps in
					// new list objects and does not fill the old ones.
					spotListAdapter.setData(spots, guidesList);
					spotListAdapter.notifyDataSetChanged();
					onLoad();
					hotSpotListAdapter.setData(hotSpots);
					hotSpotListAdapter.notifyDataSetChanged();
				}

				// In replace mode the list jumps back to the top. Appends keep the scroll
				// position.
				if (Constants.isFinNOTLmore) {
					mylist.setSelection(0);
				}

				break;
			case Constants.MSG_REFRESH_MAINGROUP_MAINBAR:
				Log.i(TAG, "handleMessage|MSG_REFRESH_MAIN_PEERINFO|");
				// The badge shows only when logged in with at least one unread peer.
				if (Constants.isLogin) {
					Constants.unreadPeers = myApplication.unreadPeers.size();
					if (Constants.unreadPeers == 0) {
						iv_sub_tag.setVisibility(View.GONE);
					} else {
						iv_sub_tag.setVisibility(View.VISIBLE);
					}
				} else {
					iv_sub_tag.setVisibility(View.GONE);
				}
				break;
			case Constants.MSG_REFRESH_USERINFO:
				Log.i(TAG, "refreshDefault|myApplication.loginUser|"
						+ myApplication.loginUser + "|Constants.isLogin|"
						+ Constants.isLogin);
				// Logged in: shows avatar and name, reveals logout, tags the push installation,
				// and opens the chat session if it is not already open.
				if (Constants.isLogin) {
					if (myApplication.loginUser != null) {
						if (TextUtils.isEmpty(myApplication.loginUser.getLogo())) {
							loader.displayImage(
									"drawable://2130837649",
									iv_leftmenu_userinfo_icon, options,
									animateFirstListener);
						} else {
							loader.displayImage(myApplication.loginUser.getLogo(),
									iv_leftmenu_userinfo_icon, options,
									animateFirstListener);
						}
						tv_leftmenu_userinfo_login.setVisibility(View.GONE);
						tv_leftmenu_userinfo_name.setText(myApplication.loginUser
								.getName());
						tv_leftmenu_userinfo_name.setVisibility(View.VISIBLE);
						rl_leftmenu_frame4.setVisibility(View.VISIBLE);
						// AVOS_ME
						String selfId = myApplication.loginUser.getUserId();
						// Remembered statically so the logged-out branch can close this user's
						// session later.
						Constants.avos_me_selfId = selfId;
						
						 AVInstallation currentInstallation = AVInstallation.getCurrentInstallation();
						 // The installation stores one-element arrays holding the user's name and
						 // id.
						 String[] username = new String[1];
						 username[0]=myApplication.loginUser.getName();
						 
						 String[] userid = new String[1];
						 userid[0]=myApplication.loginUser.getUserId();
						 
						 currentInstallation.put("usernameArray", username);
						 currentInstallation.put("userIdArray", userid);
						 currentInstallation.saveInBackground();
						 
						Log.i(TAG, "MSG_REFRESH_USERINFO|Constants.avos_me_selfId|"+Constants.avos_me_selfId);
						Log.i(TAG, "MSG_REFRESH_USERINFO|myApplication.loginUser|"+myApplication.loginUser.toString());

						List<String> peerIds = new LinkedList<String>();
						// Opens the chat session for the logged-in user with an empty peer list,
						// unless it is already open. Signing uses the factory built from the
						// application id and the user id.
						Session session = SessionManager.getInstance(selfId);
						if (!session.isOpen()) {
							session.setSignatureFactory(new KeepAliveSignatureFactory(AVOSCloud.applicationId,selfId));
							session.open(selfId, peerIds);
						}
					}
				} else {
					// Logged out: default avatar, login prompt shown, logout hidden, and the
					// previous user's chat session closed if it is still open.
					loader.displayImage("drawable://2130837648",
							iv_leftmenu_userinfo_icon, options, animateFirstListener);
					tv_leftmenu_userinfo_login.setVisibility(View.VISIBLE);
					tv_leftmenu_userinfo_name.setVisibility(View.GONE);
					rl_leftmenu_frame4.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(Constants.avos_me_selfId)) {
						Session oldSession = SessionManager.getInstance(Constants.avos_me_selfId);
						if (oldSession.isOpen()) {
							oldSession.close();
						}
					}
				}
				break;
			case Constants.MSG_REFRESH_ADDLIST:
				// The pager adapter is built once. Later results only replace its data. Three
				// offscreen pages are kept alive on each side.
				if (adds != null && adds.size() >= 1) {
					if (addPagerAdapter == null) {
						addPagerAdapter = new AddPagerAdapter(context,mainHandler,adds,extras, loader);
						viewpager_main_header.setOffscreenPageLimit(3);
						viewpager_main_header.setAdapter(addPagerAdapter);
						viewpager_main_header.setOnPageChangeListener(new AddPageChangeListener());
					} else {
						// 如果Adapter已经存在的话就更新新界面的数据
						addPagerAdapter.setData(adds,extras);
						addPagerAdapter.notifyDataSetChanged();
					}
				}
				break;
			case Constants.MSG_RECOMMENDGUIDELIST_ITEM_CLICK:
				// arg1 is the spot index and arg2 the guide index within that spot. The guide
				// index is sent as a string, for example 2 becomes "2".
				int spotpos = msg.arg1;
				int guidepos = msg.arg2;

				Spot spot2 = spots.get(spotpos);
				if (spot2 != null) {
					intent = new Intent(context, SpotDetailActivity.class);
					intent.putExtra("spotId", spot2.getSpotId());
					intent.putExtra("guidepos", new StringBuilder(String.valueOf(guidepos)).toString());
					startActivity(intent);
				}
				break;
			case Constants.MSG_MAIN_SHOW_SETTING:
				intent = new Intent(context, SettingActivity.class);
				startActivity(intent);
				break;
			case Constants.MSG_SPOTLIST_2_SPOTDETAIL:
				int pos = msg.arg1;
				// The spot is read by index before the size and null checks run.
				Spot spot = spots.get(pos);

				if (spots != null && spots.size() > 0 && spot != null) {
					intent = new Intent(context, SpotDetailActivity.class);
					intent.putExtra("spotId", spot.getSpotId());
					startActivityForResult(intent,100);
				}

				break;
			case Constants.MSG_SPOTLIST_2_SPOTMAJOR:
				int pos3 = msg.arg1;
				Spot spot3 = spots.get(pos3);

				if (spots != null && spots.size() > 0 && spot3 != null) {
					intent = new Intent(context, SpotMajorActivity.class);
					intent.putExtra("spotId", spot3.getSpotId());
					intent.putExtra("name", spot3.getName());
					startActivityForResult(intent,100);
				}
				break;
			case Constants.MSG_REFRESH_ADDLIST_CURRENTITEM:
				// 广告列表为空时不切换
				if (viewpager_main_header != null && adds != null && adds.size() > 0) {
					currentItem = (currentItem + 1) % adds.size();
					viewpager_main_header.setCurrentItem(currentItem);
				}
				break;
			case Constants.MSG_ADDLIST_2_EXTRA:
				// arg1 indexes extras. The extra's type string picks the target screen: url,
				// guide, service, spot or audio. Any other type opens nothing.
				int position = msg.arg1;
				Extra extra = extras.get(position);
				String type = extra.getType();
				if (type.equals("url")) {
					Add add = adds.get(0);
					intent = new Intent(context, WebViewJsActivity.class);
					intent.putExtra("webjs_url", extra.getUrl());
					startActivityForResult(intent,100);			
				}else if(type.equals("guide")){
					intent = new Intent(context, GuideDetailActivity.class);
					intent.putExtra("guideId", extra.getGuideId());
					startActivityForResult(intent,100);
					CommonUtils.runActivityAnim((Activity)context, false);
					
				}else if(type.equals("service")){
					// A service extra carries its guide data as a serialized GuideDetail in the
					// bundle, plus the URL, area and guide id.
					GuideDetail guideDetail = new GuideDetail();
					guideDetail.setGuideId(extra.getGuideId());
					guideDetail.setName(extra.getGuideName());
					guideDetail.setLogo(extra.getGuideLogo());
					intent = new Intent(context,GuideServiceDetailActivity.class);
					intent.putExtra("url", extra.getUrl());
					intent.putExtra("content", extra.getArea());
					Bundle bundle = new Bundle();  
			        bundle.putSerializable("guideDetail", guideDetail);
			        intent.putExtras(bundle);
					intent.putExtra("guideId", extra.getGuideId());
					startActivityForResult(intent,100);
				}else if(type.equals("spot")){
					intent = new Intent(context, SpotMajorActivity.class);
					intent.putExtra("spotId", extra.getSpotId());
					// The literal "name" is passed as the spot name.
					intent.putExtra("name", "name");			
					startActivityForResult(intent,100);
				}else if(type.equals("audio")){
					intent = new Intent(context, WXEntryActivity.class);
					intent.putExtra("spotId", extra.getSpotId());
					intent.putExtra("guideId", extra.getGuideId());			
					startActivityForResult(intent,100);
					CommonUtils.runActivityAnim((Activity)context, false);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void handle(int valueType, Object object) {
		// Receives the results of getDataFromTask keyed by request type. The base class sees each
		// result first.
		super.handle(valueType, object);

		switch (valueType) {
		case Constants.NET_LOGOUT:
			// Reset on every logout result so the logout entry works again, even when the result
			// is null.
			Constants.clickForOnce = true;
			if (object != null) {
				String status = object.toString();
				Log.i(TAG, "handle case Constants.NET_LOGOUT|status|"+status);
				// The status must parse as an integer, and 0 means success. Success saves a
				// logged-out state with an empty User and refreshes the menu, which also closes
				// the chat session.
				if (!TextUtils.isEmpty(status) && Integer.parseInt(status) == 0) {
					Constants.isLogin = false;
					// 保存登录信息
					User user = new User();
					PreferencesUtil.saveLoginState(context, false, user);
					myApplication.loginUser = null;
					mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_USERINFO);
				} else {
					CommonUtils.showToast(context,"注销失败！");
				}
			}
			break;
		case Constants.NET_ADDLIST: // 广告页列表
			if (object != null) {
				// Index 0 holds the ads and index 1 the extras, which are indexed by position in
				// MSG_ADDLIST_2_EXTRA.
				objects2 = (ArrayList<Object>) object;
				adds = (ArrayList<Add>) objects2.get(0);
				extras = (ArrayList<Extra>) objects2.get(1);
				Log.i(TAG, "NET_ADDLIST|adds|" + adds);
				
				if (adds != null && adds.size() > 0) {	
					ll_main_header.setVisibility(View.VISIBLE);
					mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_ADDLIST);
				} else {
					ll_main_header.setVisibility(View.GONE);
				}
				
				SparseArray<Request> reqs = new SparseArray<Request>();
				req = new Request();
				reqs.put(0, req);

				// The unread-peer query is chained only after a non-null ad result.
				getDataFromTask(context, Constants.DB_PEERS_UNREAD,reqs, null, false, true, false);
			} else {
				ll_main_header.setVisibility(View.GONE);
			}

			break;
		case Constants.NET_SPOTLIST:

			if (object != null) {
				iv_nodata.setVisibility(View.GONE);
				mylist.setPullLoadEnable(true);

				// Index 0 holds hot spots, index 1 spots, and index 2 guide lists parallel to the
				// spots.
				objects = (ArrayList<Object>) object;
				tempspots = new ArrayList<Spot>();
				tempspots = (ArrayList<Spot>) objects.get(1);
				tempguidesList = new ArrayList<ArrayList<Guide>>();
				tempguidesList = (ArrayList<ArrayList<Guide>>) objects.get(2);
				Log.i(TAG, "handle|NET_SPOTLIST|objects|" + objects);
				mylist.setPullLoadEnable(true);
				ll_refresh.setVisibility(View.GONE);
				isFinNOTRefresh = false;
				isFinAndRefresh = false;

				// Replace mode swaps in the new lists, then reloads user info and requests the
				// ads. Append mode adds to the existing lists and advances pageNo: a load-more
				// from page 1 requests 2, and pageNo becomes 2 once it is appended.
				if (Constants.isFinNOTLmore) {
					spots = new ArrayList<Spot>();
					spots = tempspots;
					guidesList = new ArrayList<ArrayList<Guide>>();
					guidesList = tempguidesList;
					hotSpots = (ArrayList<Spot>) objects.get(0);
					if (Constants.isPullRefresh) {
						CommonUtils.showToast(context, "已获取最新数据！");
					} 
					mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_USERINFO);

					SparseArray<Request> reqs = new SparseArray<Request>();
					req = new Request();
					req.paramers = "";
					req.host = "http://api.guidebook.example/rest";
					req.path = "/ad/list?adPosition=index_top";
					reqs.put(0, req);
					getDataFromTask(context, Constants.NET_ADDLIST, reqs, adds, false, true, false);

				} else {
					spots.addAll(tempspots);
					guidesList.addAll(tempguidesList);
					Constants.pageNo++;
				}
				mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTLISTADAPTER);

			} else {
				// A null result leaves paging unchanged. The "more spots coming" toast shows only
				// when a network is present.
				if (CommonUtils.hasNetwork(context)) {
					CommonUtils.showToast(context, "更多景点敬请期待！");
				}
			}
			// Cleared on every spot-list result, so the toast appears once per pull refresh.
			Constants.isPullRefresh = false;
			break;
		case Constants.QUERY_DB_SPOTLIST:
			if (object != null) {
				iv_nodata.setVisibility(View.GONE);
				mylist.setPullLoadEnable(true);

				tempspots = (List<Spot>) object;
				// The first spot's hasNext decides whether onLoadMore may request again: 1 allows
				// it, and any other value stops it.
				if (tempspots.get(0).getHasNext() != 1) {
					Constants.booleanHasNext = false;
				} else {
					Constants.booleanHasNext = true;
				}

				isFinAndRefresh = false;

				if (Constants.isFinNOTLmore) {
					spots = new ArrayList<Spot>();
					spots = tempspots;
				} else {
					spots.addAll(tempspots);
					Constants.pageNo++;
				}

				mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTLISTADAPTER);
			} else {
				isFinAndRefresh = false;
				// A null result on the initial load shows the no-data image and an empty list.
				// Later it warns about the network if none is present.
				if (isFinNOTRefresh) {
					iv_nodata.setVisibility(View.VISIBLE);
					mylist.setPullLoadEnable(false);
					spots = new ArrayList<Spot>();
					mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTLISTADAPTER);
				} else {
					if (!CommonUtils.hasNetwork(context)) {
						CommonUtils.showToast(context, "请检查网络！");
					}
					mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTLISTADAPTER);
				}

			}
			break;
		case Constants.DB_PEERS_UNREAD: // 取得未读对话列表
			if (object != null) {
				Log.i(TAG, "handle|Constants.DB_PEERINFO_BYUSERID|");
				ArrayList<Peer> peers = (ArrayList<Peer>) object;
				// Replaces the list with the latest 171 result. Constants.unreadPeers keeps only
				// the latest batch size.
				myApplication.unreadPeers.clear();
				myApplication.unreadPeers.addAll(peers);
				Constants.unreadPeers = peers.size();
			}
			// Refreshes the badge even when the query returned null.
			mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_MAINGROUP_MAINBAR);
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the focused dot from the previous page to the selected one and stores the page in
	 * currentItem, so auto-scrolling continues from there.
	 */
	private class AddPageChangeListener implements ViewPager.OnPageChangeListener {

		// 记录前一个页面的索引号
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			// Only positions below the number of dots (5) have a dot to update.
			if (oldPosition < dots.size()) {
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			}
			if (position < dots.size()) {
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			}
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

	/**
	 * 图片加载第一次显示监听器
	 * 
	 */
	public class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			// For the avatar this applies the 94dp square.
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Checked before adding, so only the first load of each URI fades in, for 500 ms.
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
	 * Same first-display logic using setBitmap2 sizing.
	 */
	public class AnimateFirstDisplayListener2 extends
			SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap2(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap2(imageView, CommonUtils.getScreenSize()[0], loadedImage);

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
	 * Same first-display logic using setBitmap3 sizing.
	 */
	public class AnimateFirstDisplayListener3 extends
			SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap3(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap3(imageView, CommonUtils.getScreenSize()[0], loadedImage);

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
	 * Same first-display logic using setBitmap4 sizing.
	 */
	public class AnimateFirstDisplayListener4 extends
			SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap4(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap4(imageView, CommonUtils.getScreenSize()[0], loadedImage);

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
	 * These lists are replaced whole by handle and the adapters are given the new references, so
	 * code that keeps an old reference sees stale data.
	 */
	private List<Extra> extras;
	private List<Add> adds;
	List<Object> objects2;
	private List<Spot> tempspots;
	private List<ArrayList<Guide>> tempguidesList;

	protected List<Spot> spots;
	protected List<Spot> hotSpots;
	protected List<Object> objects;
	protected List<ArrayList<Guide>> guidesList;

	/**
	 * Runs on the executor thread and only posts a message, leaving the page change itself to the
	 * main thread.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewpager_main_header) {
				System.out.println("currentItem: " + currentItem);
				// Message 664 advances the banner index on the main thread and wraps it at the
				// end of the list. With 3 ads, 0 goes to 1, then 2, then back to 0.
				mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_ADDLIST_CURRENTITEM);
			}
		}
	}
}
