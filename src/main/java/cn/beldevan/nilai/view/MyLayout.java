/*
 * LinearLayout that stores a Context, given either at construction or later through setContext.
 * This class does not read the field.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 主屏幕布局
 */
public class MyLayout extends LinearLayout {
	private Context context;

	public MyLayout(Context context) {
		super(context);
		this.context = context;
	}

	public MyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
