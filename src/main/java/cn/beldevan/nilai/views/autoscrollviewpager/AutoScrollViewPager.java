package cn.beldevan.nilai.views.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that turns to the next page every interval while auto scroll runs, back to the first
 * page after the last.
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 3000;
	private boolean autoScrolling;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (!autoScrolling || adapter == null || adapter.getCount() < 2) {
				return;
			}
			setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		startAutoScroll(interval);
	}

	/**
	 * Starts turning pages; the first turn comes after the given delay, later ones every interval.
	 */
	public void startAutoScroll(int delay) {
		startAutoScroll((long) delay);
	}

	private void startAutoScroll(long delay) {
		autoScrolling = true;
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, delay);
	}

	public void stopAutoScroll() {
		autoScrolling = false;
		handler.removeCallbacks(scrollTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
