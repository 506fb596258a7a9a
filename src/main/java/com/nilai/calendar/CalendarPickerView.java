/*
 * A ViewPager that shows one month per page between a minimum and a maximum date and lets the user
 * toggle day selection. init() builds the month list and a fresh adapter. The with* methods
 * replace the selected, remarked and unbookable sets and trigger a rebuild. All stored dates are
 * normalized to local midnight so that Date.equals finds them again. Each page is built from
 * scratch by buildMonth, and the adapter reports POSITION_NONE so that every data change recreates
 * the visible pages.
 */
package com.nilai.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 按月翻页的日历：每页一个月，点日期选中或取消（displayOnly 时只显示）
 */
public class CalendarPickerView extends ViewPager {
	/**
	 * ARGB text and background colors for the day states.
	 */
	private static final int COLOR_SELECTED = 0xFF00AAFC;
	private static final int COLOR_UNBOOKABLE = 0xFFBBBBBB;
	private static final int COLOR_REMARKED = 0xFFFF9800;
	private static final int COLOR_NORMAL = 0xFF424242;

	private final List<Calendar> months = new ArrayList<Calendar>();
	private final List<Date> selectedDates = new ArrayList<Date>();
	private final List<Date> remarkedDates = new ArrayList<Date>();
	private final List<Date> unBookableDates = new ArrayList<Date>();
	private Calendar minDate;
	private Calendar maxDate;
	private boolean displayOnly;
	/** 下标1-7对应周日到周六 */
	private String[] shortWeekdays = {"", "日", "一", "二", "三", "四", "五", "六"};
	private OnDateSelectedListener listener;

