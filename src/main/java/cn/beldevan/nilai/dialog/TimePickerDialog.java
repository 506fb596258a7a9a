/*
 * Shows a date, hour and minute picker and delivers the choice as strings through
 * OnDateTimeSetListener. onCreate sets the hour and minute wheels to the current clock time and
 * fills the selected fields, so confirming without scrolling still returns a value. After every
 * scroll, onScrollingFinished refreshes all three selections from the wheels. When the date wheel
 * is at item 0, it also pushes an earlier hour or minute forward to the current time. onClick then
 * zero-pads hour and minute and calls the listener before dismissing.
 */
package cn.beldevan.nilai.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.DateWheelAdapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.dialog.BaseDialog;
import com.zenteno.datepicker.OnWheelScrollListener;
import com.zenteno.datepicker.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerDialog extends BaseDialog implements View.OnClickListener, OnWheelScrollListener {
	private WheelView dateWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private DateWheelAdapter dateAdapter;
	private DateWheelAdapter hourAdapter;
	private DateWheelAdapter minuteAdapter;

	/** 当前选中的日期、小时和分钟 */
	private String selectedDate;
	private String selectedHour;
	private String selectedMinute;
	private OnDateTimeSetListener listener;

	/** 初始化控件 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date_time_picker);

		dateAdapter = new DateWheelAdapter(getContext(), 0, 100, "yyyy-MM-dd");
		hourAdapter = new DateWheelAdapter(getContext(), 0, 23, "%02d");
		hourAdapter.setSuffix("时");
		minuteAdapter = new DateWheelAdapter(getContext(), 0, 59, "%02d");
		minuteAdapter.setSuffix("分");

		dateWheel = (WheelView) findViewById(R.id.wheel_year);
		dateWheel.addScrollingListener(this);
		dateWheel.setCyclic(false);
		dateWheel.setViewAdapter(dateAdapter);

		hourWheel = (WheelView) findViewById(R.id.wheel_month);
		hourWheel.addScrollingListener(this);
		hourWheel.setCyclic(false);
		hourWheel.setViewAdapter(hourAdapter);

		minuteWheel = (WheelView) findViewById(R.id.wheel_day);
		minuteWheel.addScrollingListener(this);
		minuteWheel.setCyclic(false);
		minuteWheel.setViewAdapter(minuteAdapter);

		this.findViewById(R.id.btn_confirm).setOnClickListener(this);
		this.findViewById(R.id.btn_cancel).setOnClickListener(this);

		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		// The adapters start at 0, so hour 14 is item 14 and minute 30 is item 30.
		hourWheel.setCurrentItem(hour);
		minuteWheel.setCurrentItem(minute);

		selectedDate = dateAdapter.getItemText(dateWheel.getCurrentItem()).toString();
		selectedHour = String.valueOf(hourWheel.getCurrentItem());
		selectedMinute = String.valueOf(minuteWheel.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		// 点击事件监控
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/dialog/TimePickerDialog", "onClick",
				"onClick(Landroid/view/View;)V");
		// The listener gets padded values: selectedHour "7" becomes "07". Cancel, or a missing
		// listener, only dismisses.
		if (v.getId() == R.id.btn_confirm && listener != null) {
			listener.onDateTimeSet(selectedDate, String.format("%02d", Integer.valueOf(selectedHour)),
					String.format("%02d", Integer.valueOf(selectedMinute)));
		}
		this.dismiss();
	}

	public TimePickerDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	@Override
	public void onScrollingStarted(WheelView wheelView) {
	}

	@Override
	public void onScrollingFinished(WheelView wheelView) {
		// All three selections are re-read from the wheels, whichever wheel moved.
		selectedDate = dateAdapter.getItemText(dateWheel.getCurrentItem()).toString();
		selectedHour = String.valueOf(hourWheel.getCurrentItem());
		selectedMinute = String.valueOf(minuteWheel.getCurrentItem());

		/** 如果当前选的的是今天，不能选之前的时间 */
		if (dateWheel.getCurrentItem() == 0) {
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);

			if (hourWheel.getCurrentItem() < hour) {
				hourWheel.setCurrentItem(hour);
				minuteWheel.setCurrentItem(minute);

				selectedHour = String.valueOf(hour);
				selectedMinute = String.valueOf(minute);
			} else if (hour == hourWheel.getCurrentItem() && minuteWheel.getCurrentItem() < minute) {
				minuteWheel.setCurrentItem(minute);
				selectedMinute = String.valueOf(minute);
			}
		}
	}

	/** 设置日期改变监听器 */
	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.listener = listener;
	}

	/** 日期已经设置 */
	public interface OnDateTimeSetListener {
		public void onDateTimeSet(String date, String hour, String minute);
	}

}
