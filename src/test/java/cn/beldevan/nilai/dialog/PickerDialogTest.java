/*
 * Opens each picker dialog from a screen that uses it and turns its wheels with synthetic drag
 * gestures. It then presses confirm or cancel and checks the text that comes back on the screen.
 * The helpers always look up the most recently shown dialog, so they must be called after the
 * click that opens it. Where the choices come from the stub server, the test awaits them before
 * dragging.
 */
package cn.beldevan.nilai.dialog;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.activity.EditDemandActivity;
import cn.beldevan.nilai.activity.ReserveActivity;
import cn.beldevan.nilai.activity.ap.ServiceLinesActivity;

import com.zenteno.datepicker.WheelView;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Each picker opened from a screen that uses it, as the user does, and its choice back on that screen. */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {

	@Rule
	public TestServer server = new TestServer();

	/** Drags the wheel as a finger would until it has moved by the given number of items. */
	public static void drag(WheelView wheel, int items) {
		// The target index is fixed before dragging, so the loop can stop as soon as the wheel
		// reaches it.
		int target = wheel.getCurrentItem() + items;
		long t = SystemClock.uptimeMillis();
		// The gesture starts at y 500. Moving the finger up (smaller y) advances the wheel and
		// moving it down goes back.
		float y = 500;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Moves 4 pixels per event, at most 2000 events, checking the wheel after each one.
		// Dragging by 2 from item 0 stops once the current item is 2.
		for (int i = 0; i < 2000 && wheel.getCurrentItem() != target; i++) {
			y += items > 0 ? -4 : 4;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		// The finger lifts where it stopped; the assertion then catches a wheel that never reached
		// the target or settled elsewhere.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
		assertEquals(target, wheel.getCurrentItem());
	}


	public static WheelView wheel(int id) {
		// Searches the latest dialog, so it finds the picker that was just opened.
		return (WheelView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	public static void press(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Both confirm and cancel must close the dialog.
		assertFalse(dialog.isShowing());
	}

	/** The demand editor as the home page opens it (with the city row). */
	public static EditDemandActivity demandScreen() {
		// show_city set to true gives the editor its city row.
		Intent intent = new Intent(RuntimeEnvironment.application, EditDemandActivity.class).putExtra("show_city", true);
		return Robolectric.buildActivity(EditDemandActivity.class, intent).setup().get();
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void demandCityIsPickedFromServerCities() throws Exception {
		EditDemandActivity page = demandScreen();
		page.findViewById(R.id.tv_out_city).performClick();
		// Waits until the wheels have an adapter, filled from the server, before dragging.
		await(() -> wheel(R.id.wheel_year).getViewAdapter() != null);
		// Moving the first wheel by 2 and the second by 1 picks the city expected below.
		drag(wheel(R.id.wheel_year), 2);
		drag(wheel(R.id.wheel_month), 1);
		press(R.id.btn_confirm);
		assertEquals("伦敦", text(page, R.id.tv_out_city));
	}

	@Test
	public void demandDateIsPickedAndCancelKeepsIt() {
		EditDemandActivity page = demandScreen();
		page.findViewById(R.id.tv_out_day).performClick();
		drag(wheel(R.id.wheel_year), 1);
		drag(wheel(R.id.wheel_month), 3);
		drag(wheel(R.id.wheel_day), 7);
		press(R.id.btn_confirm);
		// The expected text is built from the current calendar year plus one, so the test does not
		// depend on the year it runs in.
		String picked = (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-03-07";
		assertEquals(picked, text(page, R.id.tv_out_day));

		page.findViewById(R.id.tv_out_day).performClick();
		drag(wheel(R.id.wheel_month), 2);
		// Cancelling after moving a wheel must leave the confirmed date unchanged.
		press(R.id.btn_cancel);
		assertEquals(picked, text(page, R.id.tv_out_day));
	}

	@Test
	public void demandDaysArePickedFromOptionDialog() {
		EditDemandActivity page = demandScreen();
		ViewGroup days = (ViewGroup) page.findViewById(R.id.table_play_days);
		// The last child of the days table opens the option dialog.
		days.getChildAt(days.getChildCount() - 1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.lv_options)).performItemClick(null, 9, 9);
		assertFalse(dialog.isShowing());
		CheckBox ten = (CheckBox) days.getChildAt(3);
		assertEquals("10", ten.getText().toString());
		assertTrue(ten.isChecked());
	}

	@Test
	public void airportSeeOffTimeIsPicked() {
		Intent intent = ReserveActivity.createIntent(RuntimeEnvironment.application, 9, "7001", "东京", false);
		ReserveActivity page = Robolectric.buildActivity(ReserveActivity.class, intent).setup().get();
		// Airport see-off is chosen first, before the time row is opened.
		page.findViewById(R.id.rb_airport_see).performClick();
		page.findViewById(R.id.tv_use_car_time).performClick();
		drag(wheel(R.id.wheel_year), 1);
		// Each drag is computed from the wheel's current index: the day wheel goes to index 0 and
		// the month wheel to index 23. With the year wheel moved by 1, the expected result is
		// tomorrow at 23:00.
		drag(wheel(R.id.wheel_day), -wheel(R.id.wheel_day).getCurrentItem());
		drag(wheel(R.id.wheel_month), 23 - wheel(R.id.wheel_month).getCurrentItem());
		press(R.id.btn_confirm);
		// The expected date is tomorrow's calendar date, formatted yyyy-MM-dd.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(DateFormat.format("yyyy-MM-dd", tomorrow) + " 23:00", text(page, R.id.tv_use_car_time));
	}

	@Test
	public void serviceLinePlayTimeIsPicked() throws Exception {
		// The json extra sets routeType 1; the test awaits the play-duration row before clicking
		// it.
		Intent intent = new Intent().putExtra("service_id", "9905").putExtra("type", 11).putExtra("json", "{\"type\":{\"routeType\":1}}");
		ServiceLinesActivity page = Robolectric.buildActivity(ServiceLinesActivity.class, intent).setup().get();
		await(() -> page.findViewById(R.id.layout_play_duration) != null);
		page.findViewById(R.id.layout_play_duration).performClick();
		// One hour up and one minute down must leave 10:00 - 17:00 on the row, which the test
		// awaits.
		drag(wheel(R.id.wheel_hour), 1);
		drag(wheel(R.id.wheel_minute), -1);
		press(R.id.btn_confirm);
		await(() -> text(page, R.id.tv_play_duration).equals("10:00 - 17:00"));
	}
}
