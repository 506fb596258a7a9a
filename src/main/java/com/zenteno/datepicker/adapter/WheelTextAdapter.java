/*
 * Builds each wheel row as text: getItem creates or inflates the row view, finds its TextView and
 * fills it from the subclass's getItemText. By default the row is a bare TextView styled by
 * configureTextView. Setting itemResourceId to a layout and itemTextResourceId to a child id uses
 * that layout instead, and the default styling is then skipped.
 */
package com.zenteno.datepicker.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.datepicker.WheelViewAdapter;

/**
 * 文字滚轮适配器基类
 */
public abstract class WheelTextAdapter implements WheelViewAdapter {
	/** 用TextView作为数据项 */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** 无资源 */
	protected static final int NO_RESOURCE = 0;

	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	protected LayoutInflater inflater;

	/** 数据项布局及其中文字控件 */
	protected int itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
	protected int itemTextResourceId = NO_RESOURCE;

	protected WheelTextAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/** 数据项文字 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes return null, which WheelView replaces with a blank row.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = inflateView(itemResourceId, parent);
			}
			// With itemTextResourceId set to NO_RESOURCE, the row itself must be the TextView;
			// otherwise no text is set and the row is returned empty.
			TextView textView = findTextView(convertView, itemTextResourceId);
			if (textView != null) {
				CharSequence text = getItemText(index);
				// A null from getItemText shows as empty text rather than the word "null".
				textView.setText(text == null ? "" : text);
				if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
					configureTextView(textView);
				}
			}
			return convertView;
		}
		return null;
	}

	/** 设置默认文字样式 */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
		view.setLines(1);
		// The 8dp top and bottom padding adds to the row height that WheelView measures from item
		// 0.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
	}

	/** 取得数据项中的文字控件 */
	protected TextView findTextView(View view, int textResource) {
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		} else if (textResource != NO_RESOURCE) {
			return (TextView) view.findViewById(textResource);
		}
		return null;
	}

	/** 加载数据项布局 */
	protected View inflateView(int resource, ViewGroup parent) {
		switch (resource) {
			case NO_RESOURCE:
				// NO_RESOURCE yields no view at all.
				return null;
			case TEXT_VIEW_ITEM_RESOURCE:
				return new TextView(context);
			default:
				// With attachToRoot false, the layout is inflated with the parent's layout params
				// but is not attached to the parent.
				return inflater.inflate(resource, parent, false);
		}
	}
}
