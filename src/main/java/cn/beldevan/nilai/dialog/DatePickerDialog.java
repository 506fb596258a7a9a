/*
 * Year, month and day wheels report the chosen date through OnDateSetListener when confirm is
 * clicked. onCreate builds the three numeric adapters from today's calendar values and the
 * configured offsets, then calls onScrollingFinished once so the day wheel matches the initial
 * year and month. Each finished scroll recomputes the selected values from the wheels' current
 * items, and a year or month scroll rebuilds the day wheel for that month's length. hideDay,
 * hideMonth, useOneBasedIndex and setMinYearOffset are read in onCreate, so they only take effect
 * if called before it runs.
 */
package cn.beldevan.nilai.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.beldevan.nilai.R;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.dialog.BaseDialog;
import com.zenteno.datepicker.OnWheelScrollListener;
import com.zenteno.datepicker.WheelView;
import com.zenteno.datepicker.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerDialog extends BaseDialog implements View.OnClickListener, OnWheelScrollListener {
    private WheelView yearWheel, monthWheel, dayWheel;
    private NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter;

    /**
     * The year wheel runs from currentYear + minYearOffset to currentYear + maxYearOffset, and
     * item 0 is the lower bound.
     */
    private int minYearOffset;
    private int maxYearOffset = 100;//100+当前年份

    private int currentYear;
    private int currentMonth;
    private int currentDay;

    /**
     * Computed in onScrollingFinished; these values are what the listener and the getters return.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private DatePickerDialog.OnDateSetListener listener;
    private boolean dayHidden;
    private boolean monthHidden;
    /**
     * When true, the month and day wheels start at 1 and wheel indexes are shifted by one to get
     * the selected values; otherwise both wheels start at 0.
     */
    private boolean oneBased;

    public DatePickerDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    public DatePickerDialog(Context context, int maxYearOffset) {
        super(context, R.style.DialogTheme);
        this.maxYearOffset = maxYearOffset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_picker);
        // Must run before the wheels are bound, because it creates the adapters they receive.
        initDateData();

        yearWheel = (WheelView) findViewById(R.id.wheel_year);
        yearWheel.addScrollingListener(this);
        yearWheel.setCyclic(false);
        yearWheel.setViewAdapter(yearAdapter);

        monthWheel = (WheelView) findViewById(R.id.wheel_month);
        monthWheel.addScrollingListener(this);
        monthWheel.setCyclic(false);
        monthWheel.setViewAdapter(monthAdapter);

        if (monthHidden) {
            monthWheel.setVisibility(View.GONE);
        }

        dayWheel = (WheelView) findViewById(R.id.wheel_day);
        dayWheel.addScrollingListener(this);
        dayWheel.setCyclic(false);
        dayWheel.setViewAdapter(dayAdapter);

        if (dayHidden) {
            dayWheel.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Called directly so that the selected values and the day wheel match the initial
        // positions before any scroll.
        onScrollingFinished(yearWheel);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/dialog/DatePickerDialog", "onClick",
                "onClick(Landroid/view/View;)V");
        if (v.getId() == R.id.btn_confirm) {
            if (listener != null) {
                listener.onDateSet(selectedYear, selectedMonth, selectedDay);
            }
        }
        dismiss();
    }

    private void initDateData() {
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        selectedYear = currentYear;
        yearAdapter = new NumericWheelAdapter(getContext(), currentYear + minYearOffset, currentYear + maxYearOffset);
        yearAdapter.setLabel(getContext().getResources().getString(R.string.year));

        monthAdapter = new NumericWheelAdapter(getContext(), oneBased?1:0, 12, "%02d");
        monthAdapter.setLabel(getContext().getResources().getString(R.string.month));

        dayAdapter = new NumericWheelAdapter(getContext(), oneBased?1:0, getDaysInMonth(currentYear, selectedMonth), "%02d");
        dayAdapter.setLabel(getContext().getResources().getString(R.string.day));

    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {

        // Example: with current year Y and minYearOffset -5, item 0 is year Y - 5, so item 7 maps
        // to Y + 2.
        selectedYear = yearWheel.getCurrentItem() + currentYear + minYearOffset;
        selectedMonth = monthWheel.getCurrentItem() + (oneBased?1:0);
        selectedDay = dayWheel.getCurrentItem() + (oneBased?1:0);

        // A day scroll changes only selectedDay; a year or month scroll can change the month
        // length, so the day wheel is rebuilt.
        if (wheel != dayWheel) {
            int day = getDaysInMonth(selectedYear, selectedMonth);
            dayAdapter = new NumericWheelAdapter(getContext(), oneBased?1:0, day, "%02d");
            dayAdapter.setLabel(getContext().getResources().getString(R.string.day));
            dayWheel.setViewAdapter(dayAdapter);

            // Example with one-based indexes: day 31 selected, then a switch to a 30-day month,
            // sets item 29 and selectedDay 30.
            if (day < selectedDay) {
                dayWheel.setCurrentItem(day-(oneBased?1:0));
                selectedDay = day;
            } else {
                // Restores the same day on the new adapter.
                dayWheel.setCurrentItem(selectedDay-(oneBased?1:0));
            }
        }
    }

    public void hideDay() {
        dayHidden = true;
    }

    public void hideMonth() {
        monthHidden = true;
    }

    public void useOneBasedIndex() {
        oneBased = true;
    }

    public void setMinYearOffset(int minYearOffset) {
        this.minYearOffset = minYearOffset;
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int date);
    }

    public int getSelectedYear() {
        return selectedYear;
    }

    public int getSelectedMonth() {
        return selectedMonth;
    }

    public int getSelectedDay() {
        return selectedDay;
    }

    public int getCurrentDay() {
        return currentDay;
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    private int getDaysInMonth(int year, int month) {
        int result = 0;
        // A year is leap when it is divisible by 4 but not by 100, or when it is divisible by 400,
        // so a century year is leap only if divisible by 400.
        boolean yearIsLeap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                result = 31;
                break;
            case 2:
                result = yearIsLeap ? 29 : 28;
                break;
            // Any other month number, including 0 or a value above 12, gives 30.
            default:
                result = 30;
                break;
        }
        return result;
    }

}
