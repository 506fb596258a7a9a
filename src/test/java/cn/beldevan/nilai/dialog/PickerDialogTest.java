package cn.beldevan.nilai.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.widget.ListView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.data.SearchCity;

import com.zenteno.datepicker.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {

	@Rule
	public TestServer server = new TestServer();

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Drags the wheel as a finger would until it has moved by the given number of items. */
	static void drag(WheelView wheel, int items) {
		int target = wheel.getCurrentItem() + items;
		long t = SystemClock.uptimeMillis();
		float y = 500;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 0; i < 2000 && wheel.getCurrentItem() != target; i++) {
			y += items > 0 ? -4 : 4;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
		assertEquals(target, wheel.getCurrentItem());
	}

	@Test
	public void datePickerReturnsScrolledMonthAndCancelReturnsNothing() {
		final int[] picked = new int[3];
		DatePickerDialog dialog = new DatePickerDialog(activity, 1);
		dialog.useOneBasedIndex();
		dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(int year, int month, int date) {
				picked[0] = year;
				picked[1] = month;
				picked[2] = date;
			}
		});
		dialog.show();
		drag((WheelView) dialog.findViewById(R.id.wheel_month), 2);
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals(Arrays.toString(new int[]{Calendar.getInstance().get(Calendar.YEAR), 3, 1}), Arrays.toString(picked));
		assertFalse(dialog.isShowing());

		picked[1] = 0;
		dialog.show();
		drag((WheelView) dialog.findViewById(R.id.wheel_month), 1);
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertEquals(0, picked[1]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void timePickerDialogReturnsScrolledDate() {
		final AtomicReference<String> picked = new AtomicReference<>();
		TimePickerDialog dialog = new TimePickerDialog(activity);
		dialog.setOnDateTimeSetListener(new TimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void onDateTimeSet(String date, String hour, String minute) {
				picked.set(date + " " + hour + ":" + minute);
			}
		});
		dialog.show();
		drag((WheelView) dialog.findViewById(R.id.wheel_year), 1);
		drag((WheelView) dialog.findViewById(R.id.wheel_day), -((WheelView) dialog.findViewById(R.id.wheel_day)).getCurrentItem());
		drag((WheelView) dialog.findViewById(R.id.wheel_month), 23 - ((WheelView) dialog.findViewById(R.id.wheel_month)).getCurrentItem());
		dialog.findViewById(R.id.btn_confirm).performClick();

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(DateFormat.format("yyyy-MM-dd", tomorrow) + " 23:00", picked.get());
	}

	@Test
	public void cityPickerLoadsCitiesAndReturnsCityOfScrolledRegion() throws Exception {
		final AtomicReference<SearchCity.City> picked = new AtomicReference<>();
		CityPickerDialog dialog = new CityPickerDialog(activity);
		dialog.setOnCityPickedListener(new CityPickerDialog.OnCityPickedListener() {
			@Override
			public void onCityPicked(SearchCity.City city) {
				picked.set(city);
			}
		});
		dialog.show();
		WheelView regions = (WheelView) dialog.findViewById(R.id.wheel_year);
		for (int i = 0; i < 100 && regions.getViewAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		drag(regions, 2);
		drag((WheelView) dialog.findViewById(R.id.wheel_month), 1);
		dialog.findViewById(R.id.btn_confirm).performClick();

		assertEquals("伦敦", picked.get().name);
		assertEquals("伦敦", dialog.getSelectedCity().name);
	}

	@Test
	public void wheelPickerReturnsScrolledItems() {
		final WheelPicker.Item[] picked = new WheelPicker.Item[3];
		WheelPicker picker = new WheelPicker(activity);
		picker.setItems(null, Arrays.asList(new WheelPicker.Item("上午", 1), new WheelPicker.Item("下午", 2)),
				Arrays.asList(new WheelPicker.Item("1天", 1), new WheelPicker.Item("2天", 2), new WheelPicker.Item("3天", 3)));
		picker.setHiddenColumns(true, false);
		picker.setSelectedIndices(0, 0, 1);
		picker.setConfirmListener(new WheelPicker.OnConfirmListener() {
			@Override
			public void onConfirm(WheelPicker.Item hour, WheelPicker.Item minute, WheelPicker.Item second) {
				picked[0] = hour;
				picked[1] = minute;
				picked[2] = second;
			}
		});
		picker.show();
		drag((WheelView) picker.findViewById(R.id.wheel_minute), 1);
		drag((WheelView) picker.findViewById(R.id.wheel_second), 1);
		picker.findViewById(R.id.btn_confirm).performClick();

		assertNull(picked[0]);
		assertEquals("下午", picked[1].label);
		assertEquals(3, picked[2].value);
	}

	@Test
	public void optionDialogReturnsClickedOption() {
		final AtomicReference<String> picked = new AtomicReference<>();
		OptionDialog dialog = new OptionDialog(activity);
		dialog.setTitleText("服务时长");
		dialog.setOptions(Arrays.asList(new OptionDialog.Option("4小时", 4), new OptionDialog.Option("5小时", 5)));
		dialog.setOnOptionClickListener(new OptionDialog.OnOptionClickListener() {
			@Override
			public void onOptionClick(Dialog d, OptionDialog.Option option, int position) {
				picked.set(option.value + "@" + position);
			}
		});
		dialog.show();
		ListView list = (ListView) dialog.findViewById(R.id.lv_options);
		shadowOf(list).performItemClick(1);

		assertEquals("5@1", picked.get());
		assertFalse(dialog.isShowing());
	}
}
