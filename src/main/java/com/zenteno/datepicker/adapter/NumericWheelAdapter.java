/*
 * Supplies the integers minValue through maxValue as wheel text, with index 0 being minValue, plus
 * an optional format and label.
 */
package com.zenteno.datepicker.adapter;

import android.content.Context;

/**
 * 数字滚轮适配器，数据项为 minValue..maxValue
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;
	/** 格式，如 "%02d" */
	private String format;
	/** 单位，如 "年" */
	private String label;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// With minValue 2000, index 5 gives 2005; format "%02d" would turn 5 into "05", and
			// the label is appended after formatting.
			int value = minValue + index;
			String text = format != null ? String.format(format, value) : Integer.toString(value);
			return label != null ? text + label : text;
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}
}
