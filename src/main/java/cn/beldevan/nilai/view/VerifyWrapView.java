/*
 * Lays out children left to right with wrapping, exactly as WordWrapView does, under a separate
 * class name for use in layouts.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自动换行排列子视图
 */
public class VerifyWrapView extends WordWrapView {

	public VerifyWrapView(Context context) {
		super(context);
	}

	public VerifyWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
