/*
 * Row for one day of a Plan: it shows the plan's date, a car-use switch with its label and an
 * optional remark, and it opens another screen to edit the remark. Child views are found in
 * onFinishInflate, so the row must be inflated from a layout before setDate is used. After setDate
 * binds a Plan, the switch writes its state back into that plan. setIntent and setActivity must be
 * called before the top-right text is tapped, and the returned text is applied with setContent.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Plan;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制服务时间和车次的添加
 */
public class ViewItemServiceDayInfo extends android.widget.RelativeLayout {
    /**
     * Request code passed to startActivityForResult when the edit screen is opened.
     */
    public static final int REQUEST_CODE = 200;
    /**
     * Extra key under which plan.viewIndex is sent to the edit screen.
     */
    public static final String VIEW_ITEM_INDEX = "view_item_index";
    public static final String VIEW_ITEM_TEXT = "view_item_text";

    private TextView topRightText, centerText,bottomLeftText,topLeftText;
    private SwitchCompat carSwitch;
    private Plan plan;
    private Activity activity;
    private Intent intent;
    public ViewItemServiceDayInfo(Context context) {
        super(context);
    }

    public ViewItemServiceDayInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewItemServiceDayInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewItemServiceDayInfo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Binding happens only here, so child views exist only for rows inflated from a layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * 传入行程计划对控件设置
     */
    public void setDate(Plan plan){
        // The plan reference is kept, so the switch and setContent change the caller's Plan
        // directly. hasCar equal to 1 means a car is used, and any other value shows the not-used
        // label.
        this.plan = plan;
        topLeftText.setText(plan.date);
        carSwitch.setChecked(plan.hasCar == 1);
        bottomLeftText.setText(plan.hasCar == 1 ? getResources().getString(R.string.use_car):
                getResources().getString(R.string.not_use_car));
        if(!TextUtils.isEmpty(plan.remark)) {
            centerText.setText(plan.remark);
            centerText.setVisibility(VISIBLE);
        }else{
            centerText.setVisibility(GONE);
        }
    }

    public void setIntent(Intent intent){
        this.intent = intent;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    /**
     * Always shows the center text and writes the remark into the held plan, so setDate must have
     * been called first.
     */
    public void setContent(String content){
        centerText.setText(content);
        centerText.setVisibility(VISIBLE);
        plan.remark = content;
    }

    protected void bindViews() {
        carSwitch = (SwitchCompat) ViewFinder.findView(this, R.id.btn_switch);
        topLeftText = (TextView) ViewFinder.findView(this, R.id.tv_top_left);
        topRightText = (TextView) ViewFinder.findView(this,R.id.tv_top_right);
        centerText = (TextView) ViewFinder.findView(this,R.id.tv_center_text);
        bottomLeftText = (TextView) ViewFinder.findView(this,R.id.tv_bottom_left);

        // Writes 1 or 0 into plan.hasCar and updates the label, so a plan must be set before the
        // user toggles the switch.
        carSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<Object> list = new ArrayList<>();
                list.add(buttonView);
                list.add(isChecked);
                // The switch and its new state are passed to MobileDispatcher.monitorListener
                // before the change is applied.
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/ViewItemServiceDayInfo$1",
                        "onCheckedChanged", "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
                //车辆是否使用开关
                plan.hasCar = isChecked ? 1 :0;
                bottomLeftText.setText(isChecked ? getResources().getString(R.string.use_car):
                        getResources().getString(R.string.not_use_car));
            }
        });

        topRightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/ViewItemServiceDayInfo$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                //当前日期定制携带信息传到下一页
                intent.putExtra(VIEW_ITEM_INDEX,plan.viewIndex);
                // The same intent is reused on every tap, so these extras overwrite the values
                // from the previous tap.
                intent.putExtra("content",centerText.getText());
                intent.putExtra("title",getResources().getString(R.string.rapid_customization));
                activity.startActivityForResult(intent,REQUEST_CODE);
            }
        });
    }
}
