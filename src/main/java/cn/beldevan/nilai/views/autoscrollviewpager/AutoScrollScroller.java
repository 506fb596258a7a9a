/*
 * A Scroller that multiplies the duration of every five-argument startScroll call by an adjustable
 * factor.
 */
package cn.beldevan.nilai.views.autoscrollviewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class AutoScrollScroller extends Scroller {
	/**
	 * The default of 1 leaves durations unchanged.
	 */
	private double scrollFactor = 1;

	public AutoScrollScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public AutoScrollScroller(Context context) {
		super(context);
	}

	/**
	 * Set the factor by which the duration will change
	 */
	public void setScrollFactor(double scrollFactor) {
		this.scrollFactor = scrollFactor;
	}

	public double getScrollFactor() {
		return scrollFactor;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// With factor 2 a 250 ms request runs for 500 ms; the product is truncated to an int.
		super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
	}
}
