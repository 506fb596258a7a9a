/*
 * Shows a one-year calendar of bookable and unbookable days with remarks, lets the user select
 * dates, toggle their status, and open a remark editor. getData asks the server for calendar
 * entries, and handle stores them as calendarDatas and remarksArr, two lists kept index-aligned so
 * entry i owns remark list i. initCalenderData and clearData then derive the unbookable and
 * remarked date lists that initCalendarPickerView feeds to the picker. Date taps and month swipes
 * rebuild curSelectedDates, curCalendarData and curRemarkInfos and post a refresh message that
 * redraws the control panel and remark list. Status edits and results from RemarkInfoActivity pass
 * through saveOrignalData, which moves the selected dates out of older entries into a newly
 * appended entry, after which everything is derived and redrawn again.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.ReViewPagerAdapter;
import cn.beldevan.nilai.adapter.RemarkInfoListAdapter;
import cn.beldevan.nilai.model.CalendarData;
import cn.beldevan.nilai.model.Data;
import cn.beldevan.nilai.model.RemarkInfo;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.ScrollViewPager;

import com.alibaba.fastjson.JSON;
import com.nilai.calendar.CalendarPickerView;
import com.viewpagerindicator.CirclePageIndicator2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 日历档期
 */
public class CalendarDataActivity extends BaseActivity {
	private static final String TAG = "CalendarDataActivity";
	private static final String TAGDATA = TAG + "Data";
	private static final String TAGTEMP = TAG + "Temp";
	
	/**
	 * Set from outside through setHandler; onClick sends MSG_REFRESH_MAINGROUP_MAINBAR to it when
	 * the guide's refresh button is tapped, so it must be assigned before that tap.
	 */
	public static Handler activityGroupHandler;
	
	public static void setHandler(Handler handler) {
		activityGroupHandler = handler;
	}
	
	@InjectView(R.id.rl_calendardata_guide)
	RelativeLayout rl_calendardata_guide;
	
	/** 获取日历数据 */
	private final static int NET_CALENDARDATA = 62;
	/** 编辑 */
	private final static int NET_CALENDAREDIT = 63;
	
	
	@InjectView(R.id.rl_topcontent_calendardata)
	RelativeLayout rl_topcontent_calendardata;
	@InjectView(R.id.tv_title_calendardata)
	TextView tv_title_calendardata;
	@InjectView(R.id.iv_left_calendardata)
	ImageView iv_left_calendardata;
	@InjectView(R.id.iv_right_calendardata)
	ImageView iv_right_calendardata;
	/**
	 * Moves the picker back one month page with animation. Nothing happens before process has
	 * created the picker or when the picker reports no earlier month.
	 */
	@OnClick(R.id.iv_left_calendardata)
	void iv_left_calendardata() {
		if (dialogView != null && dialogView.hasPreMonth()) {
			int item = dialogView.getCurrentItem();
			dialogView.setCurrentItem(item - 1, true);
		}
	}
	/**
	 * Moves the picker forward one month page; hasNextMonth keeps the index within the months up
	 * to lastDate.
	 */
	@OnClick(R.id.iv_right_calendardata)
	void iv_right_calendardata() {
		if (dialogView != null && dialogView.hasNextMonth()) {
			int item = dialogView.getCurrentItem();
			dialogView.setCurrentItem(item + 1, true);
		}
	}
	
	@InjectView(R.id.mylist)
	ListView mylist;
	/**
	 * Inflated with no parent in loadLayout; it holds the calendar and the control panel and is
	 * attached to mylist as a header only when the remark adapter is first created.
	 */
	View listview_header_calendardata;
	/** VIEWPAGER */
	@InjectView(R.id.viewpager_calendardata_guide)
	ScrollViewPager viewpager_calendardata_guide;
	@InjectView(R.id.indicator_calendardata_guide)
	CirclePageIndicator2 indicator_calendardata_guide;
	/** 引导页ViewPager所有view的list集合 */
	private List<View> pageViews;
	/** 引导页2按钮 */
	private TextView tv_refresh_calendardata_guide2, tv_more_calendardata_guide2;
	/** main头部的ViewPager */
	private ViewPager viewpager_main_header;
	/** main头部的ViewPager的indicator */
	private CirclePageIndicator2 indicator_main_header;
	
	/** 布局2 */
	RelativeLayout rl_content_calendardata;
	/**
	 * Inflated in process and placed inside rl_content_calendardata in the list header; it stays
	 * null until then, which is why the arrow handlers check it.
	 */
	CalendarPickerView dialogView;
	/** 控制按钮布局 */
	LinearLayout ll_control_calendardata;
	/** 选档 */
	LinearLayout ll_calendardata_choice0;
	/** 可接单选项 */
	LinearLayout ll_calendardata_choice1;
	/**
	 * Only a status display: setListener disables it, and the refresh messages check it when the
	 * current status is anything other than "0".
	 */
	RadioButton rb_isselect_calendardata;
	/** 添加备注 */
	TextView tv_addremarkinfo_calendardata;
	TextView tv_date_calendardata;
	
	/**
	 * Read from the intent and used only when displayOnly is true, to request that user's
	 * calendar.
	 */
	String userId;
	/**
	 * Intent extra, false when absent. When true the picker is built in display-only mode, the
	 * bottom bar is shown, and the request uses userId instead of the logged-in credentials.
	 */
	private boolean displayOnly;
	@InjectView(R.id.rl_sub_calendardata)
	RelativeLayout rl_sub_calendardata;
	@OnClick(R.id.rl_sub_calendardata)
	void rl_sub_calendardata() {
		finishAnim();
	}
	
	/**
	 * Last list position received with MSG_REMARKINFOLIST_ITEM_CLICK; it is passed to the editor
	 * as curRemarkPos.
	 */
	int pos = 0;
	int curDataPos = 0;
	
