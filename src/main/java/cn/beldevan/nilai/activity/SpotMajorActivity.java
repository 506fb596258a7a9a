/*
 * Shows one travel spot: a pager of subjects from the spot-detail request sits on top, then a tab
 * strip that chooses between a paged list of local guides and one of guide services, plus a pinned
 * copy of that strip that appears once the in-list strip scrolls to the top. Network results
 * arrive in handle, which stores them in the shared lists and posts messages to the handler. The
 * handler also receives item clicks from the adapters and playback state from AudioService, and it
 * is where headers are attached and adapters refreshed. The spot-detail response triggers the
 * first list request, and each non-null list response advances the static page counter that the
 * next request reads. Filter screens return query terms through onActivityResult, which rebuilds
 * urlPara and restarts paging from page one.
 */
package cn.beldevan.nilai.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.SpotMajorAdapter;
import cn.beldevan.nilai.adapter.SubjectPagerAdapter;
import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.GuideDetail;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.model.PageInfo;
import cn.beldevan.nilai.model.QueryAge;
import cn.beldevan.nilai.model.QueryConstellation;
import cn.beldevan.nilai.model.QueryGender;
import cn.beldevan.nilai.model.QueryHasCar;
import cn.beldevan.nilai.model.QueryIndustry;
import cn.beldevan.nilai.model.QueryLabel;
import cn.beldevan.nilai.model.QueryLanguage;
import cn.beldevan.nilai.model.QueryPrice;
import cn.beldevan.nilai.model.QuerySpot;
import cn.beldevan.nilai.model.QueryType;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.model.Subject;
import cn.beldevan.nilai.service.AudioService;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.utils.TextUtils;
import cn.beldevan.nilai.view.YListView;
import cn.beldevan.nilai.wxapi.WXEntryActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SpotMajorActivity extends BaseActivity implements
		YListView.IYListViewListener
{

	public YListView mylist;
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	private RelativeLayout rl_nodata;

	View listview_header_spotmajor;
	View listview_header2_spotmajor;

	// header0
	RelativeLayout rl_spotmajor_header_pager;
	ViewPager viewpager_spotmajor_header;
	CirclePageIndicator indicator_spotmajor_header;
	LinearLayout ll_spotmajor_choice0;
	TextView tv_spotmajor_choice0;
	LinearLayout ll_spotmajor_choice1;
	TextView tv_spotmajor_choice1;
	View view_spotmajor_choice0;
	View view_spotmajor_choice1;

	// bar
	View bar_spotmajor;
	LinearLayout ll_spotmajor_bar_choice0;
	TextView tv_spotmajor_bar_choice0;
	LinearLayout ll_spotmajor_bar_choice1;
	TextView tv_spotmajor_bar_choice1;
	Button btn_sort_spotmajor;

	// returnedList
	List<Object> returnObjs;
	/**
	 * Scratch holder reused for whichever task result handle is unpacking: the detail list, or the
	 * payload of a list page.
	 */
	List<Object> objects;

	// header0
	Spot spot;
	List<Subject> subjects;// pager

	// data
	List<Object> currentObjects;

	List<Guide> guides;// 当地人
	PageInfo pageInfo;

	List<GuideService> guideServices;// 当地服务

	// 筛选项 导游
	List<QuerySpot> querySpots = null;
	/**
	 * Filter option lists from the latest guide page, passed to SortGuideActivity; the service
	 * lists below go to SortGuideServiceActivity.
	 */
	List<QueryGender> queryGenders = null;
	List<QueryHasCar> queryHasCars = null;
	List<QueryAge> queryAges = null;
	List<QueryLabel> queryLabels = null;
	List<QueryConstellation> queryConstellations = null;
	List<QueryIndustry> queryIndustries = null;
	List<QueryLanguage> queryLanguages = null;

	// 筛选项 服务
	List<QuerySpot> queryServiceSpots = null;
	List<QueryPrice> queryPrices = null;
	List<QueryType> queryTypes = null;

	// 旅行目的地SPOT筛选 项
	String gender = "";
	/**
	 * Filter values returned by the sort screens in onActivityResult and turned into query terms
	 * of urlPara.
	 */
	String hasCar = "";
	String age = "";
	String label = "";
	String constellation = "";
	String industry = "";

	// 服务SPOT筛选 项
	String type = "";
	String minPrice = "";
	String maxPrice = "";

	/**
	 * Query suffix appended to every list request; each term starts with '&', e.g.
	 * "&spotId=7&gender=1".
	 */
	String urlPara = "";
	int pageSize = 10;
	String spotId = "";
	String name = "";
	int pos = 0;
	/**
	 * These four are static, so the tab (0 guides, 1 services), the page number and the header
	 * state are shared by all instances and outlive any one of them; refreshDefault resets them.
	 */
	public static int viewType = 0;
	boolean isSort = false;
	public static int pageNo_SpotMajor = 1;
	public static int hasNext = 1;
	public static boolean isRemoved = false;

	SubjectPagerAdapter subjectPagerAdapter;
	SpotMajorAdapter spotMajorAdapter;

	String title;

	static String TAG = "SpotMajorActivity";
	static String TAGSCROLL = TAG + "Scroll";

	/**
	 * Created with the no-argument constructor while the activity is constructed, so messages run
	 * on the main thread; adapters and AudioService post to it and handle posts refresh requests
	 * to it, so view and adapter updates go through here.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// On the first run it adds the pager header and then the tab-strip header, in that
				// order, and binds the pager; afterwards it only swaps the subject data. onRefresh
				// relies on the tab strip being the last header.
				case Constants.MSG_REFRESH_SPOTMAJORADAPTER:// refresh header pager and list
				{
					if (subjectPagerAdapter == null)
					{
						mylist.addHeaderView(listview_header_spotmajor);
						mylist.addHeaderView(listview_header2_spotmajor);
						subjectPagerAdapter = new SubjectPagerAdapter(context,
								handler, subjects, loader);
						viewpager_spotmajor_header
								.setAdapter(subjectPagerAdapter);
						indicator_spotmajor_header
								.setViewPager(viewpager_spotmajor_header);
					}
					else
					{
						subjectPagerAdapter.setData(subjects);
						subjectPagerAdapter.notifyDataSetChanged();
					}
					// Pull-to-load stays off while the list is empty, e.g. before the first page
					// or after an empty filter result.
					if (currentObjects != null && currentObjects.size() > 0)
					{
						mylist.setPullLoadEnable(true);
					}
					else
					{
						mylist.setPullLoadEnable(false);
					}
					// Passes -1 and 0 in the same slots that the media-state case fills from
					// msg.arg1 (playing) and msg.arg2 (loading).
					if (spotMajorAdapter == null)
					{
						spotMajorAdapter = new SpotMajorAdapter(context,
								handler, currentObjects, viewType, loader, -1,
								0);
						mylist.setAdapter(spotMajorAdapter);
						onLoad();
					}
					else
					{
						spotMajorAdapter.setData(currentObjects, viewType, -1,
								0);
						spotMajorAdapter.notifyDataSetChanged();
						onLoad();
					}
				}
				break;
				// Updates only the subject pager data; unlike the full refresh it adds no headers
				// and leaves the list adapter untouched.
				case Constants.MSG_REFRESH_SPOTMAJOR_HEADER:// refresh header pager only
				{
					if (subjectPagerAdapter == null)
					{
						subjectPagerAdapter = new SubjectPagerAdapter(context,
								handler, subjects, loader);
						onLoad();
					}
					else
					{
						subjectPagerAdapter.setData(subjects);
						subjectPagerAdapter.notifyDataSetChanged();
						onLoad();
					}
				}
				break;
				// Sent by AudioService once this handler is registered with
				// AudioService.setHandler; arg1 and arg2 carry the playing and loading values
				// handed to the adapter. Only the guide tab reacts.
				case Constants.MSG_REFRESH_SPOTMAJOR_MEDIASTATE:// audio state of the guide list changed
				{
					if (viewType == 0)
					{
						if (currentObjects != null && currentObjects.size() > 0)
						{
							// Increments the temp count of the last guide and puts it back at the
							// same end position, so list size and order stay unchanged. The cast
							// holds on the guide tab because tab switches clear the list and
							// service pages are dropped there.
							Guide Guide = (Guide) currentObjects
									.get(currentObjects.size() - 1);
							int i = Guide.getTempCount() + 1;
							Guide.setTempCount(i);
							currentObjects.remove(currentObjects.size() - 1);
							currentObjects.add(Guide);
						}
						if (spotMajorAdapter != null)
						{
							int isPlaying = msg.arg1;
							int isLoading = msg.arg2;
							spotMajorAdapter.setData(currentObjects, viewType,
									isPlaying, isLoading);
							spotMajorAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
				// arg1 from the adapter is used directly as an index into currentObjects; the
				// viewType check guards the cast to Guide.
				case Constants.MSG_GUIDELIST_2_PERSONAL:// guide list item -> personal page
				{
					pos = msg.arg1;
					LogUtil.i(TAG, "|MSG_GUIDELIST_2_PERSONAL|pos|" + pos);
					if (viewType == 0)
					{
						if (currentObjects != null && currentObjects.size() > 0)
						{
							Guide Guide = (Guide) currentObjects.get(pos);
							intent = new Intent(context, PersonalActivity.class);
							intent.putExtra("userId", Guide.getGuideId());
							startActivityForResult(intent, 101);
							CommonUtils.runActivityAnim((Activity) context,
									false);
						}
					}
				}
				break;
				case Constants.MSG_GUIDESERVICE_2_PERSONAL:// guide service item -> personal page
				{
					pos = msg.arg1;
					LogUtil.i(TAG, "|MSG_GUIDESERVICE_2_PERSONAL|pos|" + pos);
					if (viewType == 1)
					{
						if (currentObjects != null && currentObjects.size() > 0)
						{
							GuideService guideService = (GuideService) currentObjects
									.get(pos);
							intent = new Intent(context, PersonalActivity.class);
							intent.putExtra("userId",
									guideService.getGuideId());
							startActivityForResult(intent, 101);
							CommonUtils.runActivityAnim((Activity) context,
									false);
						}
					}
				}
				break;
				case Constants.MSG_GUIDESERVICE_2_GUIDESERVICEDETAIL:// guide service item -> service detail page
				{
					pos = msg.arg1;
					LogUtil.i(TAG, "|MSG_GUIDESERVICE_2_GUIDESERVICEDETAIL|pos|"
							+ pos);
					if (viewType == 1)
					{
						if (currentObjects != null && currentObjects.size() > 0)
						{
							GuideService guideService = (GuideService) currentObjects
									.get(pos);
							// Opens the service's web page in WXEntryActivity with the service URL
							// and its area as page title, and packs a GuideDetail built from the
							// service's guide fields as a serializable extra next to the guide id.
							GuideDetail guideDetail = new GuideDetail();
							guideDetail.setGuideId(guideService.getGuideId());
							guideDetail.setName(guideService.getGuideName());
							guideDetail.setLogo(guideService.getGuideLogo());
							intent = new Intent(context, WXEntryActivity.class);
							intent.putExtra("webjs_url",
									guideService.getUrl());
							intent.putExtra("webjs_title",
									guideService.getArea());
							Bundle bundle = new Bundle();
							bundle.putSerializable("guideDetail", guideDetail);
							intent.putExtras(bundle);
							intent.putExtra("guideId",
									guideService.getGuideId());
							startActivity(intent);
							CommonUtils.runActivityAnim((Activity) context,
									false);
						}
					}
				}
				break;
				// arg1 indexes subjects; the subject's id and title go to goToWebviewJs.
				case Constants.MSG_SPOTMAJOR_ITEM_SUBJECTCLICK:// pager subject -> web page
				{
					pos = msg.arg1;
					if (subjects != null && subjects.size() > 0)
					{
						Subject subject = subjects.get(pos);
						goToWebviewJs(subject.getId(), subject.getTitle());
					}
				}
				break;
				// Constants.notdelayAudioControl works as a one-second gate: a click that finds it
				// true clears it and starts playback, and every click, accepted or not, posts a
				// runnable that sets it back to true 1000 ms later. With clicks at 0 ms and 500
				// ms, the first plays, the second is ignored, and the gate reopens at 1000 ms.
				case Constants.MSG_SPOTMAJOR_ITEM_AUDIOCLICK:// audio button of a guide item clicked
				{
					LogUtil.i(TAG, "MSG_SPOTMAJOR_ITEM_AUDIOCLICK|");
					if (Constants.notdelayAudioControl)
					{
						Constants.notdelayAudioControl = false;
						pos = msg.arg1;
						// Unlike the other click cases there is no viewType or empty check here,
						// so the row at arg1 must exist and be a Guide.
						Guide guide = (Guide) currentObjects.get(pos);
						String audioId = getAudioId(guide.getAudio());
						Audio audioToPlay = new Audio();
						audioToPlay.setUrl(guide.getAudio());
						audioToPlay.setAudioId(audioId);
						// Registers this handler so AudioService reports playback changes as
						// MSG_REFRESH_SPOTMAJOR_MEDIASTATE; the audio itself is handed over in
						// myApplication.audiotoplay, as the intent carries no extras.
						AudioService.setHandler(handler, Constants.MSG_REFRESH_SPOTMAJOR_MEDIASTATE);
						intent = new Intent(context, AudioService.class);
						myApplication.audiotoplay = audioToPlay;
						startService(intent);
					}
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							Constants.notdelayAudioControl = true;
						}
					}, 1000);
				}
					break;
			}
		}
	};

	/**
	 * Resets the static paging and tab state so a new instance starts on the guide tab at page one
	 * with the audio gate open, then builds the image loader options.
	 */
	@Override
	protected void refreshDefault()
	{
		pageNo_SpotMajor = 1;
		hasNext = 1;
		Constants.notdelayAudioControl = true;
		isRemoved = false;
		viewType = 0;
		// 图片初始化
		loader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Shows bg_loading2 while loading, caches in memory and on disc, clears the view before
		// each load and decodes as RGB_565, which takes 2 bytes per pixel instead of 4 for
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading2).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout()
	{
		setContentView(R.layout.activity_spotmajor);
		// Fills tv_spotmajor_nodata and rl_spotmajor_nodata through the generated injector; it
		// must follow setContentView because the injector looks the views up in the content view.
		ButterKnife.inject(this);
		// Headers are inflated without a parent; they join the view tree only when the full
		// refresh message adds them to the list.
		listview_header_spotmajor = inflater.inflate(
				R.layout.listview_header_spotmajor, null, false);
		listview_header2_spotmajor = inflater.inflate(
				R.layout.listview_header2_spotmajor, null, false);
	}

	@Override
	protected void findViewById()
	{
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		mylist = (YListView) findViewById(R.id.mylist);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

		// Header children are looked up on the header layouts themselves, which works whether or
		// not the headers have been added to the list yet.
		rl_spotmajor_header_pager = (RelativeLayout) listview_header_spotmajor
				.findViewById(R.id.rl_spotmajor_header_pager);
		viewpager_spotmajor_header = (ViewPager) listview_header_spotmajor
				.findViewById(R.id.viewpager_spotmajor_header);
		indicator_spotmajor_header = (CirclePageIndicator) listview_header_spotmajor
				.findViewById(R.id.indicator_spotmajor_header);
		ll_spotmajor_choice0 = (LinearLayout) listview_header2_spotmajor
				.findViewById(R.id.ll_spotmajor_choice0);
		tv_spotmajor_choice0 = (TextView) listview_header2_spotmajor
				.findViewById(R.id.tv_spotmajor_choice0);
		ll_spotmajor_choice1 = (LinearLayout) listview_header2_spotmajor
				.findViewById(R.id.ll_spotmajor_choice1);
		tv_spotmajor_choice1 = (TextView) listview_header2_spotmajor
				.findViewById(R.id.tv_spotmajor_choice1);
		// The pinned tab bar lives in the activity layout, outside the list, and mirrors the
		// in-list tab strip.
		bar_spotmajor = findViewById(R.id.bar_spotmajor);
		ll_spotmajor_bar_choice0 = (LinearLayout) findViewById(R.id.ll_spotmajor_bar_choice0);
		tv_spotmajor_bar_choice0 = (TextView) findViewById(R.id.tv_spotmajor_bar_choice0);
		ll_spotmajor_bar_choice1 = (LinearLayout) findViewById(R.id.ll_spotmajor_bar_choice1);
		tv_spotmajor_bar_choice1 = (TextView) findViewById(R.id.tv_spotmajor_bar_choice1);
		btn_sort_spotmajor = (Button) findViewById(R.id.btn_sort_spotmajor);
	}

	/**
	 * Routes clicks on the back area, the filter text, both tab strips and the sort button to
	 * onClick, and pull gestures to onRefresh and onLoadMore.
	 */
	@Override
	protected void setListener()
	{
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);

		mylist.setPullLoadEnable(true);
		mylist.setPullRefreshEnable(true);
		mylist.setYListViewListener(this);

		ll_spotmajor_choice0.setOnClickListener(this);
		ll_spotmajor_choice1.setOnClickListener(this);

		ll_spotmajor_bar_choice0.setOnClickListener(this);
		ll_spotmajor_bar_choice1.setOnClickListener(this);
		btn_sort_spotmajor.setOnClickListener(this);
	}

	/**
	 * Reads spotId and name from the launching intent and, only when a network is available,
	 * requests the spot detail; the answer reaches handle as NET_SPOTMAJOR, which then requests
	 * the first list page. With no network nothing is requested and the list stays empty.
	 */
	@Override
	protected void getData()
	{
		intent = getIntent();
		spotId = intent.getStringExtra("spotId");
		name = intent.getStringExtra("name");
		if (CommonUtils.hasNetwork(context))
		{
			SparseArray<Request> reqs;
			reqs = new SparseArray<Request>();
			req = new Request();
			req.paramers = "";
			req.host = "http://api.localguide.example/rest";
			req.path = "/spot/detail?spotId=" + spotId;
			reqs.put(0, req);
			getDataFromTask(context, Constants.NET_SPOTMAJOR, reqs, objects, true,
					true, false);
		}
	}

	@Override
	protected void process()
	{
		tv_sub_title1.setText(name);
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setText("筛选");
		tv_sub_next.setVisibility(View.GONE);
		// Every list starts as an empty ArrayList rather than null, so later addAll, size checks
		// and Serializable extras work before any response arrives.
		returnObjs = new ArrayList<Object>();
		objects = new ArrayList<Object>();
		pageInfo = new PageInfo();
		spot = new Spot();
		subjects = new ArrayList<Subject>();
		currentObjects = new ArrayList<Object>();
		guides = new ArrayList<Guide>();
		guideServices = new ArrayList<GuideService>();
		querySpots = new ArrayList<QuerySpot>();
		queryGenders = new ArrayList<QueryGender>();
		queryHasCars = new ArrayList<QueryHasCar>();
		queryAges = new ArrayList<QueryAge>();
		queryLabels = new ArrayList<QueryLabel>();
		queryConstellations = new ArrayList<QueryConstellation>();
		queryIndustries = new ArrayList<QueryIndustry>();
		queryLanguages = new ArrayList<QueryLanguage>();
		queryServiceSpots = new ArrayList<QuerySpot>();
		queryPrices = new ArrayList<QueryPrice>();
		queryTypes = new ArrayList<QueryType>();
		// Posts the first full refresh so the headers and an empty adapter are attached before any
		// data comes in.
		handler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTMAJORADAPTER);
		mylist.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Used only to log the scroll direction.
			private int lastVisibleItemPosition = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				LogUtil.i(TAGSCROLL, "onScrollStateChanged|scrollState|"
						+ scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				LogUtil.i(TAGSCROLL, "onScroll" + "|firstVisibleItem|"
						+ firstVisibleItem + "|visibleItemCount|"
						+ visibleItemCount + "|totalItemCount|"
						+ totalItemCount);
				// The pinned bar shows once the first visible row reaches the last header, the
				// in-list tab strip, so one of the two strips stays on screen. With 3 headers it
				// shows from firstVisibleItem 2 on; after a filter removes the pager header the
				// threshold drops by one.
				int headerViewsCount = mylist.getHeaderViewsCount();
				if (firstVisibleItem >= headerViewsCount - 1)
				{
					bar_spotmajor.setVisibility(View.VISIBLE);
					LogUtil.i(TAGSCROLL, "onScroll|firstVisibleItem|>= 2");
				}
				else
				{
					bar_spotmajor.setVisibility(View.GONE);
					LogUtil.i(TAGSCROLL, "onScroll|firstVisibleItem|< 2");
				}

				// This branch only logs.
				if (rl_spotmajor_nodata.getVisibility() == View.VISIBLE)
				{
					LogUtil.i(TAGSCROLL, "onScroll|rl_spotmajor_nodata|VISIBLE");
					if (headerViewsCount == 3)
					{
						LogUtil.i(TAGSCROLL, "onScroll|rl_spotmajor_nodata|"
								+ "bg_spotmajor_nodata3");
					}
					if (headerViewsCount == 2)
					{
						LogUtil.i(TAGSCROLL, "onScroll|rl_spotmajor_nodata|"
								+ "bg_spotmajor_nodata2");
					}
				}
				LogUtil.i(TAGSCROLL, "onScroll|headerViewsCount|"
						+ headerViewsCount);
				if (firstVisibleItem > lastVisibleItemPosition)
				{
					LogUtil.i(TAGSCROLL, "onScroll|top|上滑");
				}
				else if (firstVisibleItem < lastVisibleItemPosition)
				{
					LogUtil.i(TAGSCROLL, "onScroll|top|下滑");
				}
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}

	/**
	 * Requests one page for the given tab: 0 the guide list, 1 the service list, any other value
	 * nothing, and nothing without a network. The page number is the static pageNo_SpotMajor,
	 * which handle advances after each non-null page. Example: page 2 with urlPara "&spotId=7" on
	 * tab 0 gives /guide/list?pageNo=2&pageSize=10&version=3&spotId=7.
	 */
	public void getDataByType(int viewtype, String urlPara, boolean isSort,
			boolean show)
	{
		if (CommonUtils.hasNetwork(context))
		{
			if (viewtype == 0)
			{
				SparseArray<Request> reqs;
				reqs = new SparseArray<Request>();
				req = new Request();
				req.paramers = "";
				req.host = "http://api.localguide.example/rest";
				req.path = "/guide/list?pageNo=" + pageNo_SpotMajor
						+ "&pageSize=" + pageSize + "&version=3" + urlPara;
				reqs.put(0, req);
				// The tag routes the response to the guide branch of handle, which reads a Boolean
				// sort flag back from the first element of the result.
				getDataFromTask(context, Constants.NET_SPOTMAJOR_GUIDE, reqs,
						isSort, show, true, false);
			}
			if (viewtype == 1)
			{
				SparseArray<Request> reqs;
				reqs = new SparseArray<Request>();
				req = new Request();
				req.paramers = "";
				req.host = "http://api.localguide.example/rest";
				req.path = "/service/list?pageNo="
						+ pageNo_SpotMajor + "&pageSize=" + pageSize
						+ "&version=3" + urlPara;
				reqs.put(0, req);
				getDataFromTask(context, Constants.NET_SPOTMAJOR_GUIDESERVICE,
						reqs, isSort, show, true, false);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.rl_sub_menu:
				finishAnim();
				break;
			// Opens the category screen with request code 150; process hides tv_sub_next.
			case R.id.tv_sub_next:
				intent = new Intent(context,
						CityServiceCategoryActivity.class);
				startActivityForResult(intent, 150);
				CommonUtils.runActivityAnim((Activity) context, false);
				break;
			// Hands the current spot and the filter options from the last list response to the
			// filter screen for the active tab. onActivityResult switches on the result codes 201
			// and 202, not on these request codes.
			case R.id.btn_sort_spotmajor:
				if (viewType == 0)
				{
					intent = new Intent(context, SortGuideActivity.class);
					intent.putExtra("spot", spot);
					LogUtil.i(TAG, "|btn_sort_spotmajor|spot|" + spot);
					// The casts hold because these fields are ArrayLists, created in process or
					// cast from results in handle.
					intent.putExtra("querySpots", (Serializable) querySpots);
					intent.putExtra("queryGenders", (Serializable) queryGenders);
					intent.putExtra("queryHasCars", (Serializable) queryHasCars);
					intent.putExtra("queryAges", (Serializable) queryAges);
					intent.putExtra("queryLabels", (Serializable) queryLabels);
					intent.putExtra("queryConstellations",
							(Serializable) queryConstellations);
					intent.putExtra("queryIndustries",
							(Serializable) queryIndustries);
					intent.putExtra("queryLanguages",
							(Serializable) queryLanguages);
					startActivityForResult(intent, 101);
					CommonUtils.runActivityAnim((Activity) context, false);
				}
				if (viewType == 1)
				{
					intent = new Intent(context, SortGuideServiceActivity.class);
					intent.putExtra("spot", spot);
					intent.putExtra("queryServiceSpots",
							(Serializable) queryServiceSpots);
					intent.putExtra("queryPrices", (Serializable) queryPrices);
					intent.putExtra("queryTypes", (Serializable) queryTypes);
					startActivityForResult(intent, 102);
					CommonUtils.runActivityAnim((Activity) context, false);
				}
				break;
			// Switching to the guide tab: scroll so the tab strip is the top row, restart at page
			// one with an empty row list, drop the other tab's data and fetch the first page.
			case R.id.ll_spotmajor_choice0:
			case R.id.ll_spotmajor_bar_choice0:
			{
				// getHeaderViewsCount() - 1 is the index of the last header, the tab strip; e.g. 2
				// when three headers are present.
				int headerViewsCount = mylist.getHeaderViewsCount();
				if (headerViewsCount >= 1)
				{
					mylist.setSelection(headerViewsCount - 1);
				}
				else
				{
					mylist.setSelection(0);
				}
				hasNext = 1;
				viewType = 0;
				btn_sort_spotmajor.setText("");
				updateTabContent(viewType);
				updateBarTabContent(viewType);
				pageNo_SpotMajor = 1;
				currentObjects = new ArrayList<Object>();
				guideServices = new ArrayList<GuideService>();
				// Filter terms chosen earlier are dropped; only the spot id is sent.
				urlPara = "&spotId=" + spotId;
				getDataByType(viewType, urlPara, false, true);
			}
				break;
			// Same steps for the service tab with viewType 1, clearing the guides instead.
			case R.id.ll_spotmajor_choice1:
			case R.id.ll_spotmajor_bar_choice1:
			{
				int headerViewsCount2 = mylist.getHeaderViewsCount();
				if (headerViewsCount2 >= 1)
				{
					mylist.setSelection(headerViewsCount2 - 1);
				}
				else
				{
					mylist.setSelection(0);
				}
				hasNext = 1;
				viewType = 1;
				btn_sort_spotmajor.setText("");
				updateTabContent(viewType);
				updateBarTabContent(viewType);
				pageNo_SpotMajor = 1;
				currentObjects = new ArrayList<Object>();
				guides = new ArrayList<Guide>();
				urlPara = "&spotId=" + spotId;
				getDataByType(viewType, urlPara, false, true);
			}
				break;
		}
	}

	/**
	 * Marks the chosen in-list tab blue on the selected background and the other grey; values
	 * other than 0 and 1 change nothing.
	 */
	void updateTabContent(int choice)
	{
		switch (choice)
		{
			case 0:
				tv_spotmajor_choice0.setTextColor(getResources().getColor(
						R.color.txt_spotmajor_blue));
				tv_spotmajor_choice1.setTextColor(getResources().getColor(
						R.color.txt_spotmajor_grey));
				ll_spotmajor_choice0
						.setBackgroundResource(R.drawable.bg_spotmajor_choice_selected);
				ll_spotmajor_choice1
						.setBackgroundResource(R.drawable.bg_spotmajor_choice_normal);
				break;
			case 1:
				tv_spotmajor_choice1.setTextColor(getResources().getColor(
						R.color.txt_spotmajor_blue));
				tv_spotmajor_choice0.setTextColor(getResources().getColor(
						R.color.txt_spotmajor_grey));
				ll_spotmajor_choice1
						.setBackgroundResource(R.drawable.bg_spotmajor_choice_selected);
				ll_spotmajor_choice0
						.setBackgroundResource(R.drawable.bg_spotmajor_choice_normal);
				break;

			default:
				break;
		}
	}

	/**
	 * Applies the same styling to the pinned bar; callers update both so the two strips agree.
	 */
	void updateBarTabContent(int choice)
	{
		switch (choice)
		{
			case 0:
				tv_spotmajor_bar_choice0.setTextColor(getResources().getColor(
						R.color.txt_spotmajor_blue));
				tv_spotmajor_bar_choice1.setTextColor(getResources().getColor(
						R.color.txt_spotmajor_grey));
				ll_spotmajor_bar_choice0
						.setBackgroundResource(R.drawable.bg_spotmajor_choice_selected);
				ll_spotmajor_bar_choice1
						.setBackgroundResource(R.drawable.bg_spotmajor_choice_normal);
				break;
			case 1:
				tv_spotmajor_bar_choice1.setTextColor(getResources().getColor(
						R.color.txt_spotmajor_blue));
				tv_spotmajor_bar_choice0.setTextColor(getResources().getColor(
						R.color.txt_spotmajor_grey));
				ll_spotmajor_bar_choice1
						.setBackgroundResource(R.drawable.bg_spotmajor_choice_selected);
				ll_spotmajor_bar_choice0
						.setBackgroundResource(R.drawable.bg_spotmajor_choice_normal);
				break;

			default:
				break;
		}
	}

	/**
	 * Pull-down does not reload data; it only restores the pager header after a filter removed it,
	 * then stops the indicator.
	 */
	@Override
	public void onRefresh()
	{
		if (isRemoved)
		{
			isRemoved = false;
			// addHeaderView appends, so the tab strip is removed and re-added after the pager to
			// keep the pager above it.
			mylist.removeHeaderView(listview_header2_spotmajor);
			mylist.addHeaderView(listview_header_spotmajor);
			mylist.addHeaderView(listview_header2_spotmajor);
		}
		onLoad();
	}

	@Override
	public void onLoadMore()
	{
		// Reads Constants.hasNext, which handle copies from the last PageInfo: 1 fetches the next
		// page without a progress display, 0 shows the end-of-list toast for the active tab. Any
		// other value does neither and leaves the footer to the timeout below.
		if (Constants.hasNext == 1)
		{
			getDataByType(viewType, urlPara, false, false);
		}
		if (Constants.hasNext == 0)
		{
			if (viewType == 0)
			{
				CommonUtils.showToast(context, "更多当地人敬请期待！");
			}
			if (viewType == 1)
			{
				CommonUtils.showToast(context, "更多当地服务敬请期待！");
			}
			onLoad();
		}
		// Stops the footer after five seconds even if no response arrives; a response already
		// stops it through the refresh message, so this matters only when none comes.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				onLoad();
			}
		}, 5000); // 5秒后停掉FooterView
	}

	/**
	 * xlistview上拉加载，下拉刷新
	 */
	private void onLoad()
	{
		// Ends both the pull-down and pull-up animations and stamps the current time as the
		// refresh time.
		mylist.stopRefresh();
		mylist.stopLoadMore();
		String refreshTime = PreferencesUtil.getStandardDate();
		mylist.setRefreshTime(refreshTime);
	}

	/**
	 * Sizes the view to a square whose side is the screen height minus a 0 dp margin and crops the
	 * image to fill it. The view's parent must be a RelativeLayout, or the LayoutParams cast
	 * throws ClassCastException.
	 */
	public void setBitmap(ImageView viewToAnimate, int width)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewToAnimate
				.getLayoutParams();
		int[] screen = CommonUtils.getScreenSize();
		int screenW, screenH, photoW, photoH;
		screenW = screen[0] - CommonUtils.dip2px(context, 0);
		photoH = screenH = screen[1] - CommonUtils.dip2px(context, 0);
		photoW = screenW;
		viewToAnimate.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoH;
		viewToAnimate.setLayoutParams(params);
	}

	/**
	 * Applies the same square, screen-height sizing as the two-argument overload.
	 */
	public void setBitmap(ImageView viewToAnimate, int width, Bitmap loadedImage)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewToAnimate
				.getLayoutParams();

		int[] screen = CommonUtils.getScreenSize();

		int screenW, screenH, photoW, photoH;
		screenW = screen[0] - CommonUtils.dip2px(context, 0);
		photoH = screenH = screen[1] - CommonUtils.dip2px(context, 0);
		photoW = screenW;

		viewToAnimate.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoH;
		viewToAnimate.setLayoutParams(params);
	}

	/**
	 * Both are built in refreshDefault; the listener is the inner AnimateFirstDisplayListener.
	 */
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	/**
	 * Takes the last path segment of the URL without its extension: "a/b/123.mp3" gives "123". A
	 * null URL gives an empty string, and with no '/' the whole string is the segment. The segment
	 * must contain a '.', since lastIndexOf then returns -1 and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getAudioId(String Urlstring)
	{
		String audioId = "";
		if (Urlstring != null)
		{
			int index = Urlstring.lastIndexOf("/");
			String audioUrlPath = Urlstring.substring(index + 1);
			int index2 = audioUrlPath.lastIndexOf(".");
			audioId = audioUrlPath.substring(0, index2);
		}
		return audioId;
	}

	/**
	 * Stops playback whenever the activity leaves the foreground and raises the shared
	 * Constants.isCancelAsyncTask flag, which onDestroy lowers again.
	 */
	@Override
	protected void onPause()
	{
		AudioService.setHandler(handler, Constants.MSG_REFRESH_SPOTMAJOR_MEDIASTATE);
		intent = new Intent(context, AudioService.class);
		stopService(intent);
		Constants.isCancelAsyncTask = true;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Besides stopping the service, clears the shared audio state: the audio id becomes "-1" and
	 * the pending audio to play is dropped.
	 */
	@Override
	protected void onDestroy()
	{
		Constants.isCancelAsyncTask = false;
		Constants.audioId = "-1";
		intent = new Intent(context, AudioService.class);
		stopService(intent);
		myApplication.audiotoplay = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode" + requestCode
				+ "resultCode" + resultCode + "data" + data);
		// Switches on the result code, not the request code: 201 comes with guide filters and 202
		// with service filters. Other codes and a null data intent change nothing.
		switch (resultCode)
		{
			case 201:// guide filter result
			{
				if (data != null)
				{
					Bundle b;
					b = data.getExtras();
					ArrayList<QuerySpot> querySpots = (java.util.ArrayList<QuerySpot>) b
							.getSerializable("querySpots");
					LogUtil.i(TAG, "onActivityResult querySpots|" + querySpots);
					spotId = b.getString("spotId");
					gender = b.getString("gender");
					hasCar = b.getString("hasCar");
					age = b.getString("age");
					label = b.getString("label");
					constellation = b.getString("constellation");
					industry = b.getString("industry");
					LogUtil.i(TAG, "onActivityResult201" + " b" + b + "spotId"
							+ spotId + "gender" + gender + "hasCar" + hasCar
							+ "age" + age + "label" + label + "constellation"
							+ constellation + "industry" + industry);
					// urlPara restarts only when spotId is non-empty; otherwise the terms below
					// are appended after the previous string. Example: spotId "7", gender "1" and
					// the rest empty give "&spotId=7&gender=1".
					if (!TextUtils.isEmpty(spotId))
					{
						urlPara = "&spotId=" + spotId;
					}
					if (!TextUtils.isEmpty(gender))
					{
						urlPara += "&gender=" + gender;
					}
					if (!TextUtils.isEmpty(hasCar))
					{
						urlPara += "&hasCar=" + hasCar;
					}
					if (!TextUtils.isEmpty(age))
					{
						urlPara += "&age=" + age;
					}
					if (!TextUtils.isEmpty(label))
					{
						urlPara += "&label=" + label;
					}
					if (!TextUtils.isEmpty(constellation))
					{
						urlPara += "&constellation=" + constellation;
					}
					if (!TextUtils.isEmpty(industry))
					{
						urlPara += "&industry=" + industry;
					}
					// A filter result starts paging over at page one with an empty row list.
					pageNo_SpotMajor = 1;
					hasNext = 1;
					currentObjects = new ArrayList<Object>();
					guides = new ArrayList<Guide>();
					// The pager header is dropped so the filtered list sits right under the tab
					// strip; isRemoved tells onRefresh to restore it.
					mylist.removeHeaderView(listview_header_spotmajor);
					isRemoved = true;
					// The header count is read after the removal, so the selection lands on the
					// tab strip, now the last header.
					int headerViewsCount = mylist.getHeaderViewsCount();
					if (headerViewsCount >= 1)
					{
						mylist.setSelection(headerViewsCount - 1);
					}
					else
					{
						mylist.setSelection(0);
					}
					LogUtil.i(TAGSCROLL, "onActivityResult|mylist.|"
							+ mylist.getSelectedItem());
					// Passes isSort true, so an empty result skips the network-check toast in
					// handle and only shows the in-list no-data message. The request uses the
					// current viewType, not a fixed tab.
					getDataByType(viewType, urlPara, true, true);
					LogUtil.i(TAG, "onActivityResult urlPara" + urlPara);
				}
			}
			break;
			// Same flow as 201 with the service terms type, minPrice and maxPrice; the service
			// list is cleared instead of the guides.
			case 202:// guide service filter result
			{
				if (data != null)
				{
					Bundle b;
					b = data.getExtras();
					spotId = b.getString("spotId");
					type = b.getString("type");
					minPrice = b.getString("minPrice");
					maxPrice = b.getString("maxPrice");
					LogUtil.i(TAG, "onActivityResult202" + " b" + b + "spotId"
							+ spotId + "type" + type + "minPrice"
							+ minPrice + "maxPrice" + maxPrice);
					if (!TextUtils.isEmpty(spotId))
					{
						urlPara = "&spotId=" + spotId;
					}
					if (!TextUtils.isEmpty(type))
					{
						urlPara += "&type=" + type;
					}
					if (!TextUtils.isEmpty(minPrice))
					{
						urlPara += "&minPrice=" + minPrice;
					}
					if (!TextUtils.isEmpty(maxPrice))
					{
						urlPara += "&maxPrice=" + maxPrice;
					}
					pageNo_SpotMajor = 1;
					hasNext = 1;
					currentObjects = new ArrayList<Object>();
					guideServices = new ArrayList<GuideService>();
					mylist.removeHeaderView(listview_header_spotmajor);
					isRemoved = true;
					int headerViewsCount2 = mylist.getHeaderViewsCount();
					if (headerViewsCount2 >= 1)
					{
						mylist.setSelection(headerViewsCount2 - 1);
					}
					else
					{
						mylist.setSelection(0);
					}
					LogUtil.i(TAGSCROLL, "onActivityResult|mylist.|"
							+ mylist.getSelectedItem());
					getDataByType(viewType, urlPara, true, true);
					LogUtil.i(TAG, "onActivityResult urlPara" + urlPara);
				}
			}
			break;
		}
	}

	@Override
	public void handle(int tag, Object object)
	{
		super.handle(tag, object);
		switch (tag)
		{
			// A non-null detail result is a list holding the Spot at index 0 and its subjects at
			// index 1.
			case Constants.NET_SPOTMAJOR:// spot detail
				if (object != null)
				{
					objects = (ArrayList<Object>) object;
					spot = (Spot) objects.get(0);
					subjects = (ArrayList<Subject>) objects.get(1);
					rl_nodata.setVisibility(View.GONE);
					rl_spotmajor_header_pager.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTMAJORADAPTER);
					LogUtil.i(TAG, "object != null|objects|" + objects);
				}
				else
				{
					// 容错处理
					if (CommonUtils.hasNetwork(context))
					{
						rl_nodata.setVisibility(View.GONE);
					}
					else
					{
						rl_nodata.setVisibility(View.GONE);
					}
					// The pager header is only added by 694 below, so its empty pager is hidden.
					viewpager_spotmajor_header.setVisibility(View.GONE);
					handler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTMAJORADAPTER);
				}
				// Runs whether or not the detail arrived: the first page of the current tab is
				// requested with only the spot id as filter.
				urlPara = "&spotId=" + spotId;
				getDataByType(viewType, urlPara, false, true);
				break;
			case Constants.NET_SPOTMAJOR_GUIDE:// guide list
				// A guide page that arrives after the user switched to services is dropped, so
				// guides never enter the service list.
				if (viewType != 0)
				{
					break;
				}
				// The result is [Boolean sort flag, payload]; a null payload takes the empty
				// branch below.
				returnObjs = (ArrayList<Object>) object;
				isSort = (Boolean) (returnObjs.get(0));
				objects = (ArrayList<Object>) returnObjs.get(1);
				if (objects != null)
				{
					rl_spotmajor_nodata.setVisibility(View.GONE);
					rl_nodata.setVisibility(View.GONE);
					// Payload layout: index 0 the guides of this page, 1 to 8 the filter option
					// lists handed to the sort screen, 9 the PageInfo.
					guides = (ArrayList<Guide>) objects.get(0);
					querySpots = (ArrayList<QuerySpot>) objects.get(1);
					queryGenders = (ArrayList<QueryGender>) objects.get(2);
					queryHasCars = (ArrayList<QueryHasCar>) objects.get(3);
					queryAges = (ArrayList<QueryAge>) objects.get(4);
					queryLabels = (ArrayList<QueryLabel>) objects.get(5);
					queryConstellations = (ArrayList<QueryConstellation>) objects
							.get(6);
					queryIndustries = (ArrayList<QueryIndustry>) objects.get(7);
					queryLanguages = (ArrayList<QueryLanguage>) objects.get(8);
					pageInfo = (PageInfo) objects.get(9);
					// Rows are appended, not replaced, so load-more grows the list; the page
					// counter moves on, e.g. from 1 to 2 after the first page, ready for the next
					// request.
					currentObjects.addAll(guides);
					pageNo_SpotMajor++;
					// Only 1 and 0 are copied into Constants.hasNext; any other value keeps the
					// previous one.
					if (pageInfo.getHasNext() == 1)
					{
						Constants.hasNext = 1;
					}
					if (pageInfo.getHasNext() == 0)
					{
						Constants.hasNext = 0;
					}
					handler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTMAJORADAPTER);
					LogUtil.i(TAG, "object != null|objects|" + objects);
				}
				else
				{
					// A filtered request (isSort true) skips the network toast; either way the
					// in-list no-data message is shown and the list refreshed, and rows already in
					// currentObjects remain.
					if (!isSort)
					{
						// 容错处理
						if (!CommonUtils.hasNetwork(context))
						{
							CommonUtils.showToast(context, "请检查网络！");
						}
						rl_nodata.setVisibility(View.GONE);
					}
					rl_spotmajor_nodata.setVisibility(View.VISIBLE);
					tv_spotmajor_nodata.setText("暂时没有筛选到你需要的当地人");

					handler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTMAJORADAPTER);
				}
				break;
			// Mirror of the guide branch for the service tab; the payload holds the services at
			// index 0, the spot, price and type options at 1 to 3, and the PageInfo at 4.
			case Constants.NET_SPOTMAJOR_GUIDESERVICE:// guide service list
				if (viewType != 1)
				{
					break;
				}
				returnObjs = (ArrayList<Object>) object;
				isSort = (Boolean) (returnObjs.get(0));
				objects = (ArrayList<Object>) returnObjs.get(1);
				if (objects != null)
				{
					rl_spotmajor_nodata.setVisibility(View.GONE);
					rl_nodata.setVisibility(View.GONE);
					guideServices = (ArrayList<GuideService>) objects.get(0);
					queryServiceSpots = (ArrayList<QuerySpot>) objects.get(1);
					queryPrices = (ArrayList<QueryPrice>) objects.get(2);
					queryTypes = (ArrayList<QueryType>) objects.get(3);
					pageInfo = (PageInfo) objects.get(4);
					LogUtil.i(TAG, "NET_SPOTMAJOR_GUIDESERVICE|queryTypes|"
							+ queryTypes);
					currentObjects.addAll(guideServices);
					pageNo_SpotMajor++;
					if (pageInfo.getHasNext() == 1)
					{
						Constants.hasNext = 1;
					}
					if (pageInfo.getHasNext() == 0)
					{
						Constants.hasNext = 0;
					}
					handler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTMAJORADAPTER);
					LogUtil.i(TAG, "object != null|objects|" + objects);
				}
				else
				{
					if (!isSort)
					{
						// 容错处理
						if (!CommonUtils.hasNetwork(context))
						{
							CommonUtils.showToast(context, "请检查网络！");
						}
						rl_nodata.setVisibility(View.GONE);
					}
					rl_spotmajor_nodata.setVisibility(View.VISIBLE);
					tv_spotmajor_nodata.setText("暂时没有筛选到你需要的当地服务");

					handler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTMAJORADAPTER);
				}
				break;
		}
	}

	/**
	 * Filled by SpotMajorActivity$$ViewInjector during ButterKnife.inject in loadLayout; the
	 * scroll listener and the list branches of handle read them.
	 */
	@InjectView(R.id.tv_spotmajor_nodata)
	TextView tv_spotmajor_nodata;

	@InjectView(R.id.rl_spotmajor_nodata)
	RelativeLayout rl_spotmajor_nodata;

	/**
	 * Image-loading listener that sizes each image view when loading starts and fades an image in
	 * only the first time its URI is shown.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		/**
		 * URIs already shown once; entries are only added, never removed, so the list grows with
		 * each distinct image.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		/**
		 * The view must be an ImageView inside a RelativeLayout, as setBitmap casts its layout
		 * params.
		 */
		@Override
		public void onLoadingStarted(String imageUri, View view)
		{
			super.onLoadingStarted(imageUri, view);
			ImageView viewToAnimate = (ImageView) view;
			setBitmap(viewToAnimate, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{
			// A null bitmap leaves the view as it is.
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0],
						loadedImage);
				// A first display fades in over 500 ms and records the URI; later displays of the
				// same URI set the bitmap directly.
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				else
				{
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}
}