	public CalendarPickerView(Context context) {
		super(context);
	}

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示 minDate 所在月到 maxDate 所在月，清空已有的选择 */
	public CalendarPickerView init(Date minDate, Date maxDate) {
		// Both bounds are truncated to midnight, so a day equal to either bound falls inside the
		// range.
		this.minDate = dayOf(minDate);
		this.maxDate = dayOf(maxDate);
		displayOnly = false;
		// Only the selection is cleared here; remarked and unbookable dates are kept.
		selectedDates.clear();
		months.clear();
		Calendar month = dayOf(minDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Example: minDate Jan 15 and maxDate Mar 3 give months Jan 1, Feb 1 and Mar 1. Apr 1 is
		// after maxDate and stops the loop.
		while (!month.after(this.maxDate)) {
			months.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		setAdapter(new MonthAdapter());
		return this;
	}

	/**
	 * Must be called after init, which resets the flag to false.
	 */
	public CalendarPickerView displayOnly() {
		displayOnly = true;
		return this;
	}

	/**
	 * Indexes 1 to 7 are read, so the array needs at least 8 entries, with index 0 unused.
	 */
	public CalendarPickerView setShortWeekdays(String[] shortWeekdays) {
		this.shortWeekdays = shortWeekdays;
		refresh();
		return this;
	}

	public CalendarPickerView withRemarkedDates(Collection<Date> dates) {
		return setDates(remarkedDates, dates);
	}

	public CalendarPickerView withUnBookableDates(Collection<Date> dates) {
		return setDates(unBookableDates, dates);
	}

	public CalendarPickerView withSelectedDates(Collection<Date> dates) {
		return setDates(selectedDates, dates);
	}

	private CalendarPickerView setDates(List<Date> target, Collection<Date> dates) {
		target.clear();
		if (dates != null) {
			for (Date date : dates) {
				if (date != null) {
					// Stored as midnight of that day, so later contains and remove calls match the
					// dates built by buildMonth.
					target.add(dayOf(date).getTime());
				}
			}
		}
		refresh();
		return this;
	}

	private void refresh() {
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}

	public List<Date> getSelectedDates() {
		// Returns a copy, so callers cannot change the internal selection.
		return new ArrayList<Date>(selectedDates);
	}

	/** 当前页的月份，0-11 */
	public int getCurrentMonth() {
		// Requires init to have built at least one month.
		return months.get(getCurrentItem()).get(Calendar.MONTH);
	}

	/** 本月所在页，不在范围内时为-1 */
	public int getCurrentMonthPosition() {
		Calendar today = Calendar.getInstance();
		for (int i = 0; i < months.size(); i++) {
			if (months.get(i).get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& months.get(i).get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
				return i;
			}
		}
		return -1;
	}

	public String getCurrentYearMonth() {
		Calendar month = months.get(getCurrentItem());
		return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
	}

	public boolean hasPreMonth() {
		return getCurrentItem() > 0;
	}

	public boolean hasNextMonth() {
		return getCurrentItem() < months.size() - 1;
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	/** 高度取当前月页面的高度 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each page is measured with unspecified height to get its natural height, and the pager
		// then fixes its own height to the tallest. Every page has 7 rows of the same height, so
		// this is one page height.
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (height > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private static Calendar dayOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private void onDayClick(Date date) {
		if (displayOnly) {
			return;
		}
		// Removal works because the clicked date and the stored dates are both midnight values.
		if (selectedDates.remove(date)) {
			refresh();
			if (listener != null) {
				listener.onDateUnselected(date);
			}
		} else {
			selectedDates.add(date);
			refresh();
			if (listener != null) {
				listener.onDateSelected(date);
			}
		}
	}

	/** 一个月：星期行 + 6行日期 */
	private View buildMonth(Calendar month) {
		Context context = getContext();
		// 40 density-independent pixels per row.
		int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = newRow(page, cellHeight);
		for (int i = 1; i <= 7; i++) {
			newCell(row).setText(shortWeekdays[i]);
		}
		Calendar day = (Calendar) month.clone();
		// Moves back to the Sunday on or before the 1st. If the 1st is a Wednesday (DAY_OF_WEEK
		// 4), the grid starts 3 days earlier. Six rows of seven cells always follow.
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		for (int week = 0; week < 6; week++) {
			row = newRow(page, cellHeight);
			for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
				TextView cell = newCell(row);
				// Cells from neighbouring months stay empty and get no click listener.
				if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
					continue;
				}
				final Date date = day.getTime();
				cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				// Days outside the range are greyed out and get no click listener.
				if (day.before(minDate) || day.after(maxDate)) {
					cell.setTextColor(COLOR_UNBOOKABLE);
					continue;
				}
				// A selected day gets the selected background and white text; otherwise unbookable
				// days are greyed out. Unbookable days inside the range still get a click listener
				// below, so they can be selected.
				if (selectedDates.contains(date)) {
					cell.setBackgroundColor(COLOR_SELECTED);
					cell.setTextColor(Color.WHITE);
				} else {
					cell.setTextColor(unBookableDates.contains(date) ? COLOR_UNBOOKABLE : COLOR_NORMAL);
				}
				if (unBookableDates.contains(date)) {
					cell.setPaintFlags(cell.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
				// A remark adds a dot after the number and, unless the day is selected, overrides
				// the text color.
				if (remarkedDates.contains(date)) {
					cell.setText(cell.getText() + "•");
					if (!selectedDates.contains(date)) {
						cell.setTextColor(COLOR_REMARKED);
					}
				}
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onDayClick(date);
					}
				});
			}
		}
		return page;
	}

	private static LinearLayout newRow(LinearLayout page, int height) {
		LinearLayout row = new LinearLayout(page.getContext());
		page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return row;
	}

	private static TextView newCell(LinearLayout row) {
		TextView cell = new TextView(row.getContext());
		cell.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 gives the seven cells equal widths.
		row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return cell;
	}

	private final class MonthAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = buildMonth(months.get(position));
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** 选择变化后重建页面 */
		@Override
		public int getItemPosition(Object object) {
			// Makes notifyDataSetChanged destroy and rebuild every live page, so new selections
			// and markings appear.
			return POSITION_NONE;
		}
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}
}
