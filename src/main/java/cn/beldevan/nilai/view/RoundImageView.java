/*
 * Rounded-corner image that passes 6 to setCornerRadiusesDP for all four corners in both
 * constructors.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角图片
 */
public class RoundImageView extends SelectableRoundedImageView {

	public RoundImageView(Context context) {
		super(context);
		setCornerRadiusesDP(6, 6, 6, 6);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCornerRadiusesDP(6, 6, 6, 6);
	}
}
