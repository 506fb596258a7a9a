/*
 * Builds a dialog of up to three wheels and returns the chosen Items to an OnConfirmListener. Each
 * wheel shows the labels of a caller-supplied list of Item objects. Callers must set items,
 * starting indices, hidden columns and title before the dialog is created, because onCreate reads
 * them once to build the adapters and place each wheel. Scrolling updates the selected Item of the
 * wheel that stopped. Confirm passes all three selections, with null for a hidden column.
 */
package cn.beldevan.nilai.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import com.zenteno.core.image.StringUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.dialog.BaseDialog;
import com.zenteno.datepicker.OnWheelScrollListener;
import com.zenteno.datepicker.WheelView;
import com.zenteno.datepicker.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 滚轮选择器弹出窗
 *
 */
public class WheelPicker extends BaseDialog implements View.OnClickListener, OnWheelScrollListener {
	/** 标题栏 */
	private TextView titleView;
	/** 滚动轮选择控件 */
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private WheelView secondWheel;

	private OnConfirmListener confirmListener;

	/** 隐藏滚动控件 */
	private boolean hideHour;
	/**
	 * Read only in onCreate. The minute column cannot be hidden.
	 */
	private boolean hideSecond;
	/** 滚动轮数据 */
	private List<Item> hourItems;
	private List<Item> minuteItems;
	private List<Item> secondItems;

	/**
	 * Stay null for hidden columns and reach the listener as null.
	 */
	private Item selectedHour;
	private Item selectedMinute;
	private Item selectedSecond;

	/**
	 * Starting positions. Each must lie within its list, or getItem throws when the adapter looks
	 * it up.
	 */
	private int hourIndex;
	private int minuteIndex;
	private int secondIndex;

	private String title;

	public WheelPicker(Context context) {
		super(context, R.style.DialogTheme);
	}

	/** 初始化控件 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_time_picker);
		// 监听按键事件
		this.findViewById(R.id.btn_confirm).setOnClickListener(this);
		this.findViewById(R.id.btn_cancel).setOnClickListener(this);

		this.titleView = (TextView) findViewById(R.id.tv_title);
		// Here the title passes through StringUtils.toDisplayText, whereas setTitle after creation
		// writes the raw string.
		this.titleView.setText(StringUtils.toDisplayText(title));

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_wheel);
		if (hideHour) {
			// Each hidden column takes one unit off the weight sum, so hiding both lowers it by
			// two.
			layout.setWeightSum(layout.getWeightSum() - 1);
		}
		if (hideSecond) {
			layout.setWeightSum(layout.getWeightSum() - 1);
		}

		// 初始化滚轮控件
		hourWheel = (WheelView) findViewById(R.id.wheel_hour);
		if (hideHour) {
			hourWheel.setVisibility(View.GONE);
		} else {
			hourWheel.addScrollingListener(this);
			hourWheel.setCyclic(false);
			ItemAdapter hourAdapter = new ItemAdapter(getContext(), hourItems);
			hourWheel.setViewAdapter(hourAdapter);
			hourWheel.setCurrentItem(hourIndex);
			// Seeds the selection from the start index, so confirming without scrolling still
			// returns an Item.
			selectedHour = hourAdapter.getItem(hourIndex);
		}

		minuteWheel = (WheelView) findViewById(R.id.wheel_minute);
		minuteWheel.addScrollingListener(this);
		minuteWheel.setCyclic(false);
		ItemAdapter minuteAdapter = new ItemAdapter(getContext(), minuteItems);
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.setCurrentItem(minuteIndex);
		selectedMinute = minuteAdapter.getItem(minuteIndex);

		secondWheel = (WheelView) findViewById(R.id.wheel_second);
		if (hideSecond) {
			secondWheel.setVisibility(View.GONE);
		} else {
			secondWheel.addScrollingListener(this);
			secondWheel.setCyclic(false);
			ItemAdapter wheel2Adapter = new ItemAdapter(getContext(), secondItems);
			secondWheel.setViewAdapter(wheel2Adapter);
			secondWheel.setCurrentItem(secondIndex);
			selectedSecond = wheel2Adapter.getItem(secondIndex);
		}
	}

	/** 设置选中项 */
	public void setSelectedIndices(int hourIndex, int minuteIndex, int secondIndex) {
		this.hourIndex = hourIndex;
		this.minuteIndex = minuteIndex;
		this.secondIndex = secondIndex;
	}

	/** 隐藏不需要的列 */
	public void setHiddenColumns(boolean hideHour, boolean hideSecond) {
		this.hideHour = hideHour;
		this.hideSecond = hideSecond;
	}

	/** 设置滚动控件数据 */
	public void setItems(List<Item> hourItems, List<Item> minuteItems, List<Item> secondItems) {
		this.hourItems = hourItems;
		this.minuteItems = minuteItems;
		this.secondItems = secondItems;
	}

	/** 设置标题 */
	public void setTitle(String title) {
		this.title = title;
		// Before onCreate the view is null, so only the field is stored for later use.
		if (this.titleView != null) {
			this.titleView.setText(title);
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheelView) {
	}

	@Override
	public void onScrollingFinished(WheelView wheelView) {
		// The cast holds for the wheels set up in onCreate, which all use ItemAdapter.
		ItemAdapter viewAdapter = (ItemAdapter) wheelView.getViewAdapter();
		int currentItem = wheelView.getCurrentItem();

		if (wheelView == this.hourWheel) {
			this.selectedHour = viewAdapter.getItem(currentItem);
		} else if (wheelView == this.minuteWheel) {
			this.selectedMinute = viewAdapter.getItem(currentItem);
		} else if (wheelView == this.secondWheel) {
			this.selectedSecond = viewAdapter.getItem(currentItem);
		}
	}

	/** 设置确认监听器 */
	public void setConfirmListener(OnConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	/** 获取确认监听器 */
	public OnConfirmListener getConfirmListener() {
		return confirmListener;
	}

	@Override
	public void onClick(View v) {
		// 点击事件监控
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/dialog/WheelPicker", "onClick",
				"onClick(Landroid/view/View;)V");
		// Either button dismisses the dialog; only confirm calls the listener.
		dismiss();
		if (v.getId() == R.id.btn_confirm) {
			if (confirmListener != null) {
				confirmListener.onConfirm(this.selectedHour, this.selectedMinute, this.selectedSecond);
			}
		}
	}

	/** 滚轮数据实体 */
	public static final class Item<T> {
		/** 文本标签 */
		public String label;
		/** 值 */
		public T value;

		public Item(String label, T value) {
			this.label = label;
			this.value = value;
		}
	}

	/**
	 * 滚轮数据
	 *
	 */
	private static final class ItemAdapter extends AbstractWheelTextAdapter {
		private List<Item> items;

		protected ItemAdapter(Context context, List<Item> items) {
			super(context);
			// A null list becomes an empty one, so the wheel shows no rows.
			this.items = (items == null) ? Collections.<Item>emptyList() : items;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return getItem(index).label;
		}

		/**
		 * Returns the Item at index straight from the list; the index must be in range.
		 */
		public Item getItem(int index) {
			return items.get(index);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

	}

	public interface OnConfirmListener {

		void onConfirm(Item hour, Item minute, Item second);

	}

}