	/** 选中日期，当前月份 */
	private List<Date> selectedDates;
	/**
	 * Selected dates that fall in the month page on screen, sorted ascending; an empty list makes
	 * the refresh messages hide the control panel.
	 */
	List<Date> curSelectedDates;
	/** 不可选择的日期 */
	List<Date> unBookableDates;
	/** 有备注的日期 */
	List<Date> remarkDates;
	/** 当前获取的日历数据 */
	List<CalendarData> calendarDatas;
	/** 当前获取的备注数据 */
	List<ArrayList<RemarkInfo>> remarksArr;
	/** 当前备注数据 */
	CalendarData curCalendarData;
	/**
	 * Remark list for the current selection. When taken from remarksArr it is a new list holding
	 * the same RemarkInfo items, so adding or removing items does not change the stored list.
	 */
	ArrayList<RemarkInfo> curRemarkInfos;
	/**
	 * Third element of the calendar response; a non-empty order type is required before the remark
	 * editor can be opened.
	 */
	Data data;
	/**
	 * Blocks a second status edit while one is in flight. handle resets it as soon as the
	 * NET_CALENDAREDIT result arrives, whether that result is null or not.
	 */
	boolean forOnce = true;
	/** 编辑档期的请求参数 */
	StringBuffer editAttri;
	
	/** 各种实体类的集合 */
	List<Object> objects;
	/** 列表Adapter */
	RemarkInfoListAdapter remarkInfoListAdapter;
	
	/** 选择日历相关 */
	/** firstDate 起始时间 */
	final Calendar firstDate = Calendar.getInstance();
	/** lastDate 近1年的时间 */
	final Calendar lastDate = Calendar.getInstance();
	/** today 今天 */
	final Calendar today = Calendar.getInstance();

	
	@Override
	protected void refreshDefault() {
	}
	
	/**
	 * ButterKnife.inject must come after setContentView because it looks the views up in the
	 * activity's content. The header is inflated separately because it goes into the list, not the
	 * content view.
	 */
	@Override
	protected void loadLayout() {
		myApplication.addActivity(this);
		setContentView(R.layout.activity_calendardata);
		ButterKnife.inject(this);
		listview_header_calendardata = inflater.inflate(R.layout.listview_header_calendardata, null, false);
	}
	
	/**
	 * Resolves the control widgets from the detached header and builds the two guide pages; the
	 * second page's two buttons are handled in onClick.
	 */
	@Override
	protected void findViewById() {
		rl_content_calendardata = (RelativeLayout) listview_header_calendardata.findViewById(R.id.rl_content_calendardata);
		ll_control_calendardata = (LinearLayout) listview_header_calendardata.findViewById(R.id.ll_control_calendardata);
		ll_calendardata_choice0 = (LinearLayout) listview_header_calendardata.findViewById(R.id.ll_calendardata_choice0);
		ll_calendardata_choice1 = (LinearLayout) listview_header_calendardata.findViewById(R.id.ll_calendardata_choice1);
		tv_addremarkinfo_calendardata = (TextView) listview_header_calendardata.findViewById(R.id.tv_addremarkinfo_calendardata);
		rb_isselect_calendardata = (RadioButton) listview_header_calendardata.findViewById(R.id.rb_isselect_calendardata);
		tv_date_calendardata = (TextView) listview_header_calendardata.findViewById(R.id.tv_date_calendardata);
		pageViews = new ArrayList<View>();
		View view_calendardata_guide1 = inflater.inflate(R.layout.item_calendardata_guide1, null);
		pageViews.add(view_calendardata_guide1);
		View view_calendardata_guide2 = inflater.inflate(R.layout.item_calendardata_guide2, null);
		tv_refresh_calendardata_guide2 = (TextView) view_calendardata_guide2.findViewById(R.id.tv_refresh_calendardata_guide2);
		tv_more_calendardata_guide2 = (TextView) view_calendardata_guide2.findViewById(R.id.tv_more_calendardata_guide2);
		pageViews.add(view_calendardata_guide2);
	}
	
