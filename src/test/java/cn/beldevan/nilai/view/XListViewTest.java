/*
 * Builds an XListView of three rows in a bare Activity, with a listener that appends "refresh;" or
 * "more;" to calls, then sends synthetic drags and reads the call log. pull sends DOWN at y 300,
 * twenty MOVE steps of dy/20 each, and UP. A positive dy drags down toward refresh and a negative
 * one drags up toward load more. The tests check the distance threshold, that refresh fires once
 * until stopRefresh, and that load more needs setPullLoadEnable.
 */
package cn.beldevan.nilai.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private final StringBuilder calls = new StringBuilder();

	private XListView showList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.append("refresh;");
			}

			@Override
			public void onLoadMore() {
				calls.append("more;");
			}
		});
		activity.setContentView(list);
		// Idling runs layout, so the list has children before the touches arrive.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static void pull(XListView list, int dy) {
		// Every event shares this one timestamp; only the y position changes.
		long t = SystemClock.uptimeMillis();
		float y = 300;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 0; i < 20; i++) {
			// For example, dy 40 gives 2 px per step, ending at y 340.
			y += dy / 20f;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
	}

	@Test
	public void pullDownRefreshesOnceUntilStopped() {
		XListView list = showList();
		pull(list, 40);
		// A 40 px drag stays below the refresh threshold, so no call is made.
		assertEquals("", calls.toString());
		pull(list, 400);
		pull(list, 400);
		// The second long pull comes while the list is still refreshing, so it adds no call.
		assertEquals("refresh;", calls.toString());
		list.stopRefresh();
		pull(list, 400);
		// After stopRefresh the same pull triggers a new refresh.
		assertEquals("refresh;refresh;", calls.toString());
	}

	@Test
	public void pullUpOrFooterClickLoadsMoreOnlyWhenEnabled() {
		XListView list = showList();
		pull(list, -300);
		// Load more is off by default, so the upward drag does nothing.
		assertEquals("", calls.toString());
		list.setPullLoadEnable(true);
		pull(list, -300);
		list.stopLoadMore();
		// The last child is the footer; clicking it after stopLoadMore asks for more a second
		// time.
		list.getChildAt(list.getChildCount() - 1).performClick();
		assertEquals("more;more;", calls.toString());
	}
}
