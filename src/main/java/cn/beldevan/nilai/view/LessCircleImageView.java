/*
 * Draws the image clipped to a circle, exactly as its parent CircleImageView does.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片
 */
public class LessCircleImageView extends CircleImageView {

	public LessCircleImageView(Context context) {
		super(context);
	}

	public LessCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