	/**
	 * Every listener registered here is the activity itself, so taps land in onClick. The overlay
	 * is hidden once the stored guide flag is true, and the offscreen limit of 2 keeps both guide
	 * pages alive.
	 */
	@Override
	protected void setListener() {
		ll_calendardata_choice0.setOnClickListener(this);
		ll_calendardata_choice1.setOnClickListener(this);
		rb_isselect_calendardata.setEnabled(false);
		rb_isselect_calendardata.setClickable(false);
		tv_refresh_calendardata_guide2.setOnClickListener(this);
		tv_more_calendardata_guide2.setOnClickListener(this);
		// 引导页
		ReViewPagerAdapter vAdapter = new ReViewPagerAdapter(pageViews, context);
		viewpager_calendardata_guide.setAdapter(vAdapter);
		viewpager_calendardata_guide.setOffscreenPageLimit(2);
		viewpager_calendardata_guide.setCurrentItem(0);
		indicator_calendardata_guide.setViewPager(viewpager_calendardata_guide);
		boolean isGuided = PreferencesUtil.getCalendarDataGuide(context);
		if (isGuided) {
			rl_calendardata_guide.setVisibility(View.GONE);
		} else {
			rl_calendardata_guide.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Without a network nothing is requested, and the calendar stays on the empty lists built in
	 * process. The query travels in the path and paramers stays empty. The result comes back to
	 * handle under NET_CALENDARDATA, and the guide refresh button calls this again.
	 */
	@Override
	protected void getData() {
		intent = getIntent();
		userId = intent.getStringExtra("userId");
		displayOnly = intent.getBooleanExtra("displayOnly", false);
		
		if (CommonUtils.hasNetwork(context)) {
			String path;
			if (displayOnly) {
				path = "/calendar/data?userId=" + userId;
			} else {
				path = "/calendar/data?userId=" + Constants.userId + "&password=" + myApplication.loginUser.getPassword();
			}
			
			SparseArray<Request> reqs = new SparseArray<Request>();
			req = new Request();
			req.paramers = "";
			req.host = "https://api.appservice.example/rest";
			req.path = path;
			reqs.put(0, req);
			getDataFromTask(context, NET_CALENDARDATA, reqs, null, true, true, false);
		}
	}
	
	/**
	 * Runs after findViewById, since it adds the picker into the header's rl_content_calendardata.
	 */
	@Override
	protected void process() {
		
		if (displayOnly) {
			rl_sub_calendardata.setVisibility(View.VISIBLE);
		} else {
			rl_sub_calendardata.setVisibility(View.GONE);
		}
		
		// All lists start empty so the picker, the handlers and saveOrignalData never see null
		// before the server answers. today is moved to midnight for the past-date check. lastDate
		// becomes one year past now, while firstDate keeps the time at which the activity object
		// was built.
		objects = new ArrayList<Object>();
		calendarDatas = new ArrayList<CalendarData>();
		remarksArr = new ArrayList<ArrayList<RemarkInfo>>();
		remarkDates = new ArrayList<Date>();
		unBookableDates = new ArrayList<Date>();
		selectedDates = new ArrayList<Date>();
		curCalendarData = new CalendarData();
		curRemarkInfos = new ArrayList<RemarkInfo>();
		curSelectedDates = new ArrayList<Date>();
		
		/** 选择日历相关 */
		setMidnight(today);
		
		// 最初的数据
		data = new Data();
		
		// lastDate
		lastDate.add(Calendar.YEAR, 1);
		
		
		// After init, the picker opens on the page of the current month when it reports one; -1
		// leaves the default page.
		dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.dialog_calendardata, null, false);
		
		initCalendarPickerView(displayOnly);
		int curposition = dialogView.getCurrentMonthPosition();
		if (curposition != -1) {
			dialogView.setCurrentItem(curposition);
		}
		
		
		// 日期选择器
		dialogView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			
			public void onDateUnselected(Date date) {
				LogUtil.i(TAGDATA, "onDateUnselected|date|" + date);
			}
			
			// Rebuilds the selection for the month on screen. If the tapped date belongs to no
			// stored entry, a new entry with status "1" is made. Otherwise the status and remark
			// info come from the matching entry. In both cases the date string joins every
			// selected date, from all months. For example, two selected days give "A,B", each in
			// the standard form from getStandardDate.
			public void onDateSelected(Date date) {
				
				LogUtil.i("onDateSelected", "onDateSelected|date|" + date + "|" + PreferencesUtil.getStandardDate(date));
				
				List<Date> selectedDates = dialogView.getSelectedDates();
				int currentMonth = dialogView.getCurrentMonth();
				curSelectedDates = new ArrayList<Date>();
				curSelectedDates = getCurSelectedDatesFromSelectedDates(selectedDates, currentMonth);
				LogUtil.i("onPageSelected", "|curSelectedDates|" + curSelectedDates);
				
				
				// 先取出当前选中日期的有效信息
				if (curSelectedDates != null && curSelectedDates.size() > 0) {
					
					int curDataPos = getPositionByDate(date);
					LogUtil.i("onDateSelected", "|curSelectedDates|" + curSelectedDates + "|curDataPos|" + curDataPos);
					
					if (curDataPos == -1) {// 未建立备注信息
											
						curCalendarData = new CalendarData();
						// status==1
						curCalendarData.setStatus("1");
						curCalendarData.setDate(genDataAtrri(selectedDates));
						// 从头开始创建备注信息
						curRemarkInfos = new ArrayList<RemarkInfo>();
					} else {// 已经建立备注信息
						
						// 初始化数据
						if (calendarDatas != null && calendarDatas.size() > 0) {
							// calendarDatas and remarksArr are index-aligned, so the same index
							// picks the matching status and remark list.
							curCalendarData = new CalendarData();
							curCalendarData.setDate(genDataAtrri(selectedDates));
							
							curCalendarData.setRemarkInfo(calendarDatas.get(curDataPos).getRemarkInfo());
							curCalendarData.setStatus(calendarDatas.get(curDataPos).getStatus());
						}
						if (remarksArr != null && remarksArr.size() > 0) {
							curRemarkInfos = new ArrayList<RemarkInfo>();
							curRemarkInfos.addAll(remarksArr.get(curDataPos));
						}
						
					}
					// selectedDate is the weekday text shown above the remarks; selectedTime is
					// compared with today to decide whether the date can be edited.
					curCalendarData.setSelectedDate(PreferencesUtil.getStandardWeekDay(date));
					curCalendarData.setSelectedTime(date);
				} else {// 未选,初始化数据
					curCalendarData = new CalendarData();
					curRemarkInfos = new ArrayList<RemarkInfo>();
				}
				// 刷新下方控制区域
				handler.sendEmptyMessage(Constants.MSG_REFRESH_REMARKINFOLISTADAPTER);
				LogUtil.i("onDateSelected", "onDateSelected4|calendarDatas|" + calendarDatas);
				LogUtil.i("onDateSelected", "onDateSelected4|remarksArr|" + remarksArr);
			}
		});
		dialogView.setOnPageChangeListener(new CalendarDataPageChangeListener());
		
