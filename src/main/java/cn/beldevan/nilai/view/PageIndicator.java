package cn.beldevan.nilai.view;

import android.support.v4.view.ViewPager;

/**
 * Indicator that follows a ViewPager; because it is also a page change listener, it receives the
 * pager's scroll and selection events itself.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	/**
	 * Same as the single-argument form, then moves to initialPosition.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	void notifyDataSetChanged();

	/**
	 * <p>
	 * Set the current page of both the ViewPager and indicator.
	 * <p>
	 * This <strong>must</strong> be used if you need to set the page before the
	 * views are drawn on screen (e.g., default start page).
	 */
	void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
