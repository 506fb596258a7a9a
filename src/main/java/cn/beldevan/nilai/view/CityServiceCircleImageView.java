/*
 * Has no behaviour beyond CircleImageView's circular clipping.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片
 */
public class CityServiceCircleImageView extends CircleImageView {

	public CityServiceCircleImageView(Context context) {
		super(context);
	}

	public CityServiceCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
