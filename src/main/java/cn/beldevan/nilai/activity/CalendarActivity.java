/*
 * Screen for picking a date. It reads the starting date from the finalDate extra and shows a
 * picker from now to one year ahead with that date selected. It tracks the user's choice in
 * selectDate. Leaving by the back row or the back key returns selectDate under the selectDate key
 * with result code 201, for the caller's onActivityResult.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;

import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

/*
 * 日期选择
 */
public class CalendarActivity extends BaseActivity {
    static String TAG = "CalendarActivity";
    private RelativeLayout rl_nodata;
    RelativeLayout rl_content_calendar;                	//日历容器
    private CalendarPickerView dialogView; // 自定义日历控件
    Date selectDate;				//选择的日期
    Date defaultDate;				//默认日期
    TextView tv_sub_title1, tv_sub_title2,tv_sub_next;
    RelativeLayout rl_sub_menu;                            //返回

    private final Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    protected void refreshDefault() {
        // Resets the shared Constants.tempPos to 0 each time this screen is created.
        Constants.tempPos = 0;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_calendar);
    }

    @Override
    protected void findViewById() {
        rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
        tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
        tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
        tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
        rl_content_calendar = (RelativeLayout) findViewById(R.id.rl_content_calendar);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

    }


    @Override
    protected void setListener() {
        rl_sub_menu.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        intent = getIntent();
        // The caller must pass a Date as finalDate; when the extra is absent, defaultDate is null
        // and that null reaches the picker and the result.
        defaultDate = (Date) intent.getSerializableExtra("finalDate");
        selectDate = new Date();
        // selectDate starts as the default, so leaving without a pick returns the date passed in.
        selectDate = defaultDate;
    }

    @Override
    protected void process() {
        tv_sub_title1.setText("\u62b5\u8fbe\u65e5\u671f");
        tv_sub_title2.setVisibility(View.GONE);
        tv_sub_next.setVisibility(View.GONE);

        // Made here, before any click, so onClick and onBackPressed always have a bundle and
        // intent to fill.
        mIntent = new Intent();
        mBundle = new Bundle();

        // The selectable range starts at the current moment and ends one year later.
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);//可选范围到一年后
        final Calendar lastYear = Calendar.getInstance();
        // Inflated without a parent and attached to rl_content_calendar at the end of process.
        dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.dialog_calendar, null, false);
        LogUtil.i(TAG, "process|defaultDate|" + defaultDate);
        dialogView.init(lastYear.getTime(),nextYear.getTime())
                .withSelectedDate(defaultDate);

        //日历监听
        dialogView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {
                LogUtil.i(TAG, "onDateUnselected|selecteDate|" + selectDate);//所选中日期
            }

            @Override
            public void onDateSelected(Date date) {
                // Reads the selection from the picker rather than the date argument.
                selectDate = dialogView.getSelectedDate();
                LogUtil.i(TAG, "onDateSelected|selecteDate|" + selectDate);//所选中日期

            }
        });
        rl_content_calendar.addView(dialogView);// 日历显示
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //返回
            case R.id.rl_sub_menu:
                // The result must be set before finishAnim finishes the activity; 201 is the code
                // the caller checks.
                mBundle.putSerializable("selectDate", selectDate);
                mIntent.putExtras(mBundle);
                setResult(201,mIntent);

                finishAnim();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //返回功能键 处理
        mBundle.putSerializable("selectDate", selectDate);
        // setResult comes before super.onBackPressed, which finishes the activity and delivers the
        // result.
        mIntent.putExtras(mBundle);
        setResult(201,mIntent);
        super.onBackPressed(); // 回调上一个Activity 的onActivityForResult
    }

    // Activity被关闭以前调用它。
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handle(int tag,Object object){
        // super.handle dismisses the waiting dialog; no tag gets extra handling here.
        super.handle(tag,object);
        switch (tag) {
            default:
                break;
        }
    }

}
