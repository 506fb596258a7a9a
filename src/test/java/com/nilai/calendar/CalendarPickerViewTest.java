/*
 * Exercises CalendarPickerView under Robolectric. show builds it in a plain activity spanning
 * today to two months on, logs selection callbacks as "+day" and "-day", and turns to page 1.
 * tapDay then clicks a day cell by its label. The tests check the shown month, that a tapped day
 * toggles on and off, and that displayOnly ignores taps.
 */
package com.nilai.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickerViewTest {

	/**
	 * JUnit creates a new instance for each test, so each test starts with an empty log.
	 */
	private final StringBuilder events = new StringBuilder();

	private CalendarPickerView show(boolean displayOnly) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CalendarPickerView view = new CalendarPickerView(activity);
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, 2);
		view.init(new Date(), last.getTime());
		if (displayOnly) {
			view.displayOnly();
		}
		view.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date) {
				events.append("+").append(date.getDate());
			}

			@Override
			public void onDateUnselected(Date date) {
				events.append("-").append(date.getDate());
			}
		});
		activity.setContentView(view);
		// Page 1 shows next month, whose 15th lies inside the range whatever today's date is.
		view.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/**
	 * findViewsWithText matches case-insensitive substrings, so "15" can also find other cells.
	 * Only the first cell whose text is exactly the day and that has a click listener is tapped;
	 * if none matches, nothing happens.
	 */
	private static void tapDay(CalendarPickerView view, String day) {
		ArrayList<View> found = new ArrayList<>();
		for (int i = 0; i < view.getChildCount(); i++) {
			view.getChildAt(i).findViewsWithText(found, day, View.FIND_VIEWS_WITH_TEXT);
		}
		for (View cell : found) {
			if (((TextView) cell).getText().toString().equals(day) && cell.hasOnClickListeners()) {
				cell.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}

	@Test
	public void tappingADayOfTheShownMonthSelectsAndUnselectsIt() {
		CalendarPickerView view = show(false);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		assertEquals(next.get(Calendar.MONTH), view.getCurrentMonth());
		assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", view.getCurrentYearMonth());
		assertTrue(view.hasPreMonth() && view.hasNextMonth());

		tapDay(view, "15");
		assertEquals(1, view.getSelectedDates().size());
		assertEquals(next.get(Calendar.MONTH), view.getSelectedDates().get(0).getMonth());
		tapDay(view, "15");
		// Two taps on the same day give one select and then one unselect callback, logged as
		// "+15-15".
		assertEquals("+15-15", events.toString());
		assertTrue(view.getSelectedDates().isEmpty());
	}

	@Test
	public void displayOnlyCalendarIgnoresTaps() {
		CalendarPickerView view = show(true);
		// In displayOnly mode no callback fires and nothing is selected; if no cell is clickable,
		// tapDay taps nothing.
		tapDay(view, "15");
		assertEquals("", events.toString());
		assertTrue(view.getSelectedDates().isEmpty());
	}
}
