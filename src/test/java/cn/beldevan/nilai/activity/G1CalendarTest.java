/*
 * Drives the local's own calendar end to end: log in as the local, open the calendar, turn to next
 * month, tap its 15th and mark it unavailable. It then adds a remark through the remark screen and
 * checks what the test server stored. openAndTapNextMonth15 is shared with other tests, and
 * markNextMonth15Busy builds on it. Stored records are found in the server's calendars collection
 * by the date string. A second opening of the calendar then checks that the remark and the status
 * come back from the server.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The G1 schedule (MainActivityGroup's calendar tab, started directly here) and the remark a day gets through RemarkInfoActivity (a tall screen, so the remark rows fit under the month). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class G1CalendarTest {

	@Rule
	public TestServer server = new TestServer();
	/**
	 * ISO date string, in yyyy-MM-dd form, for the 15th of next month. For example, a run in March
	 * gives the April 15th string. It is the key used to look up the calendar record on the
	 * server.
	 */
	private final String date = LocalDate.now().plusMonths(1).withDayOfMonth(15).toString();

	/** Opens the local's own calendar, turns to next month and taps its 15th, as the user does. */
	static CalendarDataActivity openAndTapNextMonth15() throws Exception {
		CalendarDataActivity page = Robolectric.buildActivity(CalendarDataActivity.class).setup().get();
		// Waits until the loaded data carries an order type, so the taps below act on a calendar
		// that is already filled in.
		await(() -> page.data != null && page.data.getOrderType() != null);
		page.findViewById(R.id.iv_right_calendardata).performClick();
		// Runs the queued main-thread work so the pager has turned to the next month before its
		// children are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pager = page.dialogView;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View month = pager.getChildAt(i);
			// The pager keeps neighbouring months laid out side by side. Only the child whose left
			// edge equals the pager width times the current item is the month on screen. For
			// example, with a width of 360 and item 2, that is the child at left 720.
			if (month.getLeft() != pager.getWidth() * page.dialogView.getCurrentItem()) {
				continue;
			}
			ArrayList<View> cells = new ArrayList<>();
			month.findViewsWithText(cells, "15", View.FIND_VIEWS_WITH_TEXT);
			for (View cell : cells) {
				// findViewsWithText matches any text containing 15. The regex keeps only a cell
				// reading exactly 15, optionally followed by a dot marker.
				if (((TextView) cell).getText().toString().matches("15•?")) {
					cell.performClick();
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one selected date proves the tap landed. Zero means no cell matched; two would
		// mean two cells were clicked.
		assertEquals(1, page.curSelectedDates.size());
		return page;
	}

	/** The local taps next month's 15th, shown 可接单, and marks it 不可接单 (stored with status 0). */
	private CalendarDataActivity markNextMonth15Busy() throws Exception {
		G1MineTest.loginAsLocal();
		CalendarDataActivity page = openAndTapNextMonth15();
		// The day starts as available, so the choice below really changes its state.
		assertEquals("可接单", G1MineTest.text(page.getWindow().getDecorView(), R.id.rb_isselect_calendardata));
		page.findViewById(R.id.ll_calendardata_choice1).performClick();
		// Waits for both the server record and the page's forOnce flag, so the round trip has
		// finished before the status is read.
		await(() -> server.store().find("calendars", "date", date) != null && page.forOnce);
		assertEquals("0", server.store().find("calendars", "date", date).getString("status"));
		return page;
	}

	@Test
	public void localMarksDayAddsRemarkAndSeesItAgain() throws Exception {
		CalendarDataActivity page = markNextMonth15Busy();

		// Opens the remark screen for a result. Robolectric only records the intent, so the screen
		// is built by hand from it.
		page.findViewById(R.id.ll_calendardata_choice0).performClick();
		Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
		RemarkInfoActivity remark = Robolectric.buildActivity(RemarkInfoActivity.class, open).setup().get();
		((EditText) remark.findViewById(R.id.tv_remarkinfo_attri4_content)).setText("王先生");
		((EditText) remark.findViewById(R.id.et_remarkinfo_attri6_content)).setText("机场接人");
		remark.findViewById(R.id.tv_sub_next).performClick();
		// Waiting on isFinishing makes the server reads below happen only after the remark has
		// been submitted.
		await(remark::isFinishing);
		JSONObject stored = server.store().find("calendars", "date", date);
		// The record must belong to the logged-in local, whose user id is 605.
		assertEquals("605", stored.getString("userId"));
		assertEquals("王先生", JSON.parseArray(stored.getString("remarkInfo")).getJSONObject(0).getString("guestName"));
		// Hands the remark screen's result code and intent back to the calendar by hand. After
		// this, the calendar is expected to show the remark line checked next.
		shadowOf(page).receiveResult(open, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		await(() -> HomeTest.find(page.getWindow().getDecorView(), "备注:机场接人") != null);

		// A fresh calendar instance reads from the server again. Seeing the remark and 不可接单 here
		// shows that both were persisted.
		CalendarDataActivity again = openAndTapNextMonth15();
		View root = again.getWindow().getDecorView();
		await(() -> HomeTest.find(root, "备注:机场接人") != null);
		assertEquals("不可接单", G1MineTest.text(root, R.id.rb_isselect_calendardata));
		// The server's plainPasswords collection must still be empty after the login and the
		// saves.
		assertEquals("[]", server.plainPasswords().toString());
	}

	/** The order type the picker shows is stored when the local confirms it without turning the wheel. */
	@Test
	public void orderTypeConfirmedAsShownIsStored() throws Exception {
		CalendarDataActivity page = markNextMonth15Busy();
		page.findViewById(R.id.ll_calendardata_choice0).performClick();
		RemarkInfoActivity remark = Robolectric.buildActivity(RemarkInfoActivity.class,
				shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
		// Opens the order-type picker and confirms it without turning the wheel. The first value
		// shown, 包车, must therefore be the one stored.
		remark.findViewById(R.id.ll_remarkinfo_attri1).performClick();
		remark.tv_confirm_selectattris_remarkinfo.performClick();
		remark.findViewById(R.id.tv_sub_next).performClick();
		await(remark::isFinishing);
		String stored = server.store().find("calendars", "date", date).getString("remarkInfo");
		assertEquals("包车", JSON.parseArray(stored).getJSONObject(0).getString("orderType"));
	}
}
