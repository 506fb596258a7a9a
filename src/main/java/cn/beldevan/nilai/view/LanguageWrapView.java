/*
 * Adds nothing to WordWrapView; it only exposes two of its constructors.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自动换行排列子视图
 */
public class LanguageWrapView extends WordWrapView {

	public LanguageWrapView(Context context) {
		super(context);
	}

	public LanguageWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
