/*
 * Guide pager that forwards every page event to a ViewListener. It adds onEndPageSelected for a
 * drag that starts on the last page and comes to rest there without settling. setOnChangeListener
 * must be called before any paging, because the listener is used without a null check.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 引导页ViewPager：在最后一页继续向后滑时回调 onEndPageSelected
 */
public class ReViewPager extends ViewPager {
	/** 是否正停在页面中间（未在最后一页越界拖动） */
	public static boolean isCenter = false;

	/**
	 * listener and endEnabled are replaced on each call, but each call also adds a further
	 * page-change listener, so set it only once.
	 */
	private ViewListener listener;
	private boolean endEnabled;
	/**
	 * draggedAtEnd records whether the current drag began on the last page.
	 */
	private boolean draggedAtEnd;

	public ReViewPager(Context context) {
		super(context);
	}

	public ReViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** endEnabled 为 true 时最后一页越界拖动回调 onEndPageSelected */
	public void setOnChangeListener(ViewListener listener, boolean endEnabled) {
		this.listener = listener;
		this.endEnabled = endEnabled;
		addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// This flag is static, so every instance shares it. An offset of 0 pixels means a
				// page sits exactly in place.
				isCenter = positionOffsetPixels == 0;
				ReViewPager.this.listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				ReViewPager.this.listener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// With no adapter, atEnd is false and the end callback cannot fire.
				boolean atEnd = getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1;
				if (state == SCROLL_STATE_DRAGGING) {
					draggedAtEnd = atEnd;
				} else if (state == SCROLL_STATE_IDLE && draggedAtEnd && atEnd && isCenter && ReViewPager.this.endEnabled) {
					ReViewPager.this.listener.onEndPageSelected();
				} else if (state == SCROLL_STATE_SETTLING) {
					draggedAtEnd = false;
				}
				ReViewPager.this.listener.onPageScrollStateChanged(state);
			}
		});
	}

	public interface ViewListener {
		void onPageSelected(int position);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageScrollStateChanged(int state);

		/** 最后一页继续向后滑 */
		void onEndPageSelected();
	}
}
