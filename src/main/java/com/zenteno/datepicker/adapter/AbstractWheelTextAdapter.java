/*
 * Lets subclasses supply the count through getItemCount, which returns 0 unless overridden, so a
 * subclass must override either method or the wheel shows nothing.
 */
package com.zenteno.datepicker.adapter;

import android.content.Context;

/**
 * 文字滚轮适配器，子类给出数据项个数 getItemsCount 或 getItemCount
 */
public abstract class AbstractWheelTextAdapter extends WheelTextAdapter {

	protected AbstractWheelTextAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemsCount() {
		return getItemCount();
	}

	public int getItemCount() {
		return 0;
	}
}
