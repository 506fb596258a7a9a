/*
 * Draws the image clipped to a circle, inheriting all behaviour from CircleImageView.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片
 */
public class GuideCircleImageView extends CircleImageView {

	public GuideCircleImageView(Context context) {
		super(context);
	}

	public GuideCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
