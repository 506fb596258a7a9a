/*
 * Shows a dialog with hour, minute and optional second wheels and reports the picked values to an
 * OnTimeSetListener when confirm is tapped. setHideSecond must be called before onCreate runs,
 * because onCreate reads hideSecond once to build the layout. Scroll callbacks copy each wheel's
 * current index into hour, minute and second, and onClick hands those fields to the listener.
 */
package cn.beldevan.nilai.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.DateWheelAdapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.dialog.BaseDialog;
import com.zenteno.datepicker.OnWheelScrollListener;
import com.zenteno.datepicker.WheelView;

import java.util.ArrayList;
import java.util.List;

public class TimePicker extends BaseDialog implements View.OnClickListener, OnWheelScrollListener {
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private WheelView secondWheel;
	private OnTimeSetListener timeSetListener;
	/**
	 * Read only in onCreate, so changing it after the dialog is created has no effect.
	 */
	private boolean hideSecond;
	/**
	 * Hold the last settled wheel indices and stay 0 until that wheel finishes a scroll. Each
	 * adapter starts at 0, so index equals value: index 9 on the hour wheel is hour 9.
	 */
	private int hour;
	private int minute;
	private int second;

	/** 初始化控件 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_time_picker);
		// 监听按键事件
		this.findViewById(R.id.btn_confirm).setOnClickListener(this);
		this.findViewById(R.id.btn_cancel).setOnClickListener(this);
		LinearLayout layout_wheel = (LinearLayout) findViewById(R.id.layout_wheel);
		if (hideSecond) {
			// Takes one unit off the weight sum to account for the hidden second column.
			layout_wheel.setWeightSum(layout_wheel.getWeightSum() - 1);
		}

		// 初始化时分秒控件
		hourWheel = (WheelView) findViewById(R.id.wheel_hour);
		hourWheel.addScrollingListener(this);
		hourWheel.setCyclic(false);
		// Range 0 to 23 with "%02d", so hour 5 shows as "05" followed by the suffix.
		DateWheelAdapter wheel0Adapter = new DateWheelAdapter(getContext(), 0, 23, "%02d");
		wheel0Adapter.setSuffix("点");
		hourWheel.setViewAdapter(wheel0Adapter);

		minuteWheel = (WheelView) findViewById(R.id.wheel_minute);
		minuteWheel.addScrollingListener(this);
		minuteWheel.setCyclic(false);
		DateWheelAdapter wheel1Adapter = new DateWheelAdapter(getContext(), 0, 59, "%02d");
		wheel1Adapter.setSuffix("分");
		minuteWheel.setViewAdapter(wheel1Adapter);

		secondWheel = (WheelView) findViewById(R.id.wheel_second);
		if (hideSecond) {
			secondWheel.setVisibility(View.GONE);
		} else {
			secondWheel.addScrollingListener(this);
			secondWheel.setCyclic(false);
			DateWheelAdapter wheel2Adapter = new DateWheelAdapter(getContext(), 0, 59, "%02d");
			wheel2Adapter.setSuffix("秒");
			secondWheel.setViewAdapter(wheel2Adapter);
		}
	}

	/** 设置是否隐藏秒轮 */
	public void setHideSecond(boolean hideSecond) {
		this.hideSecond = hideSecond;
	}

	@Override
	public void onScrollingStarted(WheelView wheelView) {
	}

	@Override
	public void onScrollingFinished(WheelView wheelView) {
		// Identity comparison picks which field to update; any other wheel leaves all three fields
		// unchanged.
		if (wheelView == this.hourWheel) {
			this.hour = wheelView.getCurrentItem();
		} else if (wheelView == this.minuteWheel) {
			this.minute = wheelView.getCurrentItem();
		} else if (wheelView == this.secondWheel) {
			this.second = wheelView.getCurrentItem();
		}
	}

	public TimePicker(Context context) {
		super(context, R.style.DialogTheme);
	}

	/** 设置时间选择监听器 */
	public void setTimeSetListener(OnTimeSetListener timeSetListener) {
		this.timeSetListener = timeSetListener;
	}

	public OnTimeSetListener getTimeSetListener() {
		return timeSetListener;
	}

	/** 时间已经设置 */
	public interface OnTimeSetListener {
		public void onTimeSet(int hour, int minute, int second);
	}

	@Override
	public void onClick(View v) {
		// 点击事件监控
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/dialog/TimePicker", "onClick",
				"onClick(Landroid/view/View;)V");
		// Both buttons dismiss the dialog first. Only confirm then calls the listener, and nothing
		// is reported when no listener is set.
		dismiss();
		if (v.getId() == R.id.btn_confirm) {
			if (timeSetListener != null) {
				timeSetListener.onTimeSet(hour, minute, second);
			}
		}
	}

}
