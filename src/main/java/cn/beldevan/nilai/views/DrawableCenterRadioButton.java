/*
 * A RadioButton that centers its left or right compound drawable together with the text by
 * shifting the canvas before the normal drawing. The block width is the measured text plus the
 * drawable's intrinsic width plus the drawable padding.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class DrawableCenterRadioButton extends RadioButton {

	public DrawableCenterRadioButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public DrawableCenterRadioButton(Context context) {
		super(context);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables(); // 获取drawleft
		Drawable drawable = drawables[0];
		if (null != drawable) {
			
			String text = getText().toString();
			float textWidth = getPaint().measureText(text);
			int drawablePadding = getCompoundDrawablePadding();
			int drawableWidth = drawable.getIntrinsicWidth();
			float bodyWidth = textWidth + drawableWidth + drawablePadding;
			// Example: width 200, text 60, icon 24, padding 8 give a block of 92 and a shift of
			// 54, leaving 54 free on each side.
			canvas.translate((getWidth()-bodyWidth)/2, 0); // 平移
		}
		Drawable drawable2 = drawables[2];
		if (null != drawable2) {
			
			String text = getText().toString();
			float textWidth = getPaint().measureText(text);
			int drawablePadding = getCompoundDrawablePadding();
			int drawableWidth = drawable2.getIntrinsicWidth();
			float bodyWidth = textWidth + drawableWidth + drawablePadding;
			// The right padding becomes the free width, so the right drawable sits just after the
			// text before the translate centers the block; width 200 and block 92 give padding
			// 108.
			setPadding(0, 0, (int)(getWidth()-bodyWidth), 0);
			canvas.translate((getWidth()-bodyWidth)/2, 0); // 平移
			
		}
		super.onDraw(canvas);
	}
}
