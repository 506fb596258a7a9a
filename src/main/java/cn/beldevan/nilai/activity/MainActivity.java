/*
 * Runs the home screen: a pull-to-refresh card list with a header banner pager that steps through
 * ad cards on a timer. getData builds a paged request; the card-list result comes back through
 * handle, which replaces or extends the lists and posts MSG_REFRESH_SPOTLISTADAPTER to
 * mainHandler, which then creates or refreshes both adapters. Paging state lives in static
 * Constants fields that refreshDefault, onRefresh, onLoadMore, getData and handle all read and
 * write. Taps inside the adapters arrive as mainHandler messages that pick a target activity by
 * card type. ScrollTask runs between onStart and onStop and drives the banner through the same
 * handler.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.AddPagerAdapter;
import cn.beldevan.nilai.adapter.CardListAdapter;
import cn.beldevan.nilai.fragment.LoginActivity;
import cn.beldevan.nilai.model.Card;
import cn.beldevan.nilai.model.City;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.PageInfo;
import cn.beldevan.nilai.model.QuerySpot;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Response;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.MyLayout;
import cn.beldevan.nilai.view.XListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.viewpagerindicator.CirclePageIndicator2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 首页
 *
 */
@SuppressLint("ResourceAsColor")
public class MainActivity extends BaseActivity implements XListView.IXListViewListener {
	static final String TAG = "MainActivity";
	static final String TAGLIFE = "MainActivitylife";

	/**
	 * Set through setHandler. handle sends it MSG_MAINGROUP_INIT_PEERS after every first-page
	 * result, so it must be set before that result arrives.
	 */
	public static Handler activityGroupHandler = null;

	public static void setHandler(Handler handler) {
		activityGroupHandler = handler;
	}

	/**
	 * Banner cards. Each card-list result replaces the whole list, and ScrollTask reads its size
	 * to bound the banner position.
	 */
	private List<Card> adCards;
	/**
	 * Cards shown by CardListAdapter. A first-page result replaces this list and a load-more
	 * result appends to it.
	 */
	protected List<Card> cards;
	/**
	 * Guide lists kept at the same positions as cards, so a guide click's arg1 picks the list at
	 * that card's index.
	 */
	protected List<ArrayList<Guide>> guidesList;
	List<QuerySpot> querySpots;
	PageInfo pageInfo;
	Response response;

	List<Spot> spots;

	private TextView tv_main_title;
	private ImageView iv_main_menu;

