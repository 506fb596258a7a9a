package com.zenteno.datepicker;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮数据适配器
 */
public interface WheelViewAdapter {
	/** 数据项个数 */
	int getItemsCount();

	/** 取得指定位置的视图 */
	View getItem(int index, View convertView, ViewGroup parent);
}
