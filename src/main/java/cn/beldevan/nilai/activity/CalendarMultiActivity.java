/*
 * Lets the user pick several service dates on a calendar and hands the edited plan list back to
 * the caller. getData reads the "plans" extra and parses each plan's date. process builds a
 * multi-select CalendarPickerView that runs from the earliest of now and those dates to one year
 * ahead, preselects the dates, and adds or removes Plan entries in the shared plans list as dates
 * are toggled. The menu area, the confirm button and the back key each put that list into the
 * result before the activity closes. process needs the views from findViewById and the dates from
 * getData.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Plan;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;

import com.squareup.timessquare.CalendarPickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 选择服务日期（多选）
 * 
 * @ClassName: CalendarMultiActivity
 */
public class CalendarMultiActivity extends BaseActivity {
    static String TAG = "CalendarMultiActivity";
    @InjectView(R.id.btn_calendarmulti_confirm)
    TextView btn_calendarmulti_confirm;

    RelativeLayout rl_sub_menu;
    TextView tv_sub_title1;
    TextView tv_sub_title2;
    TextView tv_sub_next;
    RelativeLayout rl_content_calendarmulti;

    private CalendarPickerView dialogView;

    /**
     * Starts as the list passed in the intent. The selection listener edits it in place, and every
     * exit path returns it.
     */
    List<Plan> plans;
    /**
     * Parsed dates of the incoming plans, used only to set the picker's start and its
     * preselection. Later toggles do not update it.
     */
    List<Date> dates;

    private RelativeLayout rl_nodata;


    private final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            }
        };
    };

    protected void refreshDefault() {
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_calendarmulti);
        ButterKnife.inject(this);
    }

    @Override
    protected void findViewById() {
        rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
        tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
        tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
        tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
        rl_content_calendarmulti = (RelativeLayout) findViewById(R.id.rl_content_calendarmulti);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
    }

    @Override
    protected void setListener() {
        rl_sub_menu.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        intent = getIntent();
        // The caller must supply a "plans" extra, because the loop below dereferences it.
        plans = (ArrayList<Plan>) intent.getSerializableExtra("plans");
        dates = new ArrayList<Date>();
        Date temp;
        for (Plan plan : plans) {
            temp = PreferencesUtil.getDateByString(plan.getDate());
            dates.add(temp);
        }
        LogUtil.i(TAG, "getData|dates|" + dates);
    }

    @Override
    protected void process() {
        tv_sub_title1.setText("选择服务日期");
        tv_sub_title2.setVisibility(View.GONE);
        tv_sub_next.setVisibility(View.GONE);

        // The same intent and bundle are reused by all three exit paths, so they must exist before
        // any click or back press.
        mIntent = new Intent();
        mBundle = new Bundle();

        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        // The picker range runs from now, or from the earliest preselected date if that is
        // earlier, to one year ahead.
        Calendar lastYear = Calendar.getInstance();
        // A preselected date three days in the past moves the start back three days. This keeps
        // every preselected date inside the picker's range.
        for (Date d : dates) {
            if (d.before(lastYear.getTime())) {
                lastYear.setTime(d);
            }
        }

        // The picker is inflated without a parent and later attached to the content container.
        dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.dialog_calendar, null, false);
        // MULTIPLE mode lets any number of dates be toggled on and off, and withSelectedDates
        // marks the existing plans.
        dialogView.init(lastYear.getTime(), nextYear.getTime())//
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE)//
                .withSelectedDates(dates);

        dialogView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateUnselected(Date date) {
                // Matching relies on getStandardDate producing the same text as the stored plan
                // dates. Only the first plan with that date is removed, so a duplicate date leaves
                // its other entries in place.
                String dateStr = PreferencesUtil.getStandardDate(date.getTime());
                Plan temp;
                for (Iterator<Plan> iterator = plans.iterator(); iterator.hasNext();) {
                    temp = iterator.next();
                    if (dateStr.equals(temp.getDate())) {
                        iterator.remove();
                        break;
                    }
                }
                LogUtil.i(TAG, "onDateUnselected|dateStr|" + dateStr);
            }

            @Override
            public void onDateSelected(Date date) {
                String dateStr = PreferencesUtil.getStandardDate(date.getTime());
                // A newly picked date gets a plan with hasCar "0" and an empty remark.
                Plan plan = new Plan();
                plan.setDate(dateStr);
                plan.setHasCar("0");
                plan.setRemark("");

                plans.add(plan);
                LogUtil.i(TAG, "onDateSelected|dateStr|" + dateStr);

                // 重新排序
                Collections.sort(plans, new SortByDate());
            }
        });
        rl_content_calendarmulti.addView(dialogView);
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_sub_menu:
                // Tapping the menu area returns the list in the same way as the confirm button,
                // using result code 205 and the "plans" extra.
                mBundle.putSerializable("plans", (Serializable) plans);
                mIntent.putExtras(mBundle);
                setResult(205, mIntent);
                finishAnim();
                break;
        }
    }

    @OnClick(R.id.btn_calendarmulti_confirm)
    void btn_calendarmulti_confirm() {
        LogUtil.i(TAG, "btn_calendarmulti_confirm||");

        mBundle.putSerializable("plans", (Serializable) plans);
        mIntent.putExtras(mBundle);
        setResult(205, mIntent);
        finishAnim();
    }

    /**
     * The result is set before super finishes the activity, so the back key also delivers the
     * edited list.
     */
    @Override
    public void onBackPressed() {
        mBundle.putSerializable("plans", (Serializable) plans);
        mIntent.putExtras(mBundle);
        setResult(205, mIntent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Override
    public void handle(int tag, Object object) {
        super.handle(tag, object);
        switch (tag) {
        }
    }

    /**
     * Returns 1 when the first plan is earlier, which sorts the list newest first. For example, an
     * earlier plan A against a later plan B gives 1, placing A after B. Equal dates give -1.
     */
    class SortByDate implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            Plan p0 = (Plan) arg0;
            Plan p1 = (Plan) arg1;

            Date d0 = PreferencesUtil.getDateByString(p0.getDate());
            Date d1 = PreferencesUtil.getDateByString(p1.getDate());
            if (d0.getTime() < d1.getTime()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

}
