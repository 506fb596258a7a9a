/*
 * Draws the image clipped to a circle exactly as CircleImageView does.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片
 */
public class BlurCircleImageView extends CircleImageView {

	public BlurCircleImageView(Context context) {
		super(context);
	}

	public BlurCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
