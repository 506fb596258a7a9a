/*
 * A vertical index bar that splits its height evenly among the group index letters. It draws the
 * touched letter in a highlight colour. While a finger moves over it, it reports each newly
 * entered letter to the listener. The touch handler keeps the selection index in choose, and
 * onDraw reads it.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.beldevan.nilai.model.PhoneCodeList;

import java.util.ArrayList;

/**
 * 右侧字母索引条
 */
public class SideBar extends View {
	private String[] letters = new String[0];
	/**
	 * -1 means no letter is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private OnTouchingLetterChangedListener listener;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** 用各分组的索引字母作为索引 */
	public void setLetters(ArrayList<PhoneCodeList> lists) {
		letters = new String[lists.size()];
		for (int i = 0; i < letters.length; i++) {
			letters[i] = lists.get(i).getIndex();
		}
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		// Each letter gets an equal slice of the height.
		float itemHeight = getHeight() / (float) letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? 0xFF00AAFC : 0xFF585858);
			// The baseline sits three quarters of the way down each slice; for example, 26 letters
			// in 260 px give 10 px slices, so letter 2 is drawn at y = 27.5.
			canvas.drawText(letters[i], getWidth() / 2f, itemHeight * i + itemHeight * 0.75f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (letters.length == 0) {
			return true;
		}
		// Maps the touch y to a slice; at height 260 with 26 letters, y = 95 gives index 9.
		int index = (int) (event.getY() / getHeight() * letters.length);
		// Lifting or cancelling the touch clears the highlight without calling the listener.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else if (index != choose && index >= 0 && index < letters.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(letters[index]);
			}
		}
		invalidate();
		// Every event is consumed, even when there are no letters, so the view underneath never
		// receives these touches.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