		// The picker lives inside the header, which enters the list only on the first refresh
		// below.
		rl_content_calendardata.addView(dialogView);
		
		
		// The first refresh runs even before data arrives: with no selection it hides the panel
		// and creates the adapter with an empty list.
		handler.sendEmptyMessage(Constants.MSG_REFRESH_REMARKINFOLISTADAPTER);
		
	}
	
	
	/**
	 * Same lookup as onDateSelected, but after a swipe the anchor is the earliest selected date in
	 * the new month, index 0 of the sorted list.
	 */
	private class CalendarDataPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		
		@Override
		public void onPageSelected(int position) {
			
			List<Date> selectedDates = dialogView.getSelectedDates();
			int currentMonth = dialogView.getCurrentMonth();
			curSelectedDates = new ArrayList<Date>();
			curSelectedDates = getCurSelectedDatesFromSelectedDates(selectedDates, currentMonth);
			LogUtil.i("onPageSelected", "|curSelectedDates|" + curSelectedDates);
			
			if (curSelectedDates != null && curSelectedDates.size() > 0) {
				
				LogUtil.i("onPageSelectTemp", "|calendarDatas|" + calendarDatas);
				LogUtil.i("onPageSelectTemp", "|remarksArr|" + remarksArr);
				int position2 = getPositionByDate(curSelectedDates.get(0));
				LogUtil.i("onPageSelected", "|position|" + position2);
				if (position2 == -1) {// 未建立备注信息
										
					curCalendarData = new CalendarData();
					// status==1
					curCalendarData.setStatus("1");
					curCalendarData.setDate(genDataAtrri(selectedDates));
					// 从头开始创建备注信息
					curRemarkInfos = new ArrayList<RemarkInfo>();
				} else {// 已经建立备注信息
						
					// 初始化数据
					if (calendarDatas != null && calendarDatas.size() > 0) {
						curCalendarData = new CalendarData();
						curCalendarData.setDate(genDataAtrri(selectedDates));
						
						curCalendarData.setRemarkInfo(calendarDatas.get(position2).getRemarkInfo());
						curCalendarData.setStatus(calendarDatas.get(position2).getStatus());
					}
					if (remarksArr != null && remarksArr.size() > 0) {
						curRemarkInfos = new ArrayList<RemarkInfo>();
						curRemarkInfos.addAll(remarksArr.get(position2));
					}
					
				}
				// 第一个
				curCalendarData.setSelectedDate(PreferencesUtil.getStandardWeekDay(curSelectedDates.get(0)));
				curCalendarData.setSelectedTime(curSelectedDates.get(0));
			} else {// 未选,初始化数据
				curCalendarData = new CalendarData();
				curRemarkInfos = new ArrayList<RemarkInfo>();
				
			}
			LogUtil.i("onPageSelected", "|curCalendarData|" + curCalendarData);
			LogUtil.i("onPageSelected", "|curRemarkInfos|" + curRemarkInfos);
			// 刷新下方控制区域
			handler.sendEmptyMessage(Constants.MSG_REFRESH_REMARKINFOLISTADAPTER);
			
		}
	}
	
	
	/**
	 * Built with no Looper argument, so it binds to the thread that creates the activity object.
	 * Every UI update here is funnelled through it as a message.
	 */
	private final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Rebuilds the picker from the current derived date lists, for example after a
				// load.
				case Constants.MSG_REFRESH_CALENDARDATA:
					initCalendarPickerView(displayOnly);
					break;
				case Constants.MSG_REFRESH_REMARKINFOLISTADAPTER:
					LogUtil.i(TAGDATA, "MSG_REFRESH_REMARKINFOLISTADAPTER|curCalendarData|" + curCalendarData);
					LogUtil.i(TAGDATA, "MSG_REFRESH_REMARKINFOLISTADAPTER|curRemarkInfos|" + curRemarkInfos);
					
					
					// Refreshes the title, then the control panel and the remark list, from
					// curSelectedDates, curCalendarData and curRemarkInfos.
					tv_title_calendardata.setText(dialogView.getCurrentYearMonth() + "");
					if (curSelectedDates.size() == 0) {
						ll_control_calendardata.setVisibility(View.GONE);
						tv_date_calendardata.setVisibility(View.GONE);
					} else {
						ll_control_calendardata.setVisibility(View.VISIBLE);
						Log.i(TAGDATA, "MSG_REFRESH_REMARKINFOLISTADAPTER|curCalendarData|"+curCalendarData.getSelectedTime()+"|today|"+today);
						Date todayDate = today.getTime();
						// Dates before midnight today become read-only: both rows stop reacting
						// and turn grey. A date at midnight today is not less than todayDate, so
						// today stays editable.
						if (curCalendarData.getSelectedTime().getTime()<todayDate.getTime()) {
							//今天之前的日期，不可更改状态，置灰
							ll_calendardata_choice0.setClickable(false);
							ll_calendardata_choice1.setClickable(false);
							ll_calendardata_choice0.setBackgroundResource(R.color.bg_dark1);
							ll_calendardata_choice1.setBackgroundResource(R.color.bg_dark1);
						} else {
							//今天以后的日期，可以更改状态，恢复
							ll_calendardata_choice0.setClickable(true);
							ll_calendardata_choice1.setClickable(true);
							ll_calendardata_choice0.setBackgroundResource(R.color.white);
							ll_calendardata_choice1.setBackgroundResource(R.color.white);
						}
						
						// Only "0" counts as not bookable; any other status, including "1", shows
						// as bookable.
						if (curCalendarData.getStatus().equals("0")) {// 不可接
							rb_isselect_calendardata.setChecked(false);
							rb_isselect_calendardata.setText("不可接单");
						} else {// 可接
							rb_isselect_calendardata.setChecked(true);
							rb_isselect_calendardata.setText("可接单");
						}
						// The date label appears only when the selection has at least one remark.
						if (curRemarkInfos != null && curRemarkInfos.size() > 0) {
							tv_date_calendardata.setVisibility(View.VISIBLE);
							tv_date_calendardata.setText(curCalendarData.getSelectedDate());
						} else {
							tv_date_calendardata.setVisibility(View.GONE);
							
						}
						
					}
					// 备注列表
					if (remarkInfoListAdapter == null) {
						mylist.addHeaderView(listview_header_calendardata);
						remarkInfoListAdapter = new RemarkInfoListAdapter(context, handler, curRemarkInfos, loader);
						mylist.setAdapter(remarkInfoListAdapter);
					} else {
						remarkInfoListAdapter.setData(curRemarkInfos);
						remarkInfoListAdapter.notifyDataSetChanged();
					}
					break;
				// Captures the picker's current selection into selectedDates before re-init, so
				// the rebuilt picker keeps the user's choice while picking up the new remark and
				// unbookable marks.
				case Constants.MSG_REFRESH_CALENDARDATA_REMARKINFOLISTADAPTER2:
					// 日历界面刷新一次（变色）
					selectedDates = dialogView.getSelectedDates();
					initCalendarPickerView(displayOnly);
					tv_title_calendardata.setText("" + dialogView.getCurrentYearMonth());
					break;
				// Opens the editor for the tapped remark with request code 101. It only does this
				// when data carries an order type; otherwise the tap is dropped.
				case Constants.MSG_REMARKINFOLIST_ITEM_CLICK:
					pos = msg.arg1;
					if (data != null && !TextUtils.isEmpty(data.getOrderType())) {
						intent = new Intent(context, RemarkInfoActivity.class);
						// 当前RemarkInfo的位置，未编辑为-1
						intent.putExtra("curRemarkPos", pos);
						intent.putExtra("curCalendarData", curCalendarData);
						// 当前备注列表
						intent.putExtra("curRemarkInfos", curRemarkInfos);
						intent.putExtra("data", data);
						
						startActivityForResult(intent, 101);
						
						CommonUtils.runActivityAnim((Activity)context, false);
					}
					break;
				// Same panel and list refresh as above, without the title, followed by a redraw of
				// the calendar. Sent after each save.
				case Constants.MSG_REFRESH_CALENDARDATA_REMARKINFOLISTADAPTER:
					if (curSelectedDates.size() == 0) {
						ll_control_calendardata.setVisibility(View.GONE);
						tv_date_calendardata.setVisibility(View.GONE);
					} else {
						ll_control_calendardata.setVisibility(View.VISIBLE);
						Date todayDate = today.getTime();
						if (curCalendarData.getSelectedTime().getTime()<todayDate.getTime()) {
							//今天之前的日期，不可更改状态，置灰
							ll_calendardata_choice0.setClickable(false);
							ll_calendardata_choice1.setClickable(false);
							ll_calendardata_choice0.setBackgroundResource(R.color.bg_dark1);
							ll_calendardata_choice1.setBackgroundResource(R.color.bg_dark1);
						} else {
							//今天以后的日期，可以更改状态，恢复
							ll_calendardata_choice0.setClickable(true);
							ll_calendardata_choice1.setClickable(true);
							ll_calendardata_choice0.setBackgroundResource(R.color.white);
							ll_calendardata_choice1.setBackgroundResource(R.color.white);
						}
						
						if (curCalendarData.getStatus().equals("0")) {// 不可接
							rb_isselect_calendardata.setChecked(false);
							rb_isselect_calendardata.setText("不可接单");
						} else {// 可接
							rb_isselect_calendardata.setChecked(true);
							rb_isselect_calendardata.setText("可接单");
						}
						if (curRemarkInfos != null && curRemarkInfos.size() > 0) {
							tv_date_calendardata.setVisibility(View.VISIBLE);
							tv_date_calendardata.setText(curCalendarData.getSelectedDate());
						} else {
							tv_date_calendardata.setVisibility(View.GONE);
							
						}
						
					}
					// 备注列表
					if (remarkInfoListAdapter == null) {
						mylist.addHeaderView(listview_header_calendardata);
						remarkInfoListAdapter = new RemarkInfoListAdapter(context, handler, curRemarkInfos, loader);
						mylist.setAdapter(remarkInfoListAdapter);
					} else {
						remarkInfoListAdapter.setData(curRemarkInfos);
						remarkInfoListAdapter.notifyDataSetChanged();
					}
					handler.sendEmptyMessage(Constants.MSG_REFRESH_CALENDARDATA_REMARKINFOLISTADAPTER2);
					
					break;
				default:
					break;
			}
		}
	};
	
	
	
	/**
	 * 根据日期获取其在calendarDatas中的位置，未找到返回-1
	 * 
	 * @param date
	 * @return
	 */
	public int getPositionByDate(Date date) {
		int position = -1;
		for (int i = 0; i < calendarDatas.size(); i++) {
			String[] datesStr = calendarDatas.get(i).getDate().split(",");
			for (int j = 0; j < datesStr.length; j++) {
				String dateStr = PreferencesUtil.getStandardDate(date);
				LogUtil.i("getPositionByDate", "|dateStr|" + dateStr + "|datesStr|" + datesStr.toString());
				
				if (!TextUtils.isEmpty(dateStr) && dateStr.equals(datesStr[j])) {
					position = i;
					break;
				}
			}
		}
		LogUtil.i("getPositionByDate", "|calendarDatas|" + calendarDatas);
		LogUtil.i("getPositionByDate", "|position|" + position);
		return position;
	}
	
	/**
	 * 选择当前页的日期数组
	 * 
	 * @param selectedDates
	 * @param currentMonth
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Date> getCurSelectedDatesFromSelectedDates(List<Date> selectedDates, int currentMonth) {
		List<Date> curSelectedDates = new ArrayList<Date>();
		Calendar pageMonth = Calendar.getInstance();
		pageMonth.setTime(firstDate.getTime());
		pageMonth.add(Calendar.MONTH, dialogView.getCurrentItem());
		int currentYear = pageMonth.get(Calendar.YEAR);
		for (int i = 0; i < selectedDates.size(); i++) {
			if (selectedDates.get(i).getMonth() == currentMonth && selectedDates.get(i).getYear() + 1900 == currentYear) {
				curSelectedDates.add(selectedDates.get(i));
			}
		}
		Collections.sort(curSelectedDates);
		LogUtil.i("getCurSelectedDates", "|currentMonth|" + currentMonth);
		LogUtil.i("getCurSelectedDates", "|selectedDates|" + selectedDates);
		LogUtil.i("getCurSelectedDates", "|curSelectedDates|" + curSelectedDates);
		
		return curSelectedDates;
	}
	
	/**
	 * Joins the standard forms with commas and no trailing comma. A null or empty list gives "".
	 */
	private String genDataAtrri(List<Date> dates) {
		StringBuffer dataStr = new StringBuffer();
		if (dates != null) {
			for (int i = 0; i < dates.size(); i++) {
				String temp = PreferencesUtil.getStandardDate(dates.get(i));
				dataStr.append(temp);
				if (i != dates.size() - 1) {
					dataStr.append(",");
				}
			}
		}
		return dataStr.toString();
	}
	
	/**
	 * Same join for strings that are already formatted; saveOrignalData uses it to rebuild an
	 * entry's date string.
	 */
	private String genDataAtrri2(List<String> dates) {
		StringBuffer dataStr = new StringBuffer();
		if (dates != null) {
			for (int i = 0; i < dates.size(); i++) {
				dataStr.append(dates.get(i));
				if (i != dates.size() - 1) {
					dataStr.append(",");
				}
			}
		}
		return dataStr.toString();
	}
	
	/**
	 * 根据日期获取备注信息，当前返回空列表
	 * 
	 * @param date
	 * @return
	 */
	public List<RemarkInfo> getRemarkInfosByDate(Date date) {
		List<RemarkInfo> remarkInfos = new ArrayList<RemarkInfo>();
		
		
		
		return remarkInfos;
		
	}
	
	/**
	 * Strip off the time of day
	 * 
	 * @param cal
	 */
	static void setMidnight(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * Builds the picker for firstDate through lastDate from the current lists, so those lists must
	 * already exist. The weekday array starts with an empty label because Calendar numbers Sunday
	 * as 1.
	 */
	private void initCalendarPickerView(boolean displayOnly) {
		if (displayOnly) {
			dialogView.init(firstDate.getTime(), lastDate.getTime())
					.displayOnly()
					.setShortWeekdays(new String[] {
							"", "日", "一", "二", "三", "四", "五", "六"
					})
					.withRemarkedDates(remarkDates)
					.withUnBookableDates(unBookableDates)
					.withSelectedDates(selectedDates);
			
		} else {
			dialogView.init(firstDate.getTime(), lastDate.getTime())
					.setShortWeekdays(new String[] {
							"", "日", "一", "二", "三", "四", "五", "六"
					})
					.withRemarkedDates(remarkDates)
					.withUnBookableDates(unBookableDates)
					.withSelectedDates(selectedDates);
		}
	}
	
	/**
	 * Rebuilds both derived lists from scratch. Dates from entries with status "0" become
	 * unbookable. Dates from entry i become remarked when remarksArr i is non-empty, which
	 * requires remarksArr to be no longer than calendarDatas.
	 */
	private void initCalenderData() {
		remarkDates = new ArrayList<Date>();
		unBookableDates = new ArrayList<Date>();
		
		/** 获取不可接单日期 */
		for (int i = 0; i < calendarDatas.size(); i++) {
			if (calendarDatas.get(i).getStatus().equals("0")) {
				Log.i("initCalenderData", "|calendarDatas.get(i).getDate|" + calendarDatas.get(i).getDate());
				String[] unselectDatesStr = calendarDatas.get(i).getDate().split(",");
				Log.i("initCalenderData", "|unselectDatesStr|" + unselectDatesStr);
				for (int j = 0; j < unselectDatesStr.length; j++) {
					Log.i("initCalenderData", "|unselectDatesStr[j]|" + unselectDatesStr[j]);
					
					// 解析不可接单日期
					Date date = PreferencesUtil.getDateByString(unselectDatesStr[j]);
					
					unBookableDates.add(date);
				}
			}
		}
		Log.i("initCalenderData", "|unBookableDates|" + unBookableDates);
		/** 获取备注日期 */
		for (int i = 0; i < remarksArr.size(); i++) {
			if (remarksArr.get(i).size() > 0) {
				
				String[] remarkDatesStr = calendarDatas.get(i).getDate().split(",");
				Log.i("initCalenderData", "|remarkDatesStr|" + remarkDatesStr);
				for (int j = 0; j < remarkDatesStr.length; j++) {
					Log.i("initCalenderData", "|remarkDatesStr[j]|" + remarkDatesStr[j]);
					Date date = PreferencesUtil.getDateByString(remarkDatesStr[j]);
					remarkDates.add(date);
				}
			}
		}
		Log.i("initCalenderData", "|remarkDates|" + remarkDates);
	}
	
	/**
	 * 清除日历范围以外的数据
	 */
	private void clearData() {
		Log.i("clearData", "|remarkDates1|" + remarkDates);
		Calendar tempFirstDate = Calendar.getInstance();
		tempFirstDate.setTime(firstDate.getTime());
		tempFirstDate.add(Calendar.DAY_OF_MONTH, -1);
		if (remarkDates != null && remarkDates.size() > 0) {
			Iterator<Date> iterator = remarkDates.iterator();
			while (iterator.hasNext()) {
				Date date = iterator.next();
				Log.i("clearData", "|date|" + date + "|firstDate|" + firstDate + "|lastDate|" + lastDate);
				if (date.before(tempFirstDate.getTime()) || date.after(lastDate.getTime())) {
					iterator.remove();
				}
			}
		}
		Log.i("clearData", "|remarkDates2|" + remarkDates);
		Log.i("clearData", "|unBookableDates1|" + unBookableDates);
		if (unBookableDates != null && unBookableDates.size() > 0) {
			Iterator<Date> iterator = unBookableDates.iterator();
			while (iterator.hasNext()) {
				Date date = iterator.next();
				Log.i("clearData", "|date|" + date + "|firstDate|" + firstDate + "|lastDate|" + lastDate);
				if (date.before(tempFirstDate.getTime()) || date.after(lastDate.getTime())) {
					iterator.remove();
				}
			}
		}
		Log.i("clearData", "|unBookableDates2|" + unBookableDates);
		
	}
	
	/**
	 * 保存/修改当前数据到内存中的日历与备注列表
	 */
	public synchronized void saveOrignalData(CalendarData curCalendarData, ArrayList<RemarkInfo> curRemarkInfos) {
		
		// 处理curCalendarData
		CalendarData curCalendarData2 = new CalendarData();
		// have date
		curCalendarData2.setDate(curCalendarData.getDate());
		// have status
		curCalendarData2.setStatus(curCalendarData.getStatus());
		// have selectedDate
		curCalendarData2.setSelectedDate(curCalendarData.getSelectedDate());
		// have selectedTime
		curCalendarData2.setSelectedTime(curCalendarData.getSelectedTime());
		// have remarkInfo
		curCalendarData2.setRemarkInfo(curCalendarData.getRemarkInfo());

		
		// The argument is copied into a new object, so later edits to curCalendarData do not alter
		// the stored entry. Nothing is stored when curRemarkInfos is null.
		LogUtil.i("saveOrignalData", "1|curCalendarData2|" + curCalendarData2);
		LogUtil.i("saveOrignalData", "1|curRemarkInfos|" + curRemarkInfos);
		LogUtil.i("saveOrignalData", "1|calendarDatas|" + calendarDatas);
		LogUtil.i("saveOrignalData", "1|remarksArr|" + remarksArr);
		if (curCalendarData2 != null && curRemarkInfos != null) {
			
			// Removes each current date from every existing entry. For example, an existing
			// "A,B,C" and a current "B,D" leave "A,C".
			for (int i = 0; i < calendarDatas.size(); i++) {
				String[] datesStr = calendarDatas.get(i).getDate().split(",");
				String[] curDatesStr = curCalendarData2.getDate().split(",");
				List<String> dates = new ArrayList<String>();
				for (int j = 0; j < datesStr.length; j++) {
					dates.add(datesStr[j]);
				}
				for (int k = 0; k < curDatesStr.length; k++) {
					if (dates.contains(curDatesStr[k])) {
						dates.remove(curDatesStr[k]);
					}
				}
				String dataAttri = genDataAtrri2(dates);
				calendarDatas.get(i).setDate(dataAttri);
			}
			
			
			LogUtil.i("saveOrignalData", "2|curCalendarData2|" + curCalendarData2);
			LogUtil.i("saveOrignalData", "2|calendarDatas|" + calendarDatas);
			LogUtil.i("saveOrignalData", "2|remarksArr|" + remarksArr);
			if (calendarDatas != null && calendarDatas.size() > 0 && remarksArr != null && remarksArr.size() > 0) {
				LogUtil.i("saveOrignalData", "2|Iterator|");
				
				// Entries left with no dates are dropped together with the remark list at the same
				// index, which keeps both lists aligned. For example, an entry "B" emptied by a
				// current "B" disappears along with its remarks.
				Iterator<CalendarData> iterator = calendarDatas.iterator();
				while (iterator.hasNext()) {
					LogUtil.i("saveOrignalData", "2|for|");
					
					CalendarData calendarData = iterator.next();
					int pos = calendarDatas.indexOf(calendarData);
					LogUtil.i("saveOrignalData", "2|pos|" + pos);
					if (TextUtils.isEmpty(calendarData.getDate()) && pos >= 0) {
						LogUtil.i("saveOrignalData", "2|pos|remove" + pos);
						
						iterator.remove();
						remarksArr.remove(pos);
					}
				}
			}
			
			 // The current selection becomes the last entry, so getPositionByDate will find its
			 // dates there.
			 calendarDatas.add(curCalendarData2);
			 remarksArr.add(curRemarkInfos);
			
			LogUtil.i("saveOrignalData", "3|calendarDatas|" + calendarDatas);
			LogUtil.i("saveOrignalData", "3|remarksArr|" + remarksArr);
		}
	}
	
	
	/**
	 * 更新档期成功，Dialog提示是否添加备注
	 */
	public AlertDialog	commonDialog	= null;
	public View			commondialog;
	public RelativeLayout																rl_attri1_dialog;
	public TextView																						tv_info1_dialog, tv_confirm_dialog, tv_cancel_dialog;
	
	/**
	 * Shown after a status change to bookable. tv_cancel_dialog carries the add action, which
	 * opens the editor for a new remark with curRemarkPos -1, and tv_confirm_dialog only
	 * dismisses.
	 */
	public void addRemarkInfoDialog() {
		commonDialog = new AlertDialog.Builder(context).create();
		commondialog = inflater.inflate(R.layout.dialog_common, null);
		// Zero spacing lets the custom layout fill the dialog.
		commonDialog.setView(commondialog, 0, 0, 0, 0);
		rl_attri1_dialog = (RelativeLayout) commondialog.findViewById(R.id.rl_attri1_dialog);
		tv_info1_dialog = (TextView) commondialog.findViewById(R.id.tv_info1_dialog);
		tv_cancel_dialog = (TextView) commondialog.findViewById(R.id.tv_cancel_dialog);
		tv_confirm_dialog = (TextView) commondialog.findViewById(R.id.tv_confirm_dialog);
		
		tv_info1_dialog.setText("日历已更新，是否添加备注？");
		tv_cancel_dialog.setText("添加");
		tv_confirm_dialog.setText("不添加");
		
		commonDialog.setCanceledOnTouchOutside(true);
		commonDialog.show();
		tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "addRemarkInfoDialog|tv_cancel_dialog|");
				
				if (data != null && !TextUtils.isEmpty(data.getOrderType())) {
					intent = new Intent(context, RemarkInfoActivity.class);
					// 当前RemarkInfo的位置，未编辑为-1
					intent.putExtra("curRemarkPos", -1);
					intent.putExtra("curCalendarData", curCalendarData);
					// 当前备注列表
					intent.putExtra("curRemarkInfos", curRemarkInfos);
					intent.putExtra("data", data);
					startActivityForResult(intent, 101);
					CommonUtils.runActivityAnim((Activity)context, false);
				}
				commonDialog.dismiss();
			}
		});
		tv_confirm_dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		});
		
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
			case R.id.tv_refresh_calendardata_guide2:
				Log.i(TAG, "tv_refresh_calendardata_guide2||");
				rl_calendardata_guide.setVisibility(View.GONE);
				PreferencesUtil.saveCalendarDataGuide(context, true);
				activityGroupHandler.sendEmptyMessage(Constants.MSG_REFRESH_MAINGROUP_MAINBAR);
				getData();
				break;
			case R.id.tv_more_calendardata_guide2:
				Log.i(TAG, "tv_more_calendardata_guide2||");
				goToWebview("http://www.appservice.example/calendar/guide.html", "日历");
				break;
			case R.id.ll_calendardata_choice0:
				Log.i(TAG, "ll_calendardata_choice0|data|" + data);
				
				if (data != null && !TextUtils.isEmpty(data.getOrderType())) {
					intent = new Intent(context, RemarkInfoActivity.class);
					// 当前RemarkInfo的位置，未编辑为-1
					intent.putExtra("curRemarkPos", -1);
					intent.putExtra("curCalendarData", curCalendarData);
					// 当前备注列表
					intent.putExtra("curRemarkInfos", curRemarkInfos);
					intent.putExtra("data", data);
					startActivityForResult(intent, 101);
					CommonUtils.runActivityAnim((Activity)context, false);
				} else {
					CommonUtils.showToast(context, "数据加载中，稍后重试！");
					
				}
				
				break;
			case R.id.ll_calendardata_choice1:// 可接单
				Log.i(TAG, "ll_calendardata_choice1||");
				LogUtil.i(TAG, "ll_calendardata_choice1|calendarDatas|" + calendarDatas);
				LogUtil.i(TAG, "ll_calendardata_choice1|remarksArr|" + remarksArr);
				if (CommonUtils.hasNetwork(context)) {
					
					if (forOnce == true) {
						forOnce = false;
						
						// curCalendarData为基准，状态取反
						String curRemarkInfosStr = JSON.toJSONString(curRemarkInfos);
						Log.i(TAG, "ll_calendardata_choice1|curRemarkInfos|" + curRemarkInfos);
						Log.i(TAG, "ll_calendardata_choice1|curRemarkInfosStr|" + curRemarkInfosStr);
						
						
						
						// The status sent is the opposite of the current one: "0" becomes "1", any
						// other non-empty value becomes "0", and an empty status also sends "0".
						String status = "0";
						// 1-可接 0-不可接
						if (!TextUtils.isEmpty(curCalendarData.getStatus())) {
							if (curCalendarData.getStatus().equals("0")) {
								// 0->1
								status = "1";
							} else {
								// 1->0
								status = "0";
							}
						}
						
						
						// The edit is sent as form-style parameters, with date being
						// curCalendarData's comma-joined selected dates.
						editAttri = new StringBuffer();
						editAttri.append("userId=" + Constants.userId)
								.append("&password=" + myApplication.loginUser.getPassword())
								.append("&date=" + curCalendarData.getDate())
								.append("&status=" + status);
						
						LogUtil.i(TAG, "ll_calendardata_choice1|date|" + curCalendarData.getDate() + "|status|" + status);
						SparseArray<Request> reqs = new SparseArray<Request>();
						req = new Request();
						req.paramers = editAttri.toString();
						req.host = "https://api.appservice.example/rest";
						req.path = "/calendar/edit";
						reqs.put(0, req);
						getDataFromTask(context, NET_CALENDAREDIT, reqs, null, true, false, false);
					}
				} else {
					CommonUtils.showToast(context, "请检查网络！");
				}
				
				break;
			case R.id.rl_sub_menu:
				finishAnim();
				break;
			case R.id.tv_sub_next:
				// 日历提交
				if (CommonUtils.hasNetwork(context)) {
					SparseArray<Request> reqs = new SparseArray<Request>();
					req = new Request();
					req.paramers = "";
					req.host = "https://api.appservice.example/rest";
					req.path = "/calendar/edit?userId=" + Constants.userId + "&password=" + myApplication.loginUser.getPassword();
					reqs.put(0, req);
					getDataFromTask(context, NET_CALENDAREDIT, reqs, null, true, true, false);
					
				} else {
					CommonUtils.showToast(context, "请检查网络！");
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Only resultCode 201 is handled, whatever the request code. The returned remark list replaces
	 * curRemarkInfos and is stored under the current selection, then the calendar is re-derived,
	 * trimmed and redrawn. curRemarkPos is only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case 201:
				if (data != null) {
					Bundle b = data.getExtras();
					// 当前RemarkInfo的位置，未编辑为-1
					int curRemarkPos = b.getInt("curRemarkPos", -1);
					curRemarkInfos = new ArrayList<RemarkInfo>();
					curRemarkInfos = (ArrayList<RemarkInfo>) b.getSerializable("curRemarkInfos");
					
					LogUtil.i(TAG, "onActivityResult case 201||curRemarkPos|" + curRemarkPos +
							"|curCalendarData|" + curCalendarData + "|curRemarkInfos|" + curRemarkInfos);
					
					saveOrignalData(curCalendarData, curRemarkInfos);

					initCalenderData();
					clearData();
					handler.sendEmptyMessage(Constants.MSG_REFRESH_CALENDARDATA_REMARKINFOLISTADAPTER);
				}
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * NET_CALENDARDATA expects a list of three items: the entries, the remark lists aligned with
	 * them, and a Data object. A null result still redraws the picker from the current lists.
	 * NET_CALENDAREDIT flips the local status the same way the request did and asks about remarks
	 * only when the status becomes bookable. It then saves and redraws, while a null result shows
	 * a toast and leaves the status unchanged.
	 */
	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
			case NET_CALENDARDATA:
				if (object != null) {
					objects = (ArrayList<Object>) object;
					LogUtil.i(TAG, "NET_CALENDARDATA|objects|" + objects);
					calendarDatas = (ArrayList<CalendarData>) objects.get(0);
					remarksArr = (ArrayList<ArrayList<RemarkInfo>>) objects.get(1);
					data = (Data) objects.get(2);
					LogUtil.i(TAG, "NET_CALENDARDATA|calendarDatas|" + calendarDatas);
					LogUtil.i(TAG, "NET_CALENDARDATA|remarksArr|" + remarksArr);
					LogUtil.i(TAG, "NET_CALENDARDATA|data|" + data);
					
					initCalenderData();
					clearData();
					
					handler.sendEmptyMessage(Constants.MSG_REFRESH_CALENDARDATA);
				} else {
					handler.sendEmptyMessage(Constants.MSG_REFRESH_CALENDARDATA);
				}
				
				break;
			case NET_CALENDAREDIT:
				forOnce = true;
				if (object != null) {
					if (!TextUtils.isEmpty(curCalendarData.getStatus())) {
						if (curCalendarData.getStatus().equals("0")) {
							// 0->1
							curCalendarData.setStatus("1");
							addRemarkInfoDialog();
						} else {
							// 1->0
							curCalendarData.setStatus("0");
						}
					}
					
					LogUtil.i(TAG, "NET_CALENDAREDIT|calendarDatas|" + calendarDatas);
					LogUtil.i(TAG, "NET_CALENDAREDIT|remarksArr|" + remarksArr);
					saveOrignalData(curCalendarData, curRemarkInfos);
					
					initCalenderData();
					clearData();
					
					handler.sendEmptyMessage(Constants.MSG_REFRESH_CALENDARDATA_REMARKINFOLISTADAPTER);
				} else {
					CommonUtils.showToast(context, "上传失败！");
				}
				break;
			default:
				break;
		}
	}
	
}
