/*
 * Edits one remark of a calendar day and saves it to a remote calendar service. getData reads the
 * day, the existing remark list and a position from the launching intent, picking either a new
 * RemarkInfo (position -1) or the element at that index. Picker dialogs and text watchers write
 * straight into curRemarkInfo, and every wheel change posts RefreshUI so the handler copies the
 * object back into the views. Save sends the list with the edit applied as URL-encoded JSON; only
 * when handle gets a non-null reply is curRemarkInfos updated and returned to the caller with
 * result code 201.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.CalendarData;
import cn.beldevan.nilai.model.Data;
import cn.beldevan.nilai.model.RemarkInfo;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class RemarkInfoActivity extends BaseActivity implements NumberPicker.OnValueChangeListener{
	private static final String TAG = "RemarkInfoActivity";

	private static final String TAGLISTENER = "RemarkInfoListener";
	
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1, tv_sub_title2, tv_sub_next;
	
	@InjectView(R.id.tv_register_remarkinfo)
	TextView tv_register_remarkinfo;
	
	@InjectView(R.id.ll_remarkinfo_content)
	LinearLayout ll_remarkinfo_content;
	
	@InjectView(R.id.ll_remarkinfo_attri1)
	RelativeLayout ll_remarkinfo_attri1;
	
	@InjectView(R.id.ll_remarkinfo_attri2)
	RelativeLayout ll_remarkinfo_attri2;
	
	@InjectView(R.id.ll_remarkinfo_attri3)
	RelativeLayout ll_remarkinfo_attri3;
	
	@InjectView(R.id.tv_remarkinfo_attri1_content)
	TextView tv_remarkinfo_attri1_content;
	
	@InjectView(R.id.tv_remarkinfo_attri2_content)
	TextView tv_remarkinfo_attri2_content;
	
	@InjectView(R.id.tv_remarkinfo_attri3_content)
	TextView tv_remarkinfo_attri3_content;
	
	@InjectView(R.id.tv_remarkinfo_attri4_content)
	EditText tv_remarkinfo_attri4_content;
	
	@InjectView(R.id.tv_remarkinfo_attri5_content)
	EditText tv_remarkinfo_attri5_content;

	@InjectView(R.id.et_remarkinfo_attri6_content)
	EditText et_remarkinfo_attri6_content;

	/**
	 * The remark being edited; the dialogs, the text watchers, the handler and the save request
	 * all read or write this one instance.
	 */
	CalendarData curCalendarData;
	RemarkInfo curRemarkInfo;
	/**
	 * Remark list passed in by the caller; gains a new entry only in handle after a successful
	 * save, and is then sent back in the result.
	 */
	List<RemarkInfo> curRemarkInfos;
	/**
	 * -1 means a new remark to append; any other value is the index replaced in curRemarkInfos.
	 */
	int curRemarkPos;
	int pos;
	Data data;
	
	ArrayList<Object> objects;
	/**
	 * Choices for the order-type wheel, split from data in initAtriData; a wheel value is used
	 * directly as an index into this array.
	 */
	public String [] orderTypes;
	public LinearLayout ll_selectattris_remarkinfo;
	
	/**
	 * Replaced by each dialog call, as are the dialog view fields below; onValueChange compares
	 * pickers against whichever pair was found last.
	 */
	public AlertDialog attriDialog = null;
	public View dialog_selectattris_remarkinfo;
	public TextView tv_title_selectattris_remarkinfo;
	public View view_selectattri1_remarkinfo;
	public NumberPicker wheelview_selectattri1_remarkinfo;
	public NumberPicker wheelview_selectattri2_remarkinfo;
	public TextView tv_selectattri1_remarkinfo, tv_selectattri2_remarkinfo;
	public TextView tv_confirm_selectattris_remarkinfo;

	public String [] hours;
	public String [] minutes;
	
	public String [] adults;
	public String [] children;
	
	/**
	 * Which attribute the open dialog edits; onValueChange routes every wheel change by this
	 * value.
	 */
	WheelType wheelType = WheelType.Unknow;
	
	/**
	 * Kinds of picker dialog; each constant carries a fixed int code readable through getValue.
	 */
	public enum WheelType{
		OrderType(0), ServiceTime(1),
		Counts(2), Unknow(3);

		int value;

		private WheelType(int arg) {
			this.value = arg;
		}

		public int getValue() {
			return value;
		}
	}

	StringBuffer editAttri;
	/**
	 * Blocks a second save request; cleared when a save is sent and set again in handle whatever
	 * the reply.
	 */
	boolean forOnce = true;
	
	@Override
	protected void refreshDefault() {

	}

	@Override
	protected void loadLayout() {
		// Android requires window features before setContentView; ButterKnife.inject then needs
		// that content in place to find the annotated views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myApplication.addActivity(RemarkInfoActivity.this);
		setContentView(R.layout.activity_remarkinfo);
		ButterKnife.inject(this);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
		// The three watchers copy typed text into curRemarkInfo, so the save button sends the
		// latest field contents.
		tv_remarkinfo_attri4_content.addTextChangedListener(mTextWatcher4);
		tv_remarkinfo_attri5_content.addTextChangedListener(mTextWatcher5);
		et_remarkinfo_attri6_content.addTextChangedListener(mTextWatcher6);
	}

	@Override
	protected void getData() {
		mIntent = new Intent();
		mBundle = new Bundle();

		intent = getIntent();
		// The default -1 also covers launches without the extra, which are then treated as a new
		// remark.
		curRemarkPos = intent.getIntExtra("curRemarkPos", -1);
		curCalendarData = (CalendarData) intent.getSerializableExtra("curCalendarData");
		curRemarkInfos = (ArrayList<RemarkInfo>) intent.getSerializableExtra("curRemarkInfos");
		data = (Data) intent.getSerializableExtra("data");
		
		if(curRemarkPos == -1){
			curRemarkInfo = new RemarkInfo();
		}else{
			// curRemarkInfo is the list element itself, so edits made on this screen show in
			// curRemarkInfos before any save.
			curRemarkInfo = curRemarkInfos.get(curRemarkPos);
		}
		
		// Counts default to "0" because the handler calls equals("0") on both, which needs
		// non-null strings, and "0" also reads as blank in the save check.
		if(TextUtils.isEmpty(curRemarkInfo.getAdultCount())){
			curRemarkInfo.setAdultCount("0");
		}
		if(TextUtils.isEmpty(curRemarkInfo.getChildCount())){
			curRemarkInfo.setChildCount("0");
		}
		
		Log.i(TAG, "getData|data|" + data + "|curRemarkPos|" + curRemarkPos);
		Log.i(TAG, "getData|curRemarkInfo|" + curRemarkInfo);
		
		// Needs data with a non-null order-type string, since initAtriData splits it
		// unconditionally.
		initAtriData();
	}

	@Override
	protected void process() {
		tv_sub_title1.setText("备注");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setVisibility(View.VISIBLE);
		tv_sub_next.setText("保存");
		
		// Posted rather than run directly, so the views are filled on a later pass of the main
		// loop.
		handler.sendEmptyMessage(RefreshUI);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_sub_menu:
			finishAnim();
			break;

		// Save is refused when every field is blank; a count of "0" counts as blank, so a remark
		// holding only 0 adults and 0 children is rejected.
		case R.id.tv_sub_next:
			// 新增 备注
			if(TextUtils.isEmpty(curRemarkInfo.getOrderType())
					&& TextUtils.isEmpty(curRemarkInfo.getServiceTime())
					&& (TextUtils.isEmpty(curRemarkInfo.getAdultCount()) || "0".equals(curRemarkInfo.getAdultCount()))
					&& (TextUtils.isEmpty(curRemarkInfo.getChildCount()) || "0".equals(curRemarkInfo.getChildCount()))
					&& TextUtils.isEmpty(curRemarkInfo.getGuestName())
					&& TextUtils.isEmpty(curRemarkInfo.getGuestPhone())
					&& TextUtils.isEmpty(curRemarkInfo.getRemark())){
				CommonUtils.showToast(context, "请输入备注信息！");
				break;
			}
			
			if (CommonUtils.hasNetwork(context)) {
				// Cleared before sending, so further taps do nothing until handle runs for this
				// request.
				if (forOnce) {
					forOnce = false;
					
					// The request body is built from a separate list. Example: with two saved
					// remarks and curRemarkPos -1, temp holds three items, the new one at index 2,
					// while curRemarkInfos still holds two.
					List<RemarkInfo> temp = new  ArrayList<RemarkInfo>();
					
					if(curRemarkPos == -1){
						Log.i(TAG, "tv_sub_next|curRemarkPos|" + curRemarkPos);
						Log.i(TAG, "tv_sub_next|curRemarkInfo|" + curRemarkInfo);
						Log.i(TAG, "tv_sub_next|curRemarkInfos|" + curRemarkInfos);
						
						temp.addAll(curRemarkInfos);
						temp.add(curRemarkInfo);
					}else{
						temp.addAll(curRemarkInfos);
						// For an edit, set replaces index curRemarkPos, so that index must exist
						// in the passed list.
						temp.set(curRemarkPos, curRemarkInfo);
					}
					
					String curRemarkInfosStr = JSON.toJSONString(temp);
					
					Log.i(TAG, "tv_sub_next|curRemarkInfo|" + curRemarkInfo);
					Log.i(TAG, "tv_sub_next|curRemarkInfos|" + curRemarkInfos);
					Log.i(TAG, "tv_sub_next|curRemarkInfosStr|" + curRemarkInfosStr);
					
					editAttri = new StringBuffer();
					try {
						// Parameters form an ampersand-joined query string; only remarkInfo is
						// URL-encoded, since the JSON holds quotes, braces and possibly ampersands
						// that would otherwise split it.
						editAttri.append("userId=" + Constants.userId)
							.append("&password=" + myApplication.loginUser.getPassword())
							.append("&date=" + curCalendarData.getDate())
							.append("&status=" + curCalendarData.getStatus())
							.append("&remarkInfo=" +  URLEncoder.encode(curRemarkInfosStr, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// A single request keyed 0; handle switches on the same tag,
					// Constants.NET_CALENDAREDIT, to process the reply.
					SparseArray<Request> reqs = new SparseArray<Request>();
					req = new Request();
					req.paramers = editAttri.toString();
					req.host = "https://api.service.example/rest";
					req.path = "/calendar/edit";
					reqs.put(0, req);
					getDataFromTask(context, Constants.NET_CALENDAREDIT, reqs, null, true, false, false);
				}
			} else {
				CommonUtils.showToast(context, "请检查网络！");
			}
			break;
			
		default:
			break;
		}
	}
	
	@OnClick(R.id.tv_register_remarkinfo)
	void tv_register_remarkinfo() {
		
	}
	
	/**
	 * Each row opens the picker dialog for its own attribute; the row-to-type mapping lives only
	 * in these three methods.
	 */
	@OnClick(R.id.ll_remarkinfo_attri1)
	void ll_remarkinfo_attri1() {
		showDialog(WheelType.OrderType);
	}

	@OnClick(R.id.ll_remarkinfo_attri2)
	void ll_remarkinfo_attri2() {
		showDialog(WheelType.ServiceTime);
	}
	
	@OnClick(R.id.ll_remarkinfo_attri3)
	void ll_remarkinfo_attri3() {
		showDialog(WheelType.Counts);
	}

	/**
	 * Splits the comma-separated order types: "X,Y" gives two choices; String.split drops trailing
	 * empty entries, so "X," gives one.
	 */
	public void initAtriData() {
		orderTypes = data.getOrderType().split(",");
		
		Log.i(TAG, "initAtriData|orderTypes|" + orderTypes);
	}

	/**
	 * Linear search for the first index whose entry equals attri, or -1 when the array is null,
	 * attri is empty or nothing matches; e.g. {"X","Y"} with "Y" gives 1. The parameter and the
	 * local pos shadow the fields of the same names.
	 */
	int indexOfAttriData(String [] orderTypes, String attri) {
		int pos = -1;
		if (orderTypes != null) {
			for (int i = 0; i < orderTypes.length; i++) {
				if (!TextUtils.isEmpty(attri)) {
					if (orderTypes[i].equals(attri)) {
						pos = i;
						break;
					}
				}
			}
		}
		return pos;
	}

	/**
	 * Builds a fresh dialog on each call, rebinds the dialog view fields to it, and sets up the
	 * wheels for the chosen type from curRemarkInfo's current values. Wheel changes go to
	 * onValueChange; the confirm button closes the dialog.
	 */
	void showDialog(WheelType wheelType){
		attriDialog = new AlertDialog.Builder(context).create();
		dialog_selectattris_remarkinfo = inflater.inflate(R.layout.dialog_selectattris_remarkinfo, null);
		// Zero spacing lets the inflated layout fill the dialog to its edges.
		attriDialog.setView(dialog_selectattris_remarkinfo, 0, 0, 0, 0);
		attriDialog.setCanceledOnTouchOutside(true);
		attriDialog.show();

		ll_selectattris_remarkinfo = (LinearLayout) dialog_selectattris_remarkinfo.findViewById(R.id.ll_selectattris_remarkinfo);
		tv_title_selectattris_remarkinfo = (TextView) dialog_selectattris_remarkinfo
				.findViewById(R.id.tv_title_selectattris_remarkinfo);
		view_selectattri1_remarkinfo = dialog_selectattris_remarkinfo.findViewById(R.id.view_selectattri1_remarkinfo);
		wheelview_selectattri1_remarkinfo = (NumberPicker) dialog_selectattris_remarkinfo.findViewById(R.id.wheelview_selectattri1_remarkinfo);
		tv_selectattri1_remarkinfo = (TextView) dialog_selectattris_remarkinfo.findViewById(R.id.tv_selectattri1_remarkinfo);
		wheelview_selectattri2_remarkinfo = (NumberPicker) dialog_selectattris_remarkinfo.findViewById(R.id.wheelview_selectattri2_remarkinfo);
		tv_selectattri2_remarkinfo = (TextView) dialog_selectattris_remarkinfo.findViewById(R.id.tv_selectattri2_remarkinfo);
		tv_confirm_selectattris_remarkinfo = (TextView) dialog_selectattris_remarkinfo.findViewById(R.id.tv_confirm_selectattris_remarkinfo);
		
		// Stored before the wheels get this activity as listener, so onValueChange sees the right
		// type from the first change.
		this.wheelType = wheelType;
		
		switch (wheelType) {
		case OrderType:// 订单类型
			tv_title_selectattris_remarkinfo.setText("请选择订单类型");
			
			view_selectattri1_remarkinfo.setVisibility(View.GONE);
			tv_selectattri1_remarkinfo.setVisibility(View.GONE);
			wheelview_selectattri2_remarkinfo.setVisibility(View.GONE);
			tv_selectattri2_remarkinfo.setVisibility(View.GONE);
			
			// The wheel shows orderTypes text while its values are indexes 0 to length-1, so a
			// chosen value indexes orderTypes directly.
			wheelview_selectattri1_remarkinfo.setDisplayedValues(orderTypes);
			wheelview_selectattri1_remarkinfo.setMinValue(0);
			wheelview_selectattri1_remarkinfo.setMaxValue(orderTypes.length - 1);
			
			if(TextUtils.isEmpty(curRemarkInfo.getOrderType())){
				wheelview_selectattri1_remarkinfo.setValue(0);
			}else{
				// A stored type that is no longer among the choices falls back to the first entry.
				int orderTypepos = indexOfAttriData(orderTypes, curRemarkInfo.getOrderType());
				if(orderTypepos != -1){
					wheelview_selectattri1_remarkinfo.setValue(orderTypepos);
				}else{
					wheelview_selectattri1_remarkinfo.setValue(0);
				}
				
				Log.i(TAGLISTENER, "OrderType|getOrderType|" + curRemarkInfo.getOrderType() + "|orderTypepos|" + orderTypepos);
			}
			
			Log.i(TAGLISTENER, "OrderType|curRemarkInfo|" + curRemarkInfo);
			
			break;
		case ServiceTime:// 接待时间

			tv_title_selectattris_remarkinfo.setText("请选择接待时间");
			view_selectattri1_remarkinfo.setVisibility(View.VISIBLE);
			tv_selectattri1_remarkinfo.setVisibility(View.VISIBLE);
			tv_selectattri1_remarkinfo.setText("时");
			wheelview_selectattri2_remarkinfo.setVisibility(View.VISIBLE);
			tv_selectattri2_remarkinfo.setVisibility(View.VISIBLE);
			tv_selectattri2_remarkinfo.setText("分");
			
			// Hours run 0-23 and minutes 0-59; only the minute wheel is zero-padded by the
			// formatter, e.g. 5 shows as "05".
			wheelview_selectattri1_remarkinfo.setMaxValue(23);
			wheelview_selectattri1_remarkinfo.setMinValue(0);
			wheelview_selectattri2_remarkinfo.setMaxValue(59);
			wheelview_selectattri2_remarkinfo.setMinValue(0);
			
			wheelview_selectattri2_remarkinfo.setFormatter(new NumberPicker.Formatter() {
				public String format(int value){
					String minute = String.format("%02d", value);
					Log.i(TAGLISTENER, "format|value|" + value + "|minute|" + minute);
				    return minute;
				}
			});
			
			// With no stored time, both wheels stay at 0.
			if(TextUtils.isEmpty(curRemarkInfo.getServiceTime())){
				wheelview_selectattri1_remarkinfo.setMinValue(0);
				wheelview_selectattri2_remarkinfo.setMinValue(0);
			}else{
				// Expects the "H:MM" form that onValueChange writes: "9:05" sets the wheels to 9
				// and 5, and parseInt drops the leading zero.
				String [] times = curRemarkInfo.getServiceTime().split(":");
				
				if(TextUtils.isEmpty(times[0])){
					wheelview_selectattri1_remarkinfo.setValue(0);
				}else{
					wheelview_selectattri1_remarkinfo.setValue(Integer.parseInt(times[0]));
				}
				
				if(TextUtils.isEmpty(times[1])){
					wheelview_selectattri2_remarkinfo.setValue(0);
				}else{
					wheelview_selectattri2_remarkinfo.setValue(Integer.parseInt(times[1]));
				}
				
				Log.i(TAGLISTENER, "ServiceTime|times|" + times);
			}
			
			Log.i(TAGLISTENER, "ServiceTime|curRemarkInfo|" + curRemarkInfo);
			break;
			
			
		case Counts:// 人数
			tv_title_selectattris_remarkinfo.setText("请选择人数");
			
			view_selectattri1_remarkinfo.setVisibility(View.VISIBLE);
			tv_selectattri1_remarkinfo.setVisibility(View.VISIBLE);
			wheelview_selectattri2_remarkinfo.setVisibility(View.VISIBLE);
			tv_selectattri2_remarkinfo.setVisibility(View.VISIBLE);
			
			// Adults and children each range 0-15; getData makes sure both strings are set, so
			// parseInt gets the stored count.
			wheelview_selectattri1_remarkinfo.setMaxValue(15);
			wheelview_selectattri1_remarkinfo.setMinValue(0);
			wheelview_selectattri2_remarkinfo.setMaxValue(15);
			wheelview_selectattri2_remarkinfo.setMinValue(0);
			
			if(TextUtils.isEmpty(curRemarkInfo.getAdultCount())){
				wheelview_selectattri1_remarkinfo.setMinValue(0);
			}else{
				wheelview_selectattri1_remarkinfo.setValue(Integer.parseInt(curRemarkInfo.getAdultCount()));
				
				Log.i(TAGLISTENER, "Counts|getAdultCount|" + curRemarkInfo.getAdultCount());
			}
			
			if(TextUtils.isEmpty(curRemarkInfo.getChildCount())){
				wheelview_selectattri2_remarkinfo.setMinValue(0);
			}else{
				wheelview_selectattri2_remarkinfo.setValue(Integer.parseInt(curRemarkInfo.getChildCount()));
				
				Log.i(TAGLISTENER, "Counts|getChildCount|" + curRemarkInfo.getChildCount());
			}
			
			Log.i(TAGLISTENER, "Counts|curRemarkInfo|" + curRemarkInfo);
			
			break;
		default:
			break;
		}

		// Listeners are attached after the first setValue calls, and setValue itself reports no
		// change, so opening a dialog alone never edits curRemarkInfo.
		wheelview_selectattri1_remarkinfo.setFocusable(true);
		wheelview_selectattri1_remarkinfo.setFocusableInTouchMode(true);
		wheelview_selectattri1_remarkinfo.setOnValueChangedListener(this);

		wheelview_selectattri2_remarkinfo.setFocusable(true);
		wheelview_selectattri2_remarkinfo.setFocusableInTouchMode(true);
		wheelview_selectattri2_remarkinfo.setOnValueChangedListener(this);

		tv_confirm_selectattris_remarkinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the order type is written on confirm: an untouched wheel never calls
				// onValueChange, so the shown choice would otherwise be lost. Time and counts are
				// stored only when their wheels move.
				if (RemarkInfoActivity.this.wheelType == WheelType.OrderType) {
					int value = wheelview_selectattri1_remarkinfo.getValue();
					onValueChange(wheelview_selectattri1_remarkinfo, value, value);
				}
				attriDialog.dismiss();

			}
		});
	}
	
	/**
	 * Variant that sizes the dialog window to the screen width less CommonUtils.dip2px(context, 32
	 * + 16) and sets the layout straight on the window; its confirm button only dismisses.
	 */
	void showDialog2(WheelType wheelType) {
		attriDialog = new AlertDialog.Builder(context).create();
		attriDialog.setCanceledOnTouchOutside(true);
		attriDialog.show();

		Window window = attriDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		
		int[] screen = CommonUtils.getScreenSize();
		int width = screen[0] - CommonUtils.dip2px(context, 32 + 16);
		
		params.width = width;
		window.setAttributes(params);
		// Set after show(), so this layout replaces the content the dialog installs when it is
		// shown.
		window.setContentView(R.layout.dialog_selectattris_remarkinfo);

		ll_selectattris_remarkinfo = (LinearLayout) window.findViewById(R.id.ll_selectattris_remarkinfo);
		tv_title_selectattris_remarkinfo = (TextView) window.findViewById(R.id.tv_title_selectattris_remarkinfo);
		view_selectattri1_remarkinfo = window.findViewById(R.id.view_selectattri1_remarkinfo);
		wheelview_selectattri1_remarkinfo = (NumberPicker) window.findViewById(R.id.wheelview_selectattri1_remarkinfo);
		tv_selectattri1_remarkinfo = (TextView) window.findViewById(R.id.tv_selectattri1_remarkinfo);
		wheelview_selectattri2_remarkinfo = (NumberPicker) window.findViewById(R.id.wheelview_selectattri2_remarkinfo);
		tv_selectattri2_remarkinfo = (TextView) window.findViewById(R.id.tv_selectattri2_remarkinfo);
		tv_confirm_selectattris_remarkinfo = (TextView) window.findViewById(R.id.tv_confirm_selectattris_remarkinfo);
		
		this.wheelType = wheelType;
		
		switch (wheelType) {
		case OrderType:// 订单类型
			tv_title_selectattris_remarkinfo.setText("请选择订单类型");
			
			view_selectattri1_remarkinfo.setVisibility(View.GONE);
			tv_selectattri1_remarkinfo.setVisibility(View.GONE);
			wheelview_selectattri2_remarkinfo.setVisibility(View.GONE);
			tv_selectattri2_remarkinfo.setVisibility(View.GONE);
			
			// In this variant the order-type wheel gets no values or range, and the handler has no
			// case for -1.
			handler.sendEmptyMessage(-1);
			
			Log.i(TAGLISTENER, "OrderType|curRemarkInfo|" + curRemarkInfo);
			
			break;
		case ServiceTime:// 接待时间

			tv_title_selectattris_remarkinfo.setText("请选择接待时间");
			view_selectattri1_remarkinfo.setVisibility(View.VISIBLE);
			tv_selectattri1_remarkinfo.setVisibility(View.VISIBLE);
			tv_selectattri1_remarkinfo.setText("时");
			wheelview_selectattri2_remarkinfo.setVisibility(View.VISIBLE);
			tv_selectattri2_remarkinfo.setVisibility(View.VISIBLE);
			tv_selectattri2_remarkinfo.setText("分");
			
			wheelview_selectattri1_remarkinfo.setMaxValue(24);
			wheelview_selectattri1_remarkinfo.setMinValue(0);
			
			wheelview_selectattri2_remarkinfo.setMaxValue(60);
			wheelview_selectattri2_remarkinfo.setMinValue(0);
			
			wheelview_selectattri2_remarkinfo.setFormatter(new NumberPicker.Formatter() {
				public String format(int value){
					String minute = String.format("%02d", value);
					Log.i(TAGLISTENER, "format|value|" + value + "|minute|" + minute);
				    return minute;
				}
			});
			
			if(TextUtils.isEmpty(curRemarkInfo.getServiceTime())){
				wheelview_selectattri1_remarkinfo.setMinValue(0);
				wheelview_selectattri2_remarkinfo.setMinValue(0);
			}else{
				String [] times = curRemarkInfo.getServiceTime().split(":");
				
				if(TextUtils.isEmpty(times[0])){
					wheelview_selectattri1_remarkinfo.setValue(0);
				}else{
					wheelview_selectattri1_remarkinfo.setValue(Integer.parseInt(times[0]));
				}
				
				if(TextUtils.isEmpty(times[1])){
					wheelview_selectattri2_remarkinfo.setValue(0);
				}else{
					wheelview_selectattri2_remarkinfo.setValue(Integer.parseInt(times[1]));
				}
				
				Log.i(TAGLISTENER, "ServiceTime|times|" + times);
			}
			
			Log.i(TAGLISTENER, "ServiceTime|curRemarkInfo|" + curRemarkInfo);
			break;
			
		case Counts:// 人数
			tv_title_selectattris_remarkinfo.setText("请选择人数");
			
			view_selectattri1_remarkinfo.setVisibility(View.VISIBLE);
			tv_selectattri1_remarkinfo.setVisibility(View.VISIBLE);
			wheelview_selectattri2_remarkinfo.setVisibility(View.VISIBLE);
			tv_selectattri2_remarkinfo.setVisibility(View.VISIBLE);
			
			
			wheelview_selectattri1_remarkinfo.setMaxValue(15);
			wheelview_selectattri1_remarkinfo.setMinValue(0);
			wheelview_selectattri2_remarkinfo.setMaxValue(15);
			wheelview_selectattri2_remarkinfo.setMinValue(0);
			
			if(TextUtils.isEmpty(curRemarkInfo.getAdultCount())){
				wheelview_selectattri1_remarkinfo.setMinValue(0);
			}else{
				wheelview_selectattri1_remarkinfo.setValue(Integer.parseInt(curRemarkInfo.getAdultCount()));
				
				Log.i(TAGLISTENER, "Counts|getAdultCount|" + curRemarkInfo.getAdultCount());
			}
			
			if(TextUtils.isEmpty(curRemarkInfo.getChildCount())){
				wheelview_selectattri2_remarkinfo.setMinValue(0);
			}else{
				wheelview_selectattri2_remarkinfo.setValue(Integer.parseInt(curRemarkInfo.getChildCount()));
				
				Log.i(TAGLISTENER, "Counts|getChildCount|" + curRemarkInfo.getChildCount());
			}
			
			Log.i(TAGLISTENER, "Counts|curRemarkInfo|" + curRemarkInfo);
			
			break;
		default:
			break;
		}

		wheelview_selectattri1_remarkinfo.setOnValueChangedListener(this);

		wheelview_selectattri2_remarkinfo.setOnValueChangedListener(this);

		tv_confirm_selectattris_remarkinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attriDialog.dismiss();

			}
		});
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Log.i(TAGLISTENER, "onValueChange|picker|" + picker + "|oldVal|" + oldVal + "|newVal|" + newVal);
		switch (wheelType) {
		case OrderType:// 订单类型
			
			// newVal is an index into orderTypes, valid because showDialog limits the wheel to 0
			// to length-1.
			if(orderTypes != null && orderTypes.length > 0){
				curRemarkInfo.setOrderType(orderTypes[newVal]);
			}
			
			Log.i(TAGLISTENER, "onValueChange|curRemarkInfo|" + curRemarkInfo);
			break;
			
		case ServiceTime:// 接待时间
			
			// An hour change keeps the stored minutes: "9:05" with hour 14 becomes "14:05"; with
			// no stored time the minutes are "00". Hours are never padded.
			if(picker == wheelview_selectattri1_remarkinfo){
				if(TextUtils.isEmpty(curRemarkInfo.getServiceTime())){
					curRemarkInfo.setServiceTime(newVal + ":00");
				}else{
					String [] times = curRemarkInfo.getServiceTime().split(":");
					curRemarkInfo.setServiceTime(newVal + ":" + times[1]);
				}
				
				Log.i(TAGLISTENER, "onValueChange|ServiceTime|" + curRemarkInfo.getServiceTime());
				Log.i(TAGLISTENER, "onValueChange|curRemarkInfo|" + curRemarkInfo);
			}else{
				
				// A minute change keeps the stored hour and pads the minutes: 7 on "14:05" gives
				// "14:07"; with no stored time the hour is "0".
				String minute = String.format("%02d", newVal);

				if(TextUtils.isEmpty(curRemarkInfo.getServiceTime())){
					curRemarkInfo.setServiceTime("0:" + minute);
				}else{
					String [] times = curRemarkInfo.getServiceTime().split(":");
					
					curRemarkInfo.setServiceTime(times[0] + ":" + minute);
				}
				
				Log.i(TAGLISTENER, "ServiceTime|ServiceTime|" + curRemarkInfo.getServiceTime());
				Log.i(TAGLISTENER, "ServiceTime|curRemarkInfo|" + curRemarkInfo);
			}
			
			break;
			
		case Counts:// 人数
			// Both branches store the same value, so the count is simply replaced by newVal as a
			// string.
			if(picker == wheelview_selectattri1_remarkinfo){
				if(TextUtils.isEmpty(curRemarkInfo.getAdultCount())){
					curRemarkInfo.setAdultCount(newVal + "");
				}else{
					curRemarkInfo.setAdultCount(newVal + "");
				}
				
				Log.i(TAGLISTENER, "Counts|curRemarkInfo|" + curRemarkInfo);
			}else{
				if(TextUtils.isEmpty(curRemarkInfo.getChildCount())){
					curRemarkInfo.setChildCount(newVal + "");
				}else{
					curRemarkInfo.setChildCount(newVal + "");
				}
				
				Log.i(TAGLISTENER, "Counts|curRemarkInfo|" + curRemarkInfo);
			}
			break;
			
		default:
			break;
		}
		
		handler.sendEmptyMessage(RefreshUI);
	}

	/**
	 * Message code the handler treats as a request to fill the views from curRemarkInfo.
	 */
	private final static int RefreshUI = 780;

	/**
	 * Built while the activity is constructed on the main thread, so its messages run there and
	 * may touch views.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RefreshUI:
				// Empty attributes show a grey prompt; set ones show black text.
				if(!TextUtils.isEmpty(curRemarkInfo.getOrderType())){
					tv_remarkinfo_attri1_content.setText(curRemarkInfo.getOrderType());
					tv_remarkinfo_attri1_content.setTextColor(getResources().getColor(R.color.black));
				}else{
					tv_remarkinfo_attri1_content.setText("请选择订单类型");
					tv_remarkinfo_attri1_content.setTextColor(getResources().getColor(R.color.divider_grey1));
				}
				
				if(!TextUtils.isEmpty(curRemarkInfo.getServiceTime())){
					tv_remarkinfo_attri2_content.setText(curRemarkInfo.getServiceTime());
					tv_remarkinfo_attri2_content.setTextColor(getResources().getColor(R.color.black));
				}else{
					tv_remarkinfo_attri2_content.setText("请选择接待时间");
					tv_remarkinfo_attri2_content.setTextColor(getResources().getColor(R.color.divider_grey1));
				}
				
				// The count label is a prompt only when both counts are "0"; e.g. 2 adults and 0
				// children shows "2个成人0个儿童".
				if(curRemarkInfo.getAdultCount().equals("0") && curRemarkInfo.getChildCount().equals("0")){
					tv_remarkinfo_attri3_content.setText("请选择人数");
					tv_remarkinfo_attri3_content.setTextColor(getResources().getColor(R.color.divider_grey1));
				}else{
					tv_remarkinfo_attri3_content.setText(curRemarkInfo.getAdultCount() + "个成人" + curRemarkInfo.getChildCount() + "个儿童");
					tv_remarkinfo_attri3_content.setTextColor(getResources().getColor(R.color.black));
				}
				
				// Text fields are written only when a value exists, so an empty value leaves what
				// the user typed; setText fires the watchers, which store the same text back.
				if(!TextUtils.isEmpty(curRemarkInfo.getGuestName())){
					tv_remarkinfo_attri4_content.setText(curRemarkInfo.getGuestName());
				}
				
				if(!TextUtils.isEmpty(curRemarkInfo.getGuestPhone())){
					tv_remarkinfo_attri5_content.setText(curRemarkInfo.getGuestPhone());
				}
				
				if(!TextUtils.isEmpty(curRemarkInfo.getRemark())){
					et_remarkinfo_attri6_content.setText(curRemarkInfo.getRemark());
				}
				
				// Shows the content area once it has been filled.
				ll_remarkinfo_content.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * Copies the guest name into curRemarkInfo after every edit of its field.
	 */
	TextWatcher mTextWatcher4 = new TextWatcher() {
        private CharSequence temp;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	temp = s;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
        	curRemarkInfo.setGuestName(s.toString());
        }
    };
    
    
    /**
     * Copies the guest phone into curRemarkInfo after every edit of its field.
     */
    TextWatcher mTextWatcher5 = new TextWatcher() {
        private CharSequence temp;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	temp = s;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
        	curRemarkInfo.setGuestPhone(s.toString());
        }
    };
    
    /**
     * Copies the free-text remark into curRemarkInfo after every edit of its field.
     */
    TextWatcher mTextWatcher6 = new TextWatcher() {
        private CharSequence temp;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	temp = s;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
        	curRemarkInfo.setRemark(s.toString());
        }
    };
	
	@Override
	protected void onPause() {
		// The analytics session is paused and resumed in step with the activity lifecycle.
		MobclickAgent.onPause(this);
		super.onPause();
		Log.i(TAG, "onPause||");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i(TAG, "onResume||");
		
		// Refreshes on each return to the screen, so the views match curRemarkInfo after any
		// interruption.
		handler.sendEmptyMessage(RefreshUI);
	}

	@Override
	public void onBackPressed() {
		LogUtil.i(TAG, "onBackPressed||");
		finishAnim();
		super.onBackPressed();
	}
	
	/**
	 * Handles the save reply; forOnce is re-armed whatever the outcome, so the user can try again.
	 */
	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_CALENDAREDIT:
			forOnce = true;
			// Any non-null reply counts as success; the status string is only logged.
			if (object != null) {
				String status = (String) object;
				LogUtil.i(TAG, "NET_EDITPASSENGER|status|" + status);
				
				// Applies the edit to the real list the same way temp was built: appended for -1,
				// replaced at curRemarkPos otherwise.
				if(curRemarkPos == -1){
					curRemarkInfos.add(curRemarkInfo);
				}else{
					curRemarkInfos.set(curRemarkPos, curRemarkInfo);
				}
				
				mBundle.putInt("curRemarkPos", curRemarkPos);
				mBundle.putSerializable("curRemarkInfos", (Serializable) curRemarkInfos);
				
				mIntent.putExtras(mBundle);
				
				// Result code 201 with the extras curRemarkPos and curRemarkInfos is what the
				// calling screen receives.
				RemarkInfoActivity.this.setResult(201, mIntent);
				RemarkInfoActivity.this.finishAnim();
				
				
			} else {
				CommonUtils.showToast(context, "上传失败！");
			}
			handler.sendEmptyMessage(RefreshUI);
			break;
		default:
			break;
		}
	}
}
