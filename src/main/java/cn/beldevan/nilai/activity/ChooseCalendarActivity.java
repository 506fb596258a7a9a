/*
 * Date picker for service days. It builds a range from today's midnight to the same moment one
 * year later and preselects the passed dates that fall inside it. On confirm it returns every
 * selected date as epoch milliseconds. Single mode limits both the picker and the preselection to
 * one day.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.squareup.timessquare.CalendarPickerView;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选择服务日期：extra "date_list"（long[]，已选日期）和 "extra_single"（只选一天）；确定后以 RESULT_OK 返回
 * "date_list"（ArrayList&lt;Long&gt;）。可选今天起一年内的日期。
 */
public class ChooseCalendarActivity extends BaseActivity {

    public static final String EXTRA_DATE_LIST = "date_list";
    public static final String EXTRA_SINGLE = "extra_single";

    private CalendarPickerView calendarView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_calendar);

        ActionToolBar toolBar = ViewFinder.find(this, R.id.action_bar);
        toolBar.setTitle(getString(R.string.choose_calendar_title));
        toolBar.setRightButtonText(getString(R.string.dialog_confirm));
        toolBar.setRightButtonTextVisible(View.VISIBLE);
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (v.getId() == R.id.btn_back) {
                    finish();
                } else if (v.getId() == R.id.btn_right_text) {
                    confirm();
                }
            }
        });

        // Zeroing the time of day makes today itself selectable and lets the comparisons below
        // work on whole days.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) today.clone();
        end.add(Calendar.YEAR, 1);

        List<Date> selected = new ArrayList<>();
        long[] dates = getIntent().getLongArrayExtra(EXTRA_DATE_LIST);
        if (dates != null) {
            for (long date : dates) {
                // Keeps only dates from today's midnight up to, but not including, end, which are
                // the same bounds handed to the picker. A date earlier today or exactly one year
                // ahead is dropped.
                if (date >= today.getTimeInMillis() && date < end.getTimeInMillis()) {
                    selected.add(new Date(date));
                }
            }
        }
        boolean single = getIntent().getBooleanExtra(EXTRA_SINGLE, false);
        calendarView = ViewFinder.find(this, R.id.calendar_view);
        calendarView.init(today.getTime(), end.getTime())
                .inMode(single ? CalendarPickerView.SelectionMode.SINGLE : CalendarPickerView.SelectionMode.MULTIPLE)
                .withSelectedDates(single && selected.size() > 1 ? selected.subList(0, 1) : selected);
    }

    private void confirm() {
        List<Date> dates = calendarView.getSelectedDates();
        // Confirming with nothing selected shows a tip and keeps the screen open.
        if (dates.isEmpty()) {
            ToastUtils.showShort(getString(R.string.choose_calendar_empty));
            return;
        }
        ArrayList<Long> list = new ArrayList<>();
        for (Date date : dates) {
            list.add(date.getTime());
        }
        // The result is an ArrayList<Long> put as a Serializable, not the long[] accepted on
        // input, so callers must read it with getSerializableExtra.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_DATE_LIST, list));
        finish();
    }
}
