/*
 * A screen for composing a trip offer from a guide to a guest. The offer is held in a Quick draft
 * plus a list of day plans. getDataDetail restores an unsent draft from preferences, or else
 * builds defaults from the guide's service cities. After that, every edit made through a dialog, a
 * child activity or history loading changes quick or plans and posts MSG_INIT_QUICKLIST. That
 * message repaints every field, serializes the plans into quick, and decides whether the send
 * button is active. A successful submit marks the draft sent and returns result 201 with
 * isNewestSent to the caller. onPause saves the draft on every pause.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.QuickListAdapter;
import cn.beldevan.nilai.model.Plan;
import cn.beldevan.nilai.model.Quick;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.MathUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.ScrollListView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class QuickListActivity extends BaseActivity {
	static String TAG = "QuickListActivity";

	@InjectView(R.id.rl_quicklist_refundpolice)
	RelativeLayout rl_quicklist_refundpolice;
	@InjectView(R.id.tv_quicklist_refundpolice)
	TextView tv_quicklist_refundpolice;

	@InjectView(R.id.ll_quicklist_modifydata)
	LinearLayout ll_quicklist_modifydata;

	/**
	 * These header and placeholder views are looked up by hand in findViewById rather than
	 * injected, so they are not touched by the injector's reset.
	 */
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	private ImageView iv_nodata;// 无数据

	@InjectView(R.id.tv_quicklist_adultcount)
	TextView tv_quicklist_adultcount;

	@InjectView(R.id.tv_quicklist_price)
	TextView tv_quicklist_price;

	@InjectView(R.id.tv_chatlist_sliding_left)
	TextView tv_chatlist_sliding_left;

	@InjectView(R.id.ll_chatlist_sliding)
	RelativeLayout ll_chatlist_sliding;

	@InjectView(R.id.rl_quicklist_pricedetail)
	RelativeLayout rl_quicklist_pricedetail;

	@InjectView(R.id.iv_chatlist_sliding)
	ImageView iv_chatlist_sliding;

	@InjectView(R.id.btn_quicklist_send)
	Button btn_quicklist_send;

	@InjectView(R.id.mylist)
	ScrollListView mylist;

	@InjectView(R.id.tv_quicklist_childcount)
	TextView tv_quicklist_childcount;

	@InjectView(R.id.tv_quicklist_city_title)
	TextView tv_quicklist_city_title;

	@InjectView(R.id.tv_quicklist_city)
	TextView tv_quicklist_city;

	@InjectView(R.id.rl_quicklist_price)
	RelativeLayout rl_quicklist_price;

	@InjectView(R.id.ll_quicklist_initquick)
	LinearLayout ll_quicklist_initquick;

	@InjectView(R.id.tv_quicklist_history)
	TextView tv_quicklist_history;

	@InjectView(R.id.tv_quicklist_pricedetail)
	TextView tv_quicklist_pricedetail;

	@InjectView(R.id.tv_quicklist_reachdate)
	TextView tv_quicklist_reachdate;

	@InjectView(R.id.tv_chatlist_sliding_right)
	TextView tv_chatlist_sliding_right;

	@InjectView(R.id.tv_quicklist_reachdate_title)
	TextView tv_quicklist_reachdate_title;

	@InjectView(R.id.rl_quicklist_content)
	RelativeLayout rl_quicklist_content;

	@InjectView(R.id.rl_quicklist_initquick)
	RelativeLayout rl_quicklist_initquick;

	protected LayoutInflater inflater;

	/**
	 * The draft being edited. It is replaced wholesale by history loading or by results 203/204,
	 * and persisted per guest/guide pair in onPause.
	 */
	Quick quick;
	/**
	 * Day plans for the offer. Each MSG_INIT_QUICKLIST turns them into JSON in quick.plan, and
	 * they are re-sorted by date before they reach the adapter.
	 */
	List<Plan> plans;
	/**
	 * Row index taken from msg.arg1 for the remark and car-toggle messages.
	 */
	int pos;
	
	QuickListAdapter quickListAdapter;
	
	/**
	 * The guide's user info. Its comma-separated service city string supplies both the default
	 * city and the city dialog's choices.
	 */
	User timeInfo;
	
	/**
	 * Labels indexed by refundPolicy minus one, so policies 1 to 5 map to positions 0 to 4.
	 */
	String[] refundPolicys;
	
	/**
	 * Cleared when a submit request goes out and set again when its answer arrives, so repeated
	 * taps while the request is pending send only one submit.
	 */
	boolean isSendForOnce = true;
	/**
	 * Same guard for the user-info request: cleared when it starts, and reset in handle whether or
	 * not the answer is null, so a failed fetch can be retried.
	 */
	boolean forOnce = true;

	String guestId = "";
	String guideId = "";
	String password = "";

	/**
	 * Becomes true only after a successful submit. It is passed back to the caller in every
	 * result-201 bundle.
	 */
	boolean isNewestSent = false;

	private String initStartDateTime = "2013年9月3日 14:44";
	
	private ImageLoader loader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	/**
	 * Image options for the plan adapter's loader: a loading stub, caching in memory and on disc,
	 * RGB_565 bitmaps and a reset view before each load.
	 */
	@Override
	protected void refreshDefault() {

		loader = ImageLoader.getInstance();

		animateFirstListener = new AnimateFirstDisplayListener();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.build();
	}

	/**
	 * ButterKnife.inject must follow setContentView because the injector finds the views in the
	 * content view that was just set.
	 */
	@Override
	protected void loadLayout() {
		myApplication.addActivity(this);
		setContentView(R.layout.activity_quicklist);
		ButterKnife.inject(this);
		inflater = LayoutInflater.from(this);
	}

	@Override
	protected void findViewById() {

		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);

	}

	/**
	 * Only the back area is wired here; onClick below handles it. The injected views get their
	 * listeners from the injector.
	 */
	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);

	}

	/**
	 * Reads the guest/guide ids and password from the launching intent. A missing timeInfo extra
	 * becomes an empty User, so later getServiceCity calls have an object to work on.
	 */
	@Override
	protected void getData() {

		intent = getIntent();
		guestId = intent.getStringExtra("guestId");
		guideId = intent.getStringExtra("guideId");
		password = intent.getStringExtra("password");
		
		timeInfo = (User) intent.getSerializableExtra("timeInfo");
		if(timeInfo == null){
			timeInfo = new User();
		}
		
		getDataDetail();

	}

	/**
	 * Chooses the draft to edit and resets per-session state. It is called from getData and again
	 * when user info arrives, and each call replaces objects, mIntent and mBundle.
	 */
	private void getDataDetail() {
		
		refundPolicys = new String[] { "宽松", "中等", "严格", "非常严格", "不支持" };

		// The draft is looked up by the guest/guide pair, so each pair keeps its own saved offer.
		quick = PreferencesUtil.getQuickList(context, guestId, guideId);

		// Only a draft flagged as edited and unsent is restored. After a successful send the flag
		// is false, so the next visit starts from fresh defaults.
		if (quick.isEditAndUnsend()) {
			if (!TextUtils.isEmpty(quick.getPlan())) {
				plans = JSON.parseArray(quick.getPlan(), Plan.class);
			}else{
				plans = new ArrayList<Plan>();
			}
		} else {
			
			quick = new Quick();
			
			if(timeInfo != null){
				if (!TextUtils.isEmpty(timeInfo.getServiceCity())) {
					// The first listed city becomes the default. For example, "A,B" gives "A". The
					// length check matters because a string of only commas, such as ",", splits to
					// an empty array.
					String[] chooseData = timeInfo.getServiceCity().split(",");
					if(chooseData.length > 0){
						quick.setCity(chooseData[0]);
					}else{
						quick.setCity("");
					}
				}else{
					quick.setCity("");
				}
			}else{
				quick.setCity("");
			}
			
			// Defaults: no travellers yet, ratio 100 (full payment online) and refund policy 1
			// (the first label in refundPolicys).
			quick.setAdultCount("0");
			quick.setChildCount("0");
			quick.setRatio(100);
			quick.setRefundPolicy(1);
			
			Date date = new Date();
			// The arrival date defaults to today, formatted by getStandardDate into the same
			// string form the date picker's result is stored in.
			String dateStr = PreferencesUtil.getStandardDate(date
					.getTime());
			quick.setReachDate(dateStr);
			
			
			plans = new ArrayList<Plan>();
			


		}
		
		objects = new ArrayList<Object>();
		isNewestSent = false;
		isSendForOnce = true;
		mIntent = new Intent();
		mBundle = new Bundle();

	}

	/**
	 * Sets the initial header and slider state and marks the send button inactive. The first
	 * repaint is posted rather than run directly, so it happens on the main thread after this call
	 * returns.
	 */
	@SuppressLint("NewApi") @Override
	protected void process() {

		// 初始化
		tv_sub_title1.setText("联系当地人");
		tv_sub_title1.setVisibility(View.GONE);
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setVisibility(View.GONE);

		tv_chatlist_sliding_left.setTextColor(context.getResources().getColor(
				R.color.white));
		tv_chatlist_sliding_right.setTextColor(context.getResources().getColor(
				R.color.custom_selected));

		iv_chatlist_sliding
				.setBackgroundResource(R.drawable.bg_chatlist_sliding_right);

		// 高亮显示才可以被点击
		btn_quicklist_send.setTag(false);

		// 按当前数据刷新界面
		handler.sendEmptyMessage(Constants.MSG_INIT_QUICKLIST);

	}

	/**
	 * super.onClick runs first so the base activity's own handling still applies. The only case
	 * handled here is the back area.
	 */
	@SuppressLint("NewApi") @Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {

		// 返回
		case R.id.rl_sub_menu:
			// The same three steps as onBackPressed and the slider: put isNewestSent in the
			// bundle, attach it, and return result 201 before finishing.
			mBundle.putBoolean("isNewestSent", isNewestSent);
			mIntent.putExtras(mBundle);
			setResult(201, mIntent);
			finishAnim();
			break;

		default:
			break;
		}
	}

	/**
	 * 消息订阅_滑动切换
	 */
	@OnClick(R.id.ll_chatlist_sliding)
	void ll_chatlist_sliding() {
		LogUtil.i(TAG, "ll_chatlist_sliding||");

		mBundle.putBoolean("isNewestSent", isNewestSent);
		mIntent.putExtras(mBundle);
		setResult(201, mIntent);
		finishAnim();
	}

	/**
	 * 选择日期（文字描述）
	 */
	@OnClick(R.id.tv_quicklist_reachdate_title)
	void tv_quicklist_reachdate_title() {
		LogUtil.i(TAG, "tv_quicklist_reachdate_title||");
		intent = new Intent(context, CalendarActivity.class);
		Bundle temp = new Bundle();
		Date reachDate = PreferencesUtil.getDateByString(quick.getReachDate());
		temp.putSerializable("finalDate", reachDate);
		intent.putExtras(temp);
		startActivityForResult(intent, 101);
		CommonUtils.runActivityAnim((Activity) context, false);
	}

	/**
	 * 选择日期（数字描述）
	 */
	@OnClick(R.id.tv_quicklist_reachdate)
	void tv_quicklist_reachdate() {
		LogUtil.i(TAG, "tv_quicklist_reachdate||");
		intent = new Intent(context, CalendarActivity.class);
		Bundle temp = new Bundle();
		Date reachDate = PreferencesUtil.getDateByString(quick.getReachDate());
		temp.putSerializable("finalDate", reachDate);
		intent.putExtras(temp);
		startActivityForResult(intent, 101);
		CommonUtils.runActivityAnim((Activity) context, false);
	}
	
	/**
	 * 选择目的地
	 */
	@OnClick(R.id.tv_quicklist_city)
	void tv_quicklist_city() {
		LogUtil.i(TAG, "tv_quicklist_city||");
		// 可以选择2个以上城市
		if (timeInfo != null && !TextUtils.isEmpty(timeInfo.getServiceCity())) {
			String[] chooseData = timeInfo.getServiceCity().split(",");
			if (chooseData.length > 1) {
				chooseCityDialog(timeInfo);
			}
		} else {
			
			// forOnce stays true when there is no network, so a later tap can still try; it only
			// blocks taps while a fetch is pending.
			if (forOnce) {
				if (CommonUtils.hasNetwork(context)) {
					forOnce = false;
					SparseArray<Request> reqs = new SparseArray<Request>();
					req = new Request();
					StringBuffer sb = new StringBuffer();
					// This request carries no body; both user ids travel in the path's query
					// string.
					req.paramers = sb.toString();
					req.host = "http://api.trip.example/rest";
					req.path = "/message/getToUserInfo"
							+ "?userId=" + Constants.userId + "&toUserId="
							+ Constants.avos_target_selfId;
					reqs.put(0, req);
					LogUtil.i(TAG, "handle|DB_INSERT_PEER_CHATMESSAGE|req.paramers|" + req.paramers);
					getDataFromTask(context, Constants.NET_USERINFO_CHAT, reqs, null, true,
							true, false);

				} else {
					CommonUtils.showToast(context, "请检查网络！");
				}
			}
		}
	}
	

	/**
	 * 选择成人数量
	 */
	@OnClick(R.id.tv_quicklist_adultcount)
	void tv_quicklist_adultcount() {
		LogUtil.i(TAG, "tv_quicklist_adultcount||");
		chooseAdultsDialog();
	}

	/**
	 * 选择儿童数量
	 */
	@OnClick(R.id.tv_quicklist_childcount)
	void tv_quicklist_childcount() {
		LogUtil.i(TAG, "tv_quicklist_childcount||");
		chooseChildrenDialog();
	}
	
	/**
	 * 初始化日程
	 */
	@OnClick(R.id.ll_quicklist_initquick)
	void ll_quicklist_initquick() {
		LogUtil.i(TAG, "ll_quicklist_initquick||");
		intent = new Intent(context, CalendarMultiActivity.class);
		intent.putExtra("plans", (Serializable)plans);
		startActivityForResult(intent, 105);
		CommonUtils.runActivityAnim((Activity) context, false);
	}
	
	/**
	 * 去编辑按钮
	 */
	@OnClick(R.id.ll_quicklist_modifydata)
	void ll_quicklist_modifydata() {
		LogUtil.i(TAG, "ll_quicklist_modifydata||");
		intent = new Intent(context, CalendarMultiActivity.class);
		intent.putExtra("plans", (Serializable)plans);
		startActivityForResult(intent, 105);
		CommonUtils.runActivityAnim((Activity) context, false);
	}

	/**
	 * 简约行程历史
	 */
	@OnClick(R.id.tv_quicklist_history)
	void tv_quicklist_history() {
		LogUtil.i(TAG, "tv_quicklist_history||");
		if (CommonUtils.hasNetwork(context)) {
			
			SparseArray<Request> reqs = new SparseArray<Request>();
			req = new Request();
			StringBuffer sb = new StringBuffer();
			req.paramers = sb.toString();
			req.host = "https://api.trip.example/rest";
			req.path = "/order/quickList" + "?guestId="
					+ guestId + "&guideId=" + guideId
					+ "&password=" + password ;
			reqs.put(0, req);
			getDataFromTask(context, Constants.NET_QUICKLIST, reqs, null, true,
					true, false);

		}
	}

	/**
	 * 价格详情
	 */
	@OnClick(R.id.rl_quicklist_price)
	void rl_quicklist_price() {
		LogUtil.i(TAG, "rl_quicklist_price||");
		intent = new Intent(context, PriceRatioActivity.class);
		intent.putExtra("quick", quick);
		startActivityForResult(intent, 103);
		CommonUtils.runActivityAnim((Activity) context, false);
	}

	/**
	 * 退款条例
	 */
	@OnClick(R.id.rl_quicklist_refundpolice)
	void rl_quicklist_refundpolice() {
		LogUtil.i(TAG, "rl_quicklist_refundpolice||");
		intent = new Intent(context, RefundPolicyActivity.class);
		intent.putExtra("quick", quick);
		startActivityForResult(intent, 104);
		CommonUtils.runActivityAnim((Activity) context, false);
	}

	/**
	 * 发送定制服务
	 */
	@OnClick(R.id.btn_quicklist_send)
	void btn_quicklist_send() {
		boolean isClickable = (Boolean) btn_quicklist_send.getTag();
		LogUtil.i(TAG, "btn_quicklist_send|isClickable|" + isClickable);
		if (isClickable) {
			if (isSendForOnce && CommonUtils.hasNetwork(context)) {
				isSendForOnce = false;
				SparseArray<Request> reqs = new SparseArray<Request>();
				req = new Request();
				StringBuffer sb = new StringBuffer();
				// All draft fields are sent as one key=value&... string; plan is the JSON string
				// stored into quick by the most recent refresh.
				sb.append("guestId=" +  guestId
						  + "&guideId=" + guideId
						  + "&price=" + quick.getPrice()
						  + "&ratio=" + quick.getRatio()
						  + "&refundPolicy=" + quick.getRefundPolicy()
						  + "&reachDate=" + quick.getReachDate()
						  + "&city=" + quick.getCity()
						  + "&adultCount=" + quick.getAdultCount()
						  + "&childCount=" + quick.getChildCount()
						  + "&plan=" + quick.getPlan());
				req.paramers = sb.toString();
				req.host = "http://api.trip.example/rest";
				req.path = "/order/submitQuick";
				reqs.put(0, req);
				getDataFromTask(context, Constants.NET_SUBMITQUICK, reqs, null, true,
						false, false);
			}
		}
	}
	
	
	/**
	 * These views and dialogs are shared by the three choice dialogs. Each dialog method inflates
	 * a fresh layout and overwrites view_choose_touristdetail and the list and container fields.
	 */
	public LinearLayout ll_choosedialog_touristdetail;
	public ListView mylist_choosedialog_touristdetail;
	public View view_choose_touristdetail;
	public AlertDialog chooseDialog = null;
	public AlertDialog chooseDialog2 = null;
	public AlertDialog chooseDialog3 = null;
	
    /**
     * Builds the adult-count chooser. Picking position 3 stores "3" and the label then reads
     * "3个成人". Picking the last row stores the over-15 label text itself as the count.
     */
    public void chooseAdultsDialog(){

		chooseDialog = new AlertDialog.Builder(context).create();
		view_choose_touristdetail = inflater.inflate(
				R.layout.dialog_choose_touristdetail, null);

		chooseDialog.setView(view_choose_touristdetail, 0, 0, 0, 0);
		ll_choosedialog_touristdetail = (LinearLayout) view_choose_touristdetail
				.findViewById(R.id.ll_choosedialog_touristdetail);

		mylist_choosedialog_touristdetail = (ListView) view_choose_touristdetail
				.findViewById(R.id.mylist_choosedialog_touristdetail);
		
		final String[] chooseData = new String[] { "0", "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12", "13", "14", "15","超过15" };
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				context,
				R.layout.item_touristdetail_choose,
				R.id.tv_choose_touristdetail,
				chooseData);
		mylist_choosedialog_touristdetail
				.setAdapter(arrayAdapter);
		mylist_choosedialog_touristdetail
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The stored value is the row's text, not its index, so it is later
						// compared with "0" as a string when deciding whether sending is allowed.
						String selected = chooseData[position];
						// 选择后立即赋值，防止页面重刷时，数据还未保存
						quick.setAdultCount(selected);
						// Setting the flag lets the next onPause save this draft in a form that
						// getDataDetail will restore.
						quick.setEditAndUnsend(true);
						handler.sendEmptyMessage(Constants.MSG_INIT_QUICKLIST);
						chooseDialog.dismiss();
					}
				});
		chooseDialog.setCanceledOnTouchOutside(true);
		// The content listener is attached after show(). Its empty body takes clicks on the
		// container so they do not reach the views behind it.
		chooseDialog.show();
		// 阻止点击事件传递到父控件
		ll_choosedialog_touristdetail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	
	}
	
	/**
	 * Same chooser as for adults, writing quick.childCount through chooseDialog2.
	 */
	public void chooseChildrenDialog(){

		chooseDialog2 = new AlertDialog.Builder(context).create();
		view_choose_touristdetail = inflater.inflate(
				R.layout.dialog_choose_touristdetail, null);

		chooseDialog2.setView(view_choose_touristdetail, 0, 0, 0, 0);
		ll_choosedialog_touristdetail = (LinearLayout) view_choose_touristdetail
				.findViewById(R.id.ll_choosedialog_touristdetail);

		mylist_choosedialog_touristdetail = (ListView) view_choose_touristdetail
				.findViewById(R.id.mylist_choosedialog_touristdetail);
		
		final String[] chooseData = new String[] { "0", "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12", "13", "14", "15","超过15" };
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				context,
				R.layout.item_touristdetail_choose,
				R.id.tv_choose_touristdetail,
				chooseData);
		mylist_choosedialog_touristdetail
				.setAdapter(arrayAdapter);
		mylist_choosedialog_touristdetail
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String selected = chooseData[position];
						// 选择后立即赋值，防止页面重刷时，数据还未保存
						quick.setChildCount(selected);
						quick.setEditAndUnsend(true);
						handler.sendEmptyMessage(Constants.MSG_INIT_QUICKLIST);
						chooseDialog2.dismiss();
					}
				});
		chooseDialog2.setCanceledOnTouchOutside(true);
		chooseDialog2.show();
		// 阻止点击事件传递到父控件
		ll_choosedialog_touristdetail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	
	}
	
	public TextView tv_choosedialog_touristdetail;
	/**
	 * The parameter shadows the timeInfo field. Callers pass that field, so the choices are its
	 * comma-separated cities in their listed order.
	 */
	public void chooseCityDialog(final User timeInfo){

		chooseDialog3 = new AlertDialog.Builder(context).create();
		view_choose_touristdetail = inflater.inflate(
				R.layout.dialog_choose_touristdetail, null);

		chooseDialog3.setView(view_choose_touristdetail, 0, 0, 0, 0);
		ll_choosedialog_touristdetail = (LinearLayout) view_choose_touristdetail
				.findViewById(R.id.ll_choosedialog_touristdetail);
		
		tv_choosedialog_touristdetail = (TextView) view_choose_touristdetail
				.findViewById(R.id.tv_choosedialog_touristdetail);

		mylist_choosedialog_touristdetail = (ListView) view_choose_touristdetail
				.findViewById(R.id.mylist_choosedialog_touristdetail);
		
		tv_choosedialog_touristdetail.setText("选择目的地");
		
		// A trailing comma adds no empty entry because split drops trailing empty strings, while
		// an empty middle entry such as "A,,B" still becomes a blank row.
		final String[] chooseData = timeInfo.getServiceCity().split(",");
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				context,
				R.layout.item_touristdetail_choose,
				R.id.tv_choose_touristdetail,
				chooseData);
		mylist_choosedialog_touristdetail
				.setAdapter(arrayAdapter);
		mylist_choosedialog_touristdetail
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String selected = chooseData[position];
						// 选择后立即赋值，防止页面重刷时，数据还未保存
						quick.setEditAndUnsend(true);
						quick.setCity(selected);
						handler.sendEmptyMessage(Constants.MSG_INIT_QUICKLIST);
						chooseDialog3.dismiss();
					}
				});
		chooseDialog3.setCanceledOnTouchOutside(true);
		chooseDialog3.show();
		// 阻止点击事件传递到父控件
		ll_choosedialog_touristdetail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	
	}
    
    
	/**
	 * Holds the raw history response: element 0 is the list of offers and element 1 the matching
	 * list of plan lists.
	 */
	List<Object> objects;

	public View commondialog;
	public RelativeLayout rl_attri1_dialog;
	public TextView tv_cancel_dialog;
	public TextView tv_confirm_dialog;

	public AlertDialog commonDialog = null;
	

	/**
	 * 对话框，确认载入历史行程
	 */
	public void historyQuickDialog(final List<Quick> quicks,final List<ArrayList<Plan>> plansArr) {

		commonDialog = new AlertDialog.Builder(context).create();
		commondialog = inflater.inflate(R.layout.dialog_common, null);

		commonDialog.setView(commondialog, 0, 0, 0, 0);

		rl_attri1_dialog = (RelativeLayout) commondialog
				.findViewById(R.id.rl_attri1_dialog);

		tv_cancel_dialog = (TextView) commondialog
				.findViewById(R.id.tv_cancel_dialog);
		tv_confirm_dialog = (TextView) commondialog
				.findViewById(R.id.tv_confirm_dialog);


		commonDialog.setCanceledOnTouchOutside(true);
		commonDialog.show();

		tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		});

		tv_confirm_dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if(quicks != null && quicks.size() > 0){
					quick = new Quick();
					quick = quicks.get(0);
				}
				if(plansArr != null && plansArr.size() > 0){
					plans = new ArrayList<Plan>();
					plans = plansArr.get(0);
				}
				quick.setEditAndUnsend(true);
				handler.sendEmptyMessage(Constants.MSG_INIT_QUICKLIST);
				
				commonDialog.dismiss();
			}
		});
		
	}

	/**
	 * Orders plans by date, earliest first. It returns 1, 0 or -1 from comparing the epoch
	 * milliseconds, which avoids the overflow that subtracting two long values and narrowing to
	 * int could cause.
	 */
	class SortByNewestdate implements Comparator {

		public int compare(Object obj1, Object obj2) {
			Plan plan1 = (Plan) obj1;
			Plan plan2 = (Plan) obj2;

			Date temp1 = PreferencesUtil.getDateByString(plan1.getDate());
			Date temp2 = PreferencesUtil.getDateByString(plan2.getDate());
			long newestdate1 = temp1.getTime();
			long newestdate2 = temp2.getTime();

			// 按日期从早到晚排序
			return newestdate1 > newestdate2 ? 1 : (newestdate1 == newestdate2 ? 0 : -1);
		}
	}
	
	
	/**
	 * Sizes the image view to a 50dp square with centre crop. The view must carry
	 * RelativeLayout.LayoutParams, or the cast throws.
	 */
	public void setBitmap(ImageView imageView, int screenWidth){
	    
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) imageView
        		.getLayoutParams();
        CommonUtils.getScreenSize();
        int photoW = CommonUtils.dip2px(context, 50f);
        int photoH= photoW;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        params.height = photoH;
        params.width = photoW;
        imageView.setLayoutParams(params);	    
	}
	
	/**
	 * Uses the same 50dp sizing as the two-argument form; the caller then puts the bitmap on the
	 * view itself.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap){
	    
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) imageView
        		.getLayoutParams();
        CommonUtils.getScreenSize();
        int photoW = CommonUtils.dip2px(context, 50f);
        int photoH= photoW;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        params.height = photoH;
        params.width = photoW;
        imageView.setLayoutParams(params);	    
	}

	/**
	 * Saves the draft on every pause, before super. Whether it is restored next time depends on
	 * its editAndUnsend flag.
	 */
	@Override
	protected void onPause() {
		PreferencesUtil.saveQuickList(context, guestId, guideId, quick);
		super.onPause();
	}
	
	/**
	 * 重写按返回键事件
	 */
	@Override
	public void onBackPressed() {

		mBundle.putBoolean("isNewestSent", isNewestSent);
		mIntent.putExtras(mBundle);
		setResult(201, mIntent);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Dispatches on the result code set by the child screen; requestCode is only logged. 201
	 * carries "selectDate", 202 and 205 carry "plans", and 203 and 204 carry "quick". Each case
	 * marks the draft unsent and repaints.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(TAG, "onActivityResult|requestCode|" + requestCode
				+ "|resultCode|" + resultCode);
		switch (resultCode) {
		case 201:
			if (data != null) {
				Date selectDate = (Date) data.getExtras().getSerializable(
						"selectDate");
				String dateStr = PreferencesUtil.getStandardDate(selectDate
						.getTime());
				quick.setReachDate(dateStr);
				quick.setEditAndUnsend(true);
				LogUtil.i(TAG, "onActivityResult case 201||selectDate|" + selectDate);
				handler.sendEmptyMessage(Constants.MSG_INIT_QUICKLIST);
			}
			break;
			
		case 202:
			if (data != null) {
				// The returned plan list replaces the field outright, so the adapter gets the new
				// list at the next refresh through setData.
				plans = (ArrayList<Plan>) data.getExtras()
						.getSerializable("plans");
				quick.setEditAndUnsend(true);
				LogUtil.i(TAG, "onActivityResult case 202||plans|" + plans);
				handler.sendEmptyMessage(Constants.MSG_INIT_QUICKLIST);
			}
			break;
		case 203:
			if (data != null) {
				// The returned Quick replaces the draft, so any field not carried back by the
				// child screen is lost from this draft.
				quick = (Quick) data.getExtras()
						.getSerializable("quick");
				quick.setEditAndUnsend(true);
				LogUtil.i(TAG, "onActivityResult case 203||quick|" + quick);
				handler.sendEmptyMessage(Constants.MSG_INIT_QUICKLIST);
			}
			break;
		case 204:
			if (data != null) {

				quick = (Quick) data.getExtras()
						.getSerializable("quick");
				quick.setEditAndUnsend(true);
				LogUtil.i(TAG, "onActivityResult case 204||quick|" + quick);
				handler.sendEmptyMessage(Constants.MSG_INIT_QUICKLIST);
			}
			break;
		case 205:
			if (data != null) {

				plans = (ArrayList<Plan>) data.getExtras()
						.getSerializable("plans");
				quick.setEditAndUnsend(true);
				LogUtil.i(TAG, "onActivityResult case 205||plans|" + plans);
				handler.sendEmptyMessage(Constants.MSG_INIT_QUICKLIST);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the answers to the requests started here, keyed by the tag passed to
	 * getDataFromTask. The superclass handles the call first.
	 */
	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_QUICKLIST:
			if(object != null){
				objects = (ArrayList<Object>) object;
				// The two lists run in parallel: the plan list at index 0 belongs to the offer at
				// index 0, which is all historyQuickDialog loads.
				ArrayList<Quick> quicks = (ArrayList<Quick>) objects.get(0);
				ArrayList<ArrayList<Plan>> plansArr = (ArrayList<ArrayList<Plan>>) objects.get(1);
				historyQuickDialog(quicks, plansArr);
			}else{
				if(CommonUtils.hasNetwork(context)){
					CommonUtils.showToast(context, "暂无订单历史！");
				}else{
					CommonUtils.showToast(context, "请检查网络！");
				}
			}
			break;
		case Constants.NET_USERINFO_CHAT:
			// Reset before the null check so that a failed fetch still allows another tap.
			forOnce = true;
			if(object != null){
				timeInfo = (User) object;
				// Saving first means getDataDetail reloads this same draft when it is marked
				// unsent. An unmarked draft is replaced by fresh defaults built from the new
				// timeInfo.
				PreferencesUtil.saveQuickList(context, guestId, guideId, quick);
				getDataDetail();
				// This fills the city only when the reloaded draft has none, so a city the user
				// already chose is kept.
				if (TextUtils.isEmpty(quick.getCity()) && !TextUtils.isEmpty(timeInfo.getServiceCity())
						&& timeInfo.getServiceCity().split(",").length > 0) {
					quick.setCity(timeInfo.getServiceCity().split(",")[0]);
				}
				// Rerunning process resets the header and button tag and posts a full repaint with
				// the reloaded draft.
				process();
				
				// 可以选择2个以上城市
				if (timeInfo != null && !TextUtils.isEmpty(timeInfo.getServiceCity())) {
					String[] chooseData = timeInfo.getServiceCity().split(",");
					if (chooseData.length > 1) {
						chooseCityDialog(timeInfo);
					}
				}
			}
			break;
		case Constants.NET_SUBMITQUICK:
			// Reset for both outcomes, so the button can submit again after a failure.
			isSendForOnce = true;
			if(object != null){
				
				String s  = (String) object;
				CommonUtils.showToast(context, "发送定制服务成功！");
				// The button is set back to inactive and grey before leaving, so it cannot be
				// tapped again while the screen closes.
				btn_quicklist_send.setTag(false);
				btn_quicklist_send.setBackgroundColor(context
						.getResources().getColor(
								R.color.bg_quicklist_grey));
				btn_quicklist_send.setTextColor(context
						.getResources().getColor(
								R.color.txt_leftmenu_name));
				btn_quicklist_send.setText("服务已发送等待确认");
				
				// Clearing the flag before saving makes the next visit start a fresh offer instead
				// of restoring this one.
				quick.setEditAndUnsend(false);
				// 保存到本地
				PreferencesUtil.saveQuickList(context, guestId, guideId,
						quick);
				
				isNewestSent = true;
				
				mBundle.putBoolean("isNewestSent", isNewestSent);
				mIntent.putExtras(mBundle);
				setResult(201, mIntent);
				finishAnim();
				
			}else{
				if(CommonUtils.hasNetwork(context)){
					CommonUtils.showToast(context, "发送定制服务失败！");
				}else{
					CommonUtils.showToast(context, "请检查网络！");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * A field initializer runs while the activity is constructed on the main thread, so this
	 * Handler uses the main looper and every message here is handled on the UI thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 添加备注
			case Constants.MSG_QUICKLIST_ADDREMARK_CLICK:
				// The row index comes from the adapter in arg1 and must be within plans. The
				// remark screen gets the whole list plus that index under request code 102.
				pos = msg.arg1;
				LogUtil.i(TAG,
						"MSG_QUICKLIST_ADDREMARK_CLICK|pos|"
								+ pos);
				Plan plan = plans.get(pos);
				if (plan != null) {
					intent = new Intent(context, RemarkActivity.class);
					intent.putExtra("pos", pos);
					intent.putExtra("plans", (Serializable)plans);
					startActivityForResult(intent, 102);
					CommonUtils.runActivityAnim((Activity) context, false);
				}

				break;
				
			// 切换是否用车
			case Constants.MSG_QUICKLIST_HASCAR_CLICK:
				// Flips the hasCar value of the plan at pos between "1" and "0". Any value other
				// than "1" becomes "1".
				pos = msg.arg1;
				for (int i = 0; i < plans.size(); i++) {
					Plan plan2 = plans.get(pos);
					if(i == pos){
						if(plan2.getHasCar().equals("1")){
							plans.get(i).setHasCar("0");
						}else{
							plans.get(i).setHasCar("1");
						}
					}
				}
				
				// The adapter gets the re-sorted list and redraws; quick.plan is not rewritten
				// here, only at the next MSG_INIT_QUICKLIST.
				Collections.sort(plans, new SortByNewestdate());
				quickListAdapter.setData(plans);
				quickListAdapter
				.notifyDataSetChanged();
				
				break;
				
			// 刷新日程列表
			case Constants.MSG_REFRESH_QUICKLISTADAPTER:
				// The adapter is created once, on the first refresh, and given the same plans
				// list. Later refreshes pass the current list through setData.
				Collections.sort(plans, new SortByNewestdate());
				if (quickListAdapter == null) {
					quickListAdapter = new QuickListAdapter(
							context,handler, plans,loader);

					mylist.setAdapter(quickListAdapter);
				} else {
					quickListAdapter.setData(plans);
					quickListAdapter
					.notifyDataSetChanged();
				}
				
				break;
				
			// 按当前数据刷新界面
			case Constants.MSG_INIT_QUICKLIST:
				// Redraws the whole form from quick and plans; every edit path ends by posting
				// this message.
				LogUtil.i(TAG, "MSG_INIT_QUICKLIST|quick|" + quick);
				// Sending is allowed only when: both counts are non-empty and not both "0"; date
				// and city are set; refund policy and ratio are non-zero; and price and plan are
				// non-empty. For example, 0 adults with 2 children passes the count check, while 0
				// and 0 fails it.
				if ((!TextUtils.isEmpty(quick.getAdultCount()) && !TextUtils.isEmpty(quick.getChildCount())) 
						&& (
								(!TextUtils.isEmpty(quick.getAdultCount()) && !TextUtils.isEmpty(quick.getChildCount()))
								&& 
								(!quick.getAdultCount().equals("0") || !quick.getChildCount().equals("0"))) 
						&& !TextUtils.isEmpty(quick.getReachDate()) 
						&& !TextUtils.isEmpty(quick.getCity())
						&& quick.getRefundPolicy() != 0 && quick.getRatio() != 0
						&& !TextUtils.isEmpty(quick.getPrice())
						&& !TextUtils.isEmpty(quick.getPlan())) {
					// The tag is what btn_quicklist_send checks; the colours only signal the state
					// to the user.
					btn_quicklist_send.setTag(true);
					btn_quicklist_send
							.setBackgroundDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.btn_quicklist_send_default));
					btn_quicklist_send.setTextColor(context
							.getResources().getColor(
									R.color.txt_leftmenu_name));
					btn_quicklist_send.setTextColor(context
							.getResources().getColor(
									R.color.white));
					btn_quicklist_send.setText("发送定制服务");
				} else {
					btn_quicklist_send.setTag(false);
					btn_quicklist_send.setBackgroundColor(context
							.getResources().getColor(
									R.color.bg_quicklist_grey));
					btn_quicklist_send.setTextColor(context
							.getResources().getColor(
									R.color.txt_quicklist_grey));
					btn_quicklist_send.setText("发送定制服务");
				}

				if (TextUtils.isEmpty(quick.getAdultCount())) {
					tv_quicklist_adultcount.setText("0个成人");
				} else {
					tv_quicklist_adultcount.setText(quick.getAdultCount()
							+ "个成人");
				}

				if (TextUtils.isEmpty(quick.getChildCount())) {
					tv_quicklist_childcount.setText("0个儿童");
				} else {
					tv_quicklist_childcount.setText(quick.getChildCount()
							+ "个儿童");
				}

				tv_quicklist_reachdate.setText(quick.getReachDate());
				
				if (TextUtils.isEmpty(quick.getCity())) {
					tv_quicklist_city.setText("请选择抵达城市");
				}else{
					tv_quicklist_city.setText(quick.getCity());
				}
				
				// 简约日程
				if (plans != null && plans.size() >0) {
					rl_quicklist_content.setVisibility(View.VISIBLE);
					rl_quicklist_initquick.setVisibility(View.GONE);
					
					// 将日程赋值
					Gson gson = new Gson();
					String planStr = gson.toJson(plans);
					quick.setPlan(planStr);
					
				}else{
					rl_quicklist_content.setVisibility(View.GONE);
					rl_quicklist_initquick.setVisibility(View.VISIBLE);
					quick.setPlan("");
				}

				// Collections.sort reorders plans in place. The adapter holds the same list, so
				// both see the date order.
				Collections.sort(plans, new SortByNewestdate());
				if (quickListAdapter == null) {
					quickListAdapter = new QuickListAdapter(
							context,handler, plans,loader);

					mylist.setAdapter(quickListAdapter);
				} else {
					quickListAdapter.setData(plans);
					quickListAdapter
					.notifyDataSetChanged();
				}

				// 价格
				if (TextUtils.isEmpty(quick.getPrice())) {
					tv_quicklist_price.setTextColor(context
							.getResources().getColor(
									R.color.txt_spotmajor_blue));
					tv_quicklist_price.setText("设定价格");
					rl_quicklist_pricedetail.setVisibility(View.GONE);
				}else{
					tv_quicklist_price.setText("¥" + quick.getPrice());
					tv_quicklist_price.setTextColor(context
							.getResources().getColor(
									R.color.txt_couponlist_red));
					rl_quicklist_pricedetail.setVisibility(View.VISIBLE);
					
					// ratio 100 ||  20
					if(quick.getRatio() == 100){
						tv_quicklist_pricedetail.setText("游客需要在线上支付全款，服务完成并确认服务后，您的账户会收到全款。");
					}
					if(quick.getRatio() == 20){
						// Double.parseDouble throws NumberFormatException if the stored price is
						// not numeric text.
						double price = Double.parseDouble(quick.getPrice());
						double ratio = 0.2;
						double topay = MathUtil.mul(price, ratio);
						// DecimalFormat "0.00" always prints two decimals, so a deposit of 30
						// shows as 30.00.
						DecimalFormat df = new DecimalFormat("0.00");
						String topayStr = df.format(topay);
						double rest = MathUtil.sub(price, topay);
						String restStr = df.format(rest);
						tv_quicklist_pricedetail.setText("应付订金：¥" + topayStr + "，\n尾款：¥" + restStr + "，\n尾款将在服务完成后，由游客当面支付给你。");
					}
				}
				
				// 退款政策
				if(quick.getRefundPolicy() != 0){
					tv_quicklist_refundpolice.setText(refundPolicys[quick.getRefundPolicy() - 1]);
				}else{
					tv_quicklist_refundpolice.setText(refundPolicys[0]);
				}	

				break;

			default:
				break;
			}
		}
	};

	 /**
     * 图片加载第一次显示监听器
     * 
     */

    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Records image URIs that have already faded in once. The list is synchronized because the
         * image loader calls these listener methods.
         */
        public final List<String> displayedImages = Collections
        		.synchronizedList(new LinkedList<String>());

        /**
         * Sizes the view before the image arrives, so the stub image is already shown at the final
         * 50dp square.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        	super.onLoadingStarted(imageUri, view);
            ImageView imageView = (ImageView) view;
            setBitmap(imageView, CommonUtils.getScreenSize()[0]);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // A null bitmap is ignored, so the view keeps its stub.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
                if (firstDisplay) {
                    // Only a URI's first successful display fades in over 500 ms. Later loads of
                    // the same URI set the bitmap directly.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        }
    }
}
