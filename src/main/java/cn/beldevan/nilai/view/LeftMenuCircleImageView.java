/*
 * Has no behaviour beyond the circular clipping it inherits from CircleImageView.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片
 */
public class LeftMenuCircleImageView extends CircleImageView {

	public LeftMenuCircleImageView(Context context) {
		super(context);
	}

	public LeftMenuCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
