/*
 * Adds nothing to XListView; it only exposes two of its constructors.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天记录列表：下拉载入更早的消息
 */
public class LoadMoreListView extends XListView {

	public LoadMoreListView(Context context) {
		super(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