	@Override
	protected void refreshDefault() {

		LogUtil.i(TAG, "MainActivityonUpgrade|currentTimeMillis|" + System.currentTimeMillis());
		// The lists start out empty so that the adapters created in process have something to bind
		// before any data arrives.
		adCards = new ArrayList<Card>();
		cards = new ArrayList<Card>();
		guidesList = new ArrayList<ArrayList<Guide>>();
		querySpots = new ArrayList<QuerySpot>();

		pageInfo = new PageInfo();
		spots = new ArrayList<Spot>();
		citiesArr = new ArrayList<ArrayList<City>>();

		// Puts the static paging flags into a first-page state: the first getData asks for page 1,
		// and the first result replaces the lists instead of appending to them.
		Constants.hasNext = 1;
		Constants.isFinNOTLmore = true;
		Constants.canLordMore = true;
		Constants.pageNo = 1;
		Constants.isPullRefresh = false;
		MobclickAgent.setDebugMode(true);

		if (PreferencesUtil
				.isFirstStart(context)) {
			PreferencesUtil
					.setStarted(this);
		}

		loader = ImageLoader.getInstance();
		animateFirstListener2 = new AnimateFirstDisplayListener2();
		// The three option sets are built the same way: a stub image while loading, memory and
		// disc caching, and sampled decoding in RGB_565.
		options2 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading)
				.cacheInMemory()
				.cacheOnDisc()
				.resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		animateFirstListener3 = new AnimateFirstDisplayListener3();
		options3 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading)
				.cacheInMemory()
				.cacheOnDisc()
				.resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		animateFirstListener4 = new AnimateFirstDisplayListener4();
		options4 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading)
				.cacheInMemory()
				.cacheOnDisc()
				.resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout() {

		myApplication.addActivity(this);
		setContentView(R.layout.activity_main);
		// The header and footer are inflated apart from the activity layout, so findViewById must
		// look up their children on these views rather than on the activity.
		item_main_header = inflater.inflate(R.layout.item_main_header, null);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);

		// Runs the generated injector, which fills tv_main_next and binds its click to
		// tv_main_next(). It needs setContentView to have run first.
		ButterKnife.inject(this);

		// The update check may run on any network type, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

	@InjectView(R.id.tv_main_next)TextView tv_main_next;

	private View item_main_header;

	@Override
	protected void findViewById() {
		MyLayout mylayout = (MyLayout) findViewById(R.id.MyLayout);
		mylayout.setContext(this.context);
		iv_main_menu = (ImageView) findViewById(R.id.iv_main_menu);

		tv_main_title = (TextView) findViewById(R.id.tv_main_title);

		viewpager_main_header = (ViewPager) item_main_header.findViewById(R.id.viewpager_main_header);
		indicator_main_header = (CirclePageIndicator2) item_main_header.findViewById(R.id.indicator_main_header);

		mylist = (XListView) findViewById(R.id.mylist);

		ll_xlist_footer_view = (LinearLayout) mFooterView.findViewById(R.id.ll_xlist_footer_view);

		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
	}

	@Override
	protected void setListener() {

		iv_main_menu.setOnClickListener(this);
		findViewById(R.id.rl_sub_next).setOnClickListener(this);

		mylist.setPullRefreshEnable(true);
		// Pull-up loading stays off until handle receives a non-null result and turns it on.
		mylist.setPullLoadEnable(false);
		mylist.setXListViewListener(this);
	}

	@Override
	protected void getData() {
		getData(true);
	}

	@Override
	protected void process() {
		// The title text is hidden, and tv_main_next on the right shows the destination label
		// instead.
		iv_main_menu.setBackgroundResource(R.drawable.i_main_menu_long);
		tv_main_title.setText("设置");
		tv_main_title.setVisibility(View.GONE);
		tv_main_next.setVisibility(View.VISIBLE);
		tv_main_next.setText("目的地");

		// Posting the refresh message here creates both adapters over the still-empty lists, and
		// adds the banner header, before any network data arrives.
		mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTLISTADAPTER);

		PushService.setDefaultPushCallback(this, MainActivity.class);
		PushService.subscribe(this, "public", MainActivity.class);
		PushService.subscribe(this, "private", MainActivity.class);
		PushService.subscribe(this, "protected", MainActivity.class);

		// When the first background save finishes, whatever its outcome, the installation is saved
		// once more without a callback.
		AVInstallation.getCurrentInstallation().saveInBackground(
				new SaveCallback() {
					@Override
					public void done(AVException e) {
						AVInstallation.getCurrentInstallation()
								.saveInBackground();
					}
				});
	}

	private void getData(boolean show) {

		boolean hasNetwork = CommonUtils.hasNetwork(context);
		try {
			if (hasNetwork) {

				// A first-page load asks for Constants.pageNo itself, while a load-more asks for
				// the next page, capped at 500. For example, pageNo 3 gives 4, and pageNo 499 or
				// higher gives 500. Constants.pageNo itself is advanced only in handle, after a
				// load-more result arrives.
				int pageNo = Constants.pageNo;
				if (Constants.isFinNOTLmore)
					pageNo = Constants.pageNo;
				else {
					pageNo = Constants.pageNo + 1;
					if (Constants.pageNo >= 499)
						pageNo = 500;
				}

				// The single request sits at key 0, and the card-list result is processed in
				// handle under the same NET_CARDLIST tag.
				SparseArray<Request> reqs = new SparseArray<>();
				req = new Request();
				req.paramers = "";
				req.host = "http://api.travelguide.example/rest";
				req.path = "/index/list?pageNo=" + pageNo + "&pageSize=10&version=3";
				reqs.put(0, req);
				// Constants.isFinNOTLmore是true表示第一次刷新清除之前缓存内容
				if (Constants.isFinNOTLmore)
					cards = new ArrayList<Card>();
				getDataFromTask(context, Constants.NET_CARDLIST, reqs, cards,
						show, true, false);
			}
		} catch (Exception e) {
			// Without a network no request is made. A pull-refresh spinner is then stopped only by
			// the delayed onLoad posted in onRefresh.
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the image view to full width and a fixed height of 90dp
	 * 
	 * @param imageView
	 */
	public void setBitmap2(final ImageView imageView, int screenWidth) {
		// Width is MATCH_PARENT and height is 90dp converted to pixels by CommonUtils.dip2px.
		// CENTER_CROP makes the image fill that strip and clips the overflow. The view's layout
		// params must be RelativeLayout params, or the cast throws.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 90.0F);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	/**
	 * Gives the same 90dp CENTER_CROP strip as the two-argument form; the calling listener shows
	 * the bitmap afterwards.
	 */
	public void setBitmap2(final ImageView imageView, int screenWidth,
			Bitmap bitmap) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 90.0F);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	/**
	 * Same sizing as setBitmap2, used by AnimateFirstDisplayListener3 when loading starts.
	 */
	public void setBitmap3(final ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 90.0F);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	public void setBitmap3(final ImageView imageView, int screenWidth,
			Bitmap bitmap) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 90.0F);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	/**
	 * Same sizing as setBitmap2, used by AnimateFirstDisplayListener4 when loading starts.
	 */
	public void setBitmap4(final ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 90.0F);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	public void setBitmap4(final ImageView imageView, int screenWidth,
			Bitmap bitmap) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 90.0F);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// A logged-in user goes straight to the peer list. Otherwise login starts with request
		// 102, and onActivityResult opens the peer list once the user is logged in.
		case R.id.rl_sub_next:
			MobclickAgent.onEvent(context, "Main_recentpeer_1_4");
			if (Constants.isLogin) {
				intent = new Intent(this, PeerListActivity.class);
				startActivityForResult(intent, 100);
				CommonUtils.runActivityAnim(this, false);
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 102);
				CommonUtils.runActivityAnim(this, false);
			}
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.tv_main_next)
	void tv_main_next(){
				// Passes the spots and city lists from the latest card-list result to
				// ChooseSpotActivity as Serializable extras. Before any result arrives they are
				// the empty lists made in refreshDefault.
				intent = new Intent(context, ChooseSpotActivity.class);
				intent.putExtra("spots", (Serializable)spots);
				intent.putExtra("citiesArr",(Serializable)citiesArr);
				startActivityForResult(intent, 150);
				CommonUtils.runActivityAnim((Activity) context, false);
	}

	public XListView mylist;
	private CardListAdapter cardListAdapter;
	private ImageView iv_nodata;

	@Override
	public void onRefresh() {
		// Pull-to-refresh goes back to page 1 and sets isFinNOTLmore, so handle replaces the lists
		// instead of appending. isPullRefresh is raised so handle shows the latest-data toast and
		// then clears it. The delayed onLoad stops the header spinner after 5 seconds even if no
		// result comes.
		Constants.hasNext = 1;
		Constants.pageNo = 1;
		Constants.isFinNOTLmore = true;
		getData(false);
		Constants.isPullRefresh = true;
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 5 * 1000);
	}

	@Override
	public void onLoadMore() {
		// canLordMore is cleared before the request, so repeated scroll-to-bottom events start
		// only one load. handle or the delayed runnable below sets it back.
		if (Constants.hasNext == 1 && Constants.canLordMore) {
			Constants.isFinNOTLmore = false;
			Constants.canLordMore = false;
			getData(false);
		}
		// hasNext 0 means the last result reported no further pages, so the footer stops at once
		// with a toast and no request is made.
		if (Constants.hasNext == 0) {
			CommonUtils.showToast(context, "更多精彩内容敬请期待！");
			onLoad();
		}

		// Five seconds later both list indicators are stopped and loading is allowed again,
		// whether or not a result arrived.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				Constants.canLordMore = true;

			}
		}, 5 * 1000);
	}

	/**
	 * Stops both the header refresh and the footer load indicators, and stamps the header with the
	 * time string from PreferencesUtil.getStandardDate.
	 */
	private void onLoad() {
		mylist.stopRefresh();
		mylist.stopLoadMore();
		String refreshTime = PreferencesUtil.getStandardDate();
		mylist.setRefreshTime(refreshTime);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAGLIFE, "onResume|");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(TAGLIFE, "onPause|");
	}

	private ScheduledExecutorService scheduledExecutorService;

	@Override
	protected void onStop() {
		// The executor is shut down on every stop and a new one is made on every start, so the
		// banner only scrolls by itself while the activity is started.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	protected void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First step after 8 seconds, then one every 10 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 8, 10,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A menu key press is swallowed and a back key press goes to the double-press exit. Any
		// other key falls through to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			// the menu key is consumed
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				exitBy2Click();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	/**
	 * Static, so it outlives this activity instance. It is true only during the two seconds after
	 * a first back press.
	 */
	private static Boolean isExit = false;

	/**
	 * The first back press sets isExit and starts a Timer that clears it after 2000 ms. A second
	 * press within that window sets Constants.oneForLauch and calls myApplication.exit().
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000L);
		} else {
			Constants.oneForLauch = true;
			myApplication.exit();
		}
	}

	protected List<Object> objects;
	private List<Card> tempcards;
	private CirclePageIndicator2 indicator_main_header;
	private AddPagerAdapter addPagerAdapter;
	private ViewPager viewpager_main_header;
	private LinearLayout ll_xlist_footer_view;
	private View mFooterView;
	private View top_bar_main;
	/**
	 * Banner page index shared by ScrollTask on the executor thread, AddPageChangeListener and
	 * mainHandler.
	 */
	private int currentItem = 0;
	/**
	 * Auto-scroll direction: true steps forward, false steps back.
	 */
	private boolean rightOrLeft = true;

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread.
	 * ScrollTask and the adapters post to it so that view changes happen there.
	 */
	private final Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_REFRESH_SPOTLISTADAPTER:
				// The first refresh creates the banner adapter and wires the indicator to the
				// pager. Later refreshes only swap in the new adCards.
				if (addPagerAdapter == null) {
					addPagerAdapter = new AddPagerAdapter(context,
							mainHandler, adCards, densityDpi, loader);
					viewpager_main_header.setAdapter(addPagerAdapter);
					indicator_main_header.setViewPager(viewpager_main_header);
					indicator_main_header.setOnPageChangeListener(new AddPageChangeListener());
					indicator_main_header.setVisibility(View.VISIBLE);
				} else {
					addPagerAdapter.setData(adCards);
					addPagerAdapter.notifyDataSetChanged();
				}
				if (cardListAdapter == null) {
					// The header is added before setAdapter, because ListView on older platform
					// versions rejects addHeaderView once an adapter is set.
					mylist.addHeaderView(item_main_header);
					cardListAdapter = new CardListAdapter(context,
							mainHandler, cards, guidesList,
							densityDpi, loader);
					mylist.setAdapter(cardListAdapter);
					onLoad();
				} else {
					cardListAdapter.setData(cards, guidesList);
					cardListAdapter.notifyDataSetChanged();
					onLoad();
				}
				// After a first-page load the list jumps back to the top; after a load-more it
				// keeps its position.
				if (Constants.isFinNOTLmore)
					mylist.setSelection(0);
				break;
			case Constants.MSG_CARDLIST_2_SPOTMAJOR:
				// arg1 is the card's position in cards.
				int pos5 = (Integer) msg.arg1;
				Card card5 = cards.get(pos5);

				LogUtil.i(TAG, "mainHandler|MSG_CARDLIST_2_SPOTMAJOR|cards|" + card5);
				if (cards != null && cards.size() > 0 && card5 != null) {
					intent = new Intent(context, SpotMajorActivity.class);
					intent.putExtra("spotId", card5.getId());
					intent.putExtra("name", "" + card5.getTitle());
					intent.putExtra("englishName", "");
					startActivityForResult(intent, 100);
					CommonUtils.runActivityAnim((Activity) context, false);
				}
				break;
			case Constants.MSG_CARDLIST_ITEM_CLICK:
				int pos3 = (Integer) msg.arg1;
				if (cards != null && cards.size() > 0) {
					Card card3 = cards.get(pos3);

					LogUtil.i(TAG, "mainHandler|MSG_CARDLIST_ITEM_CLICK|card3|" + card3);
					if (card3 != null) {
						// The card type picks the target: 1 opens the web view with no title, 2
						// the spot page, 3 the subject page, and 4 the web view with the card's
						// title. Other types do nothing.
						switch (card3.getType()) {
						case 1:// h5
							goToWebviewJs(card3.getId(), "");
							break;
						case 2:
							intent = new Intent(context, SpotMajorActivity.class);
							intent.putExtra("spotId", card3.getId());
							intent.putExtra("name", card3.getTitle());
							intent.putExtra("englishName", "");
							startActivityForResult(intent, 100);
							CommonUtils.runActivityAnim((Activity) context, false);
							break;
						case 3:
							intent = new Intent(context, SpotSubjectActivity.class);
							intent.putExtra("subjectId", card3.getId());
							intent.putExtra("name", card3.getTitle());
							startActivityForResult(intent, 100);
							CommonUtils.runActivityAnim((Activity) context, false);
							break;
						case 4:// h5
							goToWebviewJs(card3.getId(), card3.getTitle());
							break;
						default:
							break;
						}
					}
				}
				break;

			case Constants.MSG_RECOMMENDGUIDELIST_ITEM_CLICK:
				// arg1 picks the guide list at the card's position, and arg2 picks the guide
				// within that list.
				int cardpos2 = msg.arg1;
				int guidepos2 = msg.arg2;
				LogUtil.i(TAG, "handleMessage|MSG_RECOMMENDGUIDELIST_ITEM_CLICK|cardpos2|" + cardpos2 + "|guidepos2|" + guidepos2);
				Guide guide = guidesList.get(cardpos2).get(guidepos2);
				if (guide != null) {
					intent = new Intent(context, PersonalActivity.class);
					intent.putExtra("userId", guide.getGuideId());
					startActivityForResult(intent, 150);
					CommonUtils.runActivityAnim((Activity) context, false);
				}
				break;
			case Constants.MSG_REFRESH_ADDLIST_CURRENTITEM:
				// Moves the indicator to currentItem, which ScrollTask or a user swipe has set.
				if (viewpager_main_header != null && addPagerAdapter != null)
					indicator_main_header.setCurrentItem(currentItem);
				break;

			case Constants.MSG_ADDLIST_2_EXTRA:
				// Banner taps use the same type-to-target mapping as list card taps, applied to
				// adCards.
				int pos = (Integer) msg.arg1;
				Card adCard = adCards.get(pos);

				LogUtil.i(TAG, "mainHandler|MSG_ADDLIST_2_EXTRA|adCard|" + adCard);
				if (adCards != null && adCards.size() > 0 && adCard != null) {
					switch (adCard.getType()) {
					case 1:// h5
						goToWebviewJs(adCard.getId(), "");
						break;
					case 2:
						intent = new Intent(context, SpotMajorActivity.class);
						intent.putExtra("spotId", adCard.getId());
						intent.putExtra("name", adCard.getTitle());
						intent.putExtra("englishName", "");
						startActivityForResult(intent, 100);
						CommonUtils.runActivityAnim((Activity) context, false);
						break;
					case 3:
						intent = new Intent(context, SpotSubjectActivity.class);
						intent.putExtra("subjectId", adCard.getId());
						intent.putExtra("name", adCard.getTitle());
						startActivityForResult(intent, 100);
						CommonUtils.runActivityAnim((Activity) context, false);
						break;
					case 4:// h5
						goToWebviewJs(adCard.getId(), adCard.getTitle());
						break;
					default:
						break;
					}
				}
				break;
			case Constants.MSG_MAIN_SHOW_SETTING:
				intent = new Intent(context, SettingActivity.class);
				startActivityForResult(intent, 100);
				CommonUtils.runActivityAnim((Activity) context, false);
				break;
			case Constants.MSG_SPOTLIST_2_SPOTDETAIL:
				int cardPos = msg.arg1;
				Card card = cards.get(cardPos);
				if (cards != null && cards.size() > 0 && card != null) {
					intent = new Intent(context, null);
					intent.putExtra("spotId", card.getId());
					startActivityForResult(intent, 100);
					CommonUtils.runActivityAnim((Activity) context, false);
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Copies a page the user swipes to into currentItem, so the next ScrollTask step continues
	 * from that page.
	 */
	private class AddPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		public void onPageSelected(int position) {
			currentItem = position;
			oldPosition = position;
			mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_ADDLIST_CURRENTITEM);
		}

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	/**
	 * Moves the banner back and forth: with 3 ad cards the index runs 0, 1, 2, 1, 0, 1. With one
	 * card it stays at 0, and with none it is reset to 0. It only computes the index and leaves
	 * the indicator change to mainHandler, because it runs on the executor thread.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (viewpager_main_header) {
				System.out.println("currentItem: " + currentItem);
				if (adCards.size() == 0) {
					currentItem = 0;
				} else {
					// Reaching the last index turns the direction backward and reaching 0 turns it
					// forward, before the step is taken.
					if (currentItem == adCards.size() - 1)
						rightOrLeft = false;
					if (currentItem == 0)
						rightOrLeft = true;
					if (rightOrLeft)
						currentItem = (currentItem + 1) % adCards.size();
					else
						currentItem = (currentItem - 1) % adCards.size();
				}
				mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_ADDLIST_CURRENTITEM);
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode" + requestCode);
		if (requestCode >= 100 && requestCode <= 110) {
			LogUtil.i(TAG, "onActivityResult requestCode");
		}

		switch (requestCode) {

		// Each case goes on only if Constants.isLogin is now set: 101 opens favourites, and 102,
		// started from the peer-list tap while logged out, opens the peer list.
		case 101:
			if (Constants.isLogin) {
				intent = new Intent(context, FavoriteActivity.class);
				startActivityForResult(intent, 150);
				CommonUtils.runActivityAnim((Activity) this, false);
			}
			break;
		case 102:
			if (Constants.isLogin) {
				intent = new Intent(this, PeerListActivity.class);
				startActivityForResult(intent, 150);
				CommonUtils.runActivityAnim((Activity) this, false);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		// The result is a list of seven entries, in this order: cards, guide lists, query spots,
		// page info, spots, city lists and banner cards.
		case Constants.NET_CARDLIST:
			if (object != null) {
				iv_nodata.setVisibility(View.GONE);
				mylist.setPullLoadEnable(true);
				objects = (ArrayList<Object>) object;
				LogUtil.i(TAG, "handle|NET_CARDLIST|objects|" + objects);

				tempcards = new ArrayList<Card>();
				tempcards = (ArrayList<Card>) objects.get(0);
				tempguidesList = new ArrayList<ArrayList<Guide>>();
				tempguidesList = (ArrayList<ArrayList<Guide>>) objects.get(1);
				querySpots = (ArrayList<QuerySpot>) objects.get(2);
				pageInfo = (PageInfo) objects.get(3);
				spots = (ArrayList<Spot>) objects.get(4);
				citiesArr = (List<ArrayList<City>>) objects.get(5);
				adCards = (ArrayList<Card>) objects.get(6);

				// 保证只有第一次刷新初始化
				if (Constants.isFinNOTLmore) {
					cards = new ArrayList<Card>();
					cards = tempcards;
					guidesList = new ArrayList<ArrayList<Guide>>();
					guidesList = tempguidesList;
					LogUtil.i(TAG, "handle|NET_CARDLIST|cards|" + cards);
					if (Constants.isPullRefresh)
						CommonUtils.showToast(context, "已获取最新数据！");
					activityGroupHandler.sendEmptyMessage(Constants.MSG_MAINGROUP_INIT_PEERS);
				} else {
					cards.addAll(tempcards);
					guidesList.addAll(tempguidesList);
					int temp = Constants.pageNo;
					temp++;
					Constants.pageNo = temp;
				}

				// hasNext changes only for values 0 and 1; any other value keeps the previous
				// setting.
				if (pageInfo.getHasNext() == 1)
					Constants.hasNext = 1;
				if (pageInfo.getHasNext() == 0)
					Constants.hasNext = 0;

				mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTLISTADAPTER);
				mylist.setPullLoadEnable(true);
			} else {
				// A null result shows a no-more-content toast when the network is up and a
				// check-network toast when it is not.
				if (CommonUtils.hasNetwork(context))
					CommonUtils.showToast(context, "更多精彩内容敬请期待！");
				else
					CommonUtils.showToast(context, "请检查网络！");
			}
			// Both flags are reset on success and failure alike, so a failed load-more can be
			// tried again.
			Constants.isPullRefresh = false;
			Constants.canLordMore = true;
			break;

		default:
			break;
		}
	}

	private List<ArrayList<Guide>> tempguidesList;

	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private DisplayImageOptions options4;

	private ImageLoadingListener animateFirstListener2;
	private ImageLoadingListener animateFirstListener3;
	private ImageLoadingListener animateFirstListener4;

	List<ArrayList<City>> citiesArr;

	public class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {
		/**
		 * URIs this listener has already shown. An image fades in over 500 ms only the first time
		 * its URI finishes loading; later completions set the bitmap directly.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			int screenWidth = CommonUtils.getScreenSize()[0];
			setBitmap2(imageView, screenWidth);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				int screenWidth = CommonUtils.getScreenSize()[0];
				setBitmap2(imageView, screenWidth, loadedImage);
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
	 * Same behaviour as AnimateFirstDisplayListener2, but it sizes the view through setBitmap3.
	 */
	public class AnimateFirstDisplayListener3 extends SimpleImageLoadingListener {
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			int screenWidth = CommonUtils.getScreenSize()[0];
			setBitmap3(imageView, screenWidth);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				int screenWidth = CommonUtils.getScreenSize()[0];
				setBitmap3(imageView, screenWidth, loadedImage);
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
	 * Same behaviour as AnimateFirstDisplayListener2, but it sizes the view through setBitmap4.
	 */
	public class AnimateFirstDisplayListener4 extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			int screenWidth = CommonUtils.getScreenSize()[0];
			setBitmap4(imageView, screenWidth);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				int screenWidth = CommonUtils.getScreenSize()[0];
				setBitmap4(imageView, screenWidth, loadedImage);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}
}
