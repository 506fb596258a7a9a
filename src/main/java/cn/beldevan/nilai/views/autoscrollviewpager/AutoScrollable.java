/*
 * Contract for a page-change listener that drives automatic paging: attach a ViewPager, start
 * scrolling and jump to pages.
 */
package cn.beldevan.nilai.views.autoscrollviewpager;

import android.support.v4.view.ViewPager;

public interface AutoScrollable extends ViewPager.OnPageChangeListener {
	void startAutoScroll();

	void scrollToPage(ViewPager rootView, int page);

	void setViewPager(ViewPager viewPager);

	void setCurrentItem(int index);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
