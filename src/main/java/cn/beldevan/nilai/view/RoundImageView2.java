/*
 * Same 6-unit rounded corners as RoundImageView, with no further behaviour.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角图片
 */
public class RoundImageView2 extends RoundImageView {

	public RoundImageView2(Context context) {
		super(context);
	}

	public RoundImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
