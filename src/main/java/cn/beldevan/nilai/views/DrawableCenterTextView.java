/*
 * A TextView that centers a compound drawable and its text as one block by translating the canvas
 * before the normal draw: left or right drawables shift it horizontally, a top drawable shifts it
 * vertically. Widths use the measured text, heights use the text size as the text's height, and
 * both add the drawable's intrinsic size and the drawable padding.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public DrawableCenterTextView(Context context) {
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
			canvas.translate((getWidth()-bodyWidth)/2, 0); // 平移
		}
		Drawable drawableTop = drawables[1];
		if (null != drawableTop) {
			int textHeight = getHeight();
			float textSize = getTextSize();
			int drawablePadding = getCompoundDrawablePadding();
			int drawableHeight = drawableTop.getIntrinsicHeight();
			float bodyHeight = textSize + drawableHeight + drawablePadding;
			// Example: height 100, text size 28, icon 40, padding 4 give a block of 72 and a shift
			// of 14. Text height is taken as one text size, so several lines are not measured.
			canvas.translate(0, (textHeight-bodyHeight)/2);
		}
		Drawable drawable2 = drawables[2];
		if (null != drawable2) {
			
			String text = getText().toString();
			float textWidth = getPaint().measureText(text);
			int drawablePadding = getCompoundDrawablePadding();
			int drawableWidth = drawable2.getIntrinsicWidth();
			float bodyWidth = textWidth + drawableWidth + drawablePadding;
			// The right padding becomes the free width, so the right drawable sits just after the
			// text; example: width 200 and block 92 give padding 108 and a shift of 54.
			setPadding(0, 0, (int)(getWidth()-bodyWidth), 0);
			canvas.translate((getWidth()-bodyWidth)/2, 0); // 平移
			
		}
		super.onDraw(canvas);
	}
}
