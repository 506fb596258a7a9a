/*
 * Opens the notices screen against the test server and checks that it lists the two seeded
 * notices, with the new mark on the first only. Tapping that first notice should clear its flag in
 * the server store and remove the mark on screen.
 */
package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notices screen (NoticeActivity, opened from the message tab's notice icon). */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Rule
	public TestServer server = new TestServer();

	/**
	 * Measures and lays out the list at a fixed 720 by 1280, so the view holders exist before one
	 * is looked up by adapter position. A position with no holder returns null, and the call on it
	 * then throws.
	 */
	static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void noticesListShowsServerNoticesAndTapMarksNewOneRead() throws Exception {
		DemandTest.await(Fresco::hasBeenInitialized);
		NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class, new Intent()).setup().get();
		final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
		// The notices arrive asynchronously, so the test waits until the adapter holds both of
		// them.
		DemandTest.await(() -> list.getAdapter().getItemCount() == 2);
		View first = row(list, 0);
		assertEquals("新用户首单立减50元", ((TextView) first.findViewById(R.id.tv_description)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_new).getVisibility());
		// Only the first seeded notice carries the new mark.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_new).getVisibility());

		first.performClick();
		// The click reaches the server asynchronously, so the test waits on notice a1's stored
		// isNew flag. It then lays the list out again before checking that row 0 dropped the mark.
		DemandTest.await(() -> server.store().find("activityList", "activityId", "a1").getIntValue("isNew") == 0);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_new).getVisibility());
	}
}
