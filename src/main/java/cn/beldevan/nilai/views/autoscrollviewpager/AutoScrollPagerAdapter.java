/*
 * Wraps another PagerAdapter so its pages can be paged through in a loop. When there are at least
 * two real pages, it exposes two extra positions: a copy of the last page before the first and a
 * copy of the first page after the last. Each position is translated to a real index before the
 * wrapped adapter is called, and isViewFromObject is passed through unchanged.
 */
package cn.beldevan.nilai.views.autoscrollviewpager;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AutoScrollPagerAdapter extends PagerAdapter {
	private PagerAdapter wrappedAdapter;

	public AutoScrollPagerAdapter(PagerAdapter wrappedAdapter) {
		this.wrappedAdapter = wrappedAdapter;
	}

	@Override
	public int getCount() {
		int N = wrappedAdapter == null ? 0 : wrappedAdapter.getCount();
		// With 3 real pages this returns 5. Position 0 shows page 2, positions 1 to 3 show pages 0
		// to 2, and position 4 shows page 0; counts of 0 and 1 are returned as is.
		return N > 1 ? N + 2 : N;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return super.getPageTitle(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d(AutoScrollPagerAdapter.class.getSimpleName(), "instantiateItem pos = " + position);
		/*
		 * If having a wrappedAdapter whose size is 1, then total count is also
		 * 1 so only the first block will be effective.
		 */
		if (position == 0) {
			return wrappedAdapter.instantiateItem(container, wrappedAdapter.getCount() - 1);
		} else if (position == wrappedAdapter.getCount() + 1) {
			return wrappedAdapter.instantiateItem(container, 0);
		}
		return wrappedAdapter.instantiateItem(container, position - 1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The position is shifted the same way instantiateItem shifts it.
		int realPosition = position - 1;
		if (position == 0) {
			realPosition = wrappedAdapter.getCount() - 1;
		} else if (position == wrappedAdapter.getCount() + 1) {
			realPosition = 0;
		}
		wrappedAdapter.destroyItem(container, realPosition, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return wrappedAdapter.isViewFromObject(view, object);
	}
}
