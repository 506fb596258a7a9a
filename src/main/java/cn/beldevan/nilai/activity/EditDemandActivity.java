/*
 * Collects a travel request through tab rows, option dialogs, a city picker and a date picker,
 * checks the required answers, and hands the result as JSON to DemandDetailsActivity. onCreate
 * reads the target user id and the city flag, then runs bindViews, initTableItems and initDialogs
 * in that order, because the later steps fill the view fields the first one assigns. Picking a
 * value in an option dialog rebuilds the matching tab row around that choice. The date listener
 * keeps selectedMonth and selectedDay, which submitDemand later reads together with each row's
 * selected items. A local broadcast with the close action, or a confirmed back press, finishes the
 * screen.
 */
package cn.beldevan.nilai.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.DemandDetail;
import cn.beldevan.nilai.data.SearchCity;
import cn.beldevan.nilai.dialog.CityPickerDialog;
import cn.beldevan.nilai.dialog.DatePickerDialog;
import cn.beldevan.nilai.dialog.OptionDialog;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.TableBarView;
import cn.beldevan.nilai.views.ToastUtils;
import cn.beldevan.nilai.window.Snackbar;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 需求编辑
 */
public class EditDemandActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OptionDialog.OnOptionClickListener, TableBarView.TabListener {

    /**
     * 目标用户id
     */
    public static final String EXTRA_USER_ID = "user_id";
    /**
     * 是否显示城市和微信
     */
    public static final String EXTRA_SHOW_CITY = "show_city";
    /**
     * Request code that ties the remark screen started from onClick to the branch in
     * onActivityResult that reads its result.
     */
    private static final int REQUEST_CODE_REMARK = 100;
    /**
     * Option dialogs opened from the tab rows. Each one's choice comes back to onOptionClick, which
     * tells them apart by comparing object identity against these fields.
     */
    private OptionDialog playDaysDialog;
    private OptionDialog adultDialog;
    private OptionDialog childrenDialog;
    private OptionDialog mealBudgetDialog;
    private OptionDialog eachBudgetDialog;
    /**
     * Date picker whose listener writes selectedMonth, selectedDay and the day text; submitDemand
     * reads the selected year directly from it.
     */
    private DatePickerDialog dayPicker;
    /**
     * City picker. Its selected city is required before submitting when showCity is set, and its
     * name goes into the request whenever one was picked.
     */
    private CityPickerDialog cityDialog;
    /**
     * Remark text returned by the remark screen. It starts empty, so the request carries an empty
     * remark when none was added.
     */
    private String remarkContent = "";
    /**
     * Month and day accepted by the date picker, where 0 stands for undetermined; submitDemand
     * sends the undetermined label text instead of a 0.
     */
    private int selectedMonth;
    private int selectedDay;
    /**
     * Finishes this screen when a local broadcast with the close action arrives. It is registered
     * in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter passed at registration admits only this action, so every intent delivered
            // here matches this check.
            if (intent.getAction().equals("cn.zenteno.action.ACTION_CLOSE_EDIT_DEMAND")) {
                finish();
            }
        }
    };

    /**
     * Target user id from the launching intent. It is sent as toUserId only when the city row is
     * hidden, and it is always passed on to the details screen.
     */
    private String userId;
    private TextView cityLabel;
    private TextView cityText;
    private TextView dayText;
    private TextView accommodationText;
    private TextView recommendText;
    private TextView remarkText;
    private EditText weixinEdit;
    private TableBarView playDaysTable;
    private TableBarView adultTable;
    private TableBarView childrenTable;
    private TableBarView togetherTable;
    private TableBarView intensityTable;
    private TableBarView mealBudgetTable;
    private TableBarView eachBudgetTable;
    private TableBarView accommodationTable;
    private View contentLayout;
    private View recommendLayout;
    private View eachBudgetLayout;
    private View bottomLayout;
    private SwitchCompat recommendSwitch;
    private SwitchCompat accommodationSwitch;
    /**
     * When true, the city and WeChat rows are shown, a city becomes required and the WeChat id may
     * be required. When false, the request is addressed to userId instead.
     */
    private boolean showCity = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        userId = intent.getStringExtra(EXTRA_USER_ID);
        showCity = intent.getBooleanExtra(EXTRA_SHOW_CITY, false);
        // Outside city mode and without a target user there is nobody to address the request to,
        // so setup stops here: no layout is inflated and no receiver is registered.
        if (!showCity && StringUtils.isEmpty(userId)) {
            return;
        }
        setContentView(R.layout.activity_edit_demand);
        ActionToolBar actionToolBar = ViewFinder.findView(this, R.id.action_tool_bar);
        actionToolBar.setOnClickListener(this);

        // bindViews must run first because initTableItems writes into the table fields it assigns.
        // initDialogs then builds the dialogs that onTabClicked and onClick open.
        bindViews();
        initTableItems();
        initDialogs();

        // Registers with the local broadcast manager of the application context; onDestroy
        // unregisters through the same manager.
        IntentFilter filter = new IntentFilter("cn.zenteno.action.ACTION_CLOSE_EDIT_DEMAND");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(closeReceiver, filter);
    }

    @Override
    public void onTabCheckedChanged(TableBarView v, CompoundButton buttonView, TableBarView.TableBarItem checkedItem, boolean isChecked) {
        // Any check change in a row clears the error state that submitDemand sets on that row when
        // a required answer is missing.
        v.setError(false);
    }

    @Override
    public void onTabClicked(TableBarView v, int position) {
        // Only the rows backed by an option dialog open one. Clicks on the together, intensity and
        // accommodation rows are not handled here.
        if (v == playDaysTable) {
            playDaysDialog.show();
        } else if (v == adultTable) {
            adultDialog.show();
        } else if (v == childrenTable) {
            childrenDialog.show();
        } else if (v == mealBudgetTable) {
            mealBudgetDialog.show();
        } else if (v == eachBudgetTable) {
            eachBudgetDialog.show();
        }
    }

    @Override
    public void onOptionClick(Dialog dialog, OptionDialog.Option option, int position) {
        // Forwards the listener arguments to MobileDispatcher for monitoring before handling the
        // click; onClick and onCheckedChanged follow the same pattern.
        List<Object> args = new ArrayList<>();
        args.add(dialog);
        args.add(option);
        args.add(Integer.valueOf(position));
        MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/EditDemandActivity", "onItemClick",
                "onItemClick(Landroid/app/Dialog;Lcn/beldevan/nilai/dialog/OptionDialog$Option;I)V");
        // The number dialogs rebuild their row from the option's value. The budget branches below
        // use the list position instead, which for these seven-item lists runs from 0 to 6.
        if (dialog == playDaysDialog) {
            buildNumberItems(playDaysTable, option);
        } else if (dialog == adultDialog) {
            buildNumberItems(adultTable, option);
        } else if (dialog == childrenDialog) {
            buildNumberItems(childrenTable, option);
        } else if (dialog == mealBudgetDialog) {
            List<TableBarView.TableBarItem> items = new ArrayList<>();
            String[] mealBudgetLabels = getResources().getStringArray(R.array.activity_demand_edit_label_meal_budget_options);
            // Positions 0 to 3 keep the first four labels followed by a trailing ellipsis item, so
            // the item index equals the position. The chosen item is passed to selectItem before
            // setItems installs the new list.
            if (position < 4) {
                items.add(new TableBarView.TableBarItem(mealBudgetLabels[0], true, -1));
                items.add(new TableBarView.TableBarItem(mealBudgetLabels[1], true, 1));
                items.add(new TableBarView.TableBarItem(mealBudgetLabels[2], true, 2));
                items.add(new TableBarView.TableBarItem(mealBudgetLabels[3], true, 3));
                items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, 0));// 省略号
                mealBudgetTable.selectItem(items.get(position), true);
            } else {
                items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, 0));// 省略号
                items.add(new TableBarView.TableBarItem(mealBudgetLabels[3], true, 3));
                items.add(new TableBarView.TableBarItem(mealBudgetLabels[4], true, 4));
                items.add(new TableBarView.TableBarItem(mealBudgetLabels[5], true, 5));
                items.add(new TableBarView.TableBarItem(mealBudgetLabels[6], true, 6));
                mealBudgetTable.selectItem(items.get(position - 2), true);
            }
            mealBudgetTable.setItems(items);
        } else if (dialog == eachBudgetDialog) {
            List<TableBarView.TableBarItem> items = new ArrayList<>();
            String[] eachBudgetLabels = getResources().getStringArray(R.array.activity_demand_edit_label_each_budget_options);
            // Early positions are handled exactly as in the meal budget branch: the first four
            // labels plus a trailing ellipsis of position 0.
            if (position < 4) {
                items.add(new TableBarView.TableBarItem(eachBudgetLabels[0], true, -1));
                items.add(new TableBarView.TableBarItem(eachBudgetLabels[1], true, 1));
                items.add(new TableBarView.TableBarItem(eachBudgetLabels[2], true, 2));
                items.add(new TableBarView.TableBarItem(eachBudgetLabels[3], true, 3));
                items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, 0));// 省略号
                eachBudgetTable.selectItem(items.get(position), true);
            } else {
                // The late window here holds only labels 4 to 6 after the ellipsis, so the offset
                // is 3 rather than 2. For example, position 6 maps to index 3, which holds label
                // 6.
                items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, 0));// 省略号
                items.add(new TableBarView.TableBarItem(eachBudgetLabels[4], true, 4));
                items.add(new TableBarView.TableBarItem(eachBudgetLabels[5], true, 5));
                items.add(new TableBarView.TableBarItem(eachBudgetLabels[6], true, 6));
                eachBudgetTable.selectItem(items.get(position - 3), true);
            }
            eachBudgetTable.setItems(items);
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving. Cancel only closes the dialog; confirm finishes
        // the screen without submitting anything entered.
        new AlertDialog.Builder(this)
                .setMessage(R.string.activity_demand_edit_label_back_dialog_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/EditDemandActivity", "onClick",
                "onClick(Landroid/view/View;)V");
        // Dispatches by view id. The back button goes through onBackPressed so it gets the same
        // confirmation dialog as the system back key.
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.tv_out_city) {
            //选择城市
            cityDialog.show();
        } else if (id == R.id.tv_out_day) {
            //选择出游日期
            dayPicker.show();
        } else if (id == R.id.layout_remark) {
            // Opens the remark editor with the current remark as its starting content, plus a
            // title and a hint. The edited text returns in onActivityResult under
            // REQUEST_CODE_REMARK.
            Intent intent = new Intent(this, AddContentActivity.class);
            intent.putExtra("content", remarkContent);
            intent.putExtra("title", getResources().getString(R.string.activity_demand_edit_label_add_remark_title));
            intent.putExtra("hint", getResources().getString(R.string.activity_demand_edit_label_add_remark_hint));
            startActivityForResult(intent, REQUEST_CODE_REMARK);
        } else if (id == R.id.btn_confirm) {
            //发布需求
            submitDemand();
        } else if (id == R.id.tv_wx) {
            // Tapping the WeChat label swaps it for the edit field, focuses the field and raises
            // the keyboard. Nothing in this class shows the label again.
            v.setVisibility(View.GONE);
            weixinEdit.setVisibility(View.VISIBLE);
            weixinEdit.requestFocus();
            KeyboardUtils.showKeyboard(weixinEdit);
        }
    }

    /**
     * Validates the answers in screen order and stops at the first failure with a Snackbar,
     * marking the offending row with setError(true) where there is one. With no user session it
     * opens login instead. Only after every check passes are the params built and
     * DemandDetailsActivity started; this screen stays open.
     */
    private void submitDemand() {
        if (UserSession.getInstance().getUser() == null) {
            AccountManager.getInstance().startLoginActivity();
            return;
        }
        // In city mode a city must have been picked. Outside city mode this check is skipped,
        // because the request goes to userId.
        if (showCity && cityDialog.getSelectedCity() == null) {
            Snackbar.make(contentLayout, R.string.activity_demand_edit_tip_11, 2500).show();
            return;
        }

        int toDayPos;

        // If the day text still holds the select-date prompt, onDateSet never accepted a date,
        // since it is the only place that rewrites this text.
        String toDayLabel = dayText.getText().toString();
        //出游日期
        if (getResources().getString(R.string.activity_demand_edit_label_select_date).equals(toDayLabel)) {
            Snackbar.make(contentLayout, R.string.activity_demand_edit_tip_1, 2500).show();
            return;
        }
        // A month or day of 0 means undetermined and is sent as the undetermined label text rather
        // than a number.
        String year = String.valueOf(dayPicker.getSelectedYear()); //年
        String month = selectedMonth == 0 ? getResources().getString(R.string.wheel_picker_label_undetermined) : String.valueOf(selectedMonth);//月
        String day = selectedDay == 0 ? getResources().getString(R.string.wheel_picker_label_undetermined) : String.valueOf(selectedDay);//日

        //玩/住天数
        List<TableBarView.TableBarItem> selectedItems = playDaysTable.getSelectedItems();
        // Days, adults and children are required answers. Only the first selected item's position
        // is used, and it is the count itself, for example 10 for a rebuilt row centred on 10.
        if (StringUtils.isEmpty(selectedItems)) {
            playDaysTable.setError(true);
            Snackbar.make(contentLayout, R.string.activity_demand_edit_tip_2, 2500).show();
            return;
        }
        toDayPos = selectedItems.get(0).position;

        //成人数量
        selectedItems = adultTable.getSelectedItems();
        if (StringUtils.isEmpty(selectedItems)) {
            adultTable.setError(true);
            Snackbar.make(contentLayout, R.string.activity_demand_edit_tip_3, 2500).show();
            return;
        }
        int adultPos = selectedItems.get(0).position;


        //小孩数量
        selectedItems = childrenTable.getSelectedItems();
        if (StringUtils.isEmpty(selectedItems)) {
            childrenTable.setError(true);
            Snackbar.make(contentLayout, R.string.activity_demand_edit_tip_4, 2500).show();
            return;
        }
        int childPos = selectedItems.get(0).position ;

        //和谁一起玩
        selectedItems = togetherTable.getSelectedItems();

        // Together and intensity are optional. withWho stays "0" when nothing is selected;
        // otherwise it holds the selected positions, with commas between them.
        String withWho = "0";
        if (StringUtils.isNotEmpty(selectedItems)) {
            int size = selectedItems.size();
            withWho = "";

            for (int i = 0; i < size; i++) {
                withWho += selectedItems.get(i).position;
                if (i < size - 1) {
                    withWho += ",";
                }
            }
        }

        //玩的强度
        selectedItems = intensityTable.getSelectedItems();
        // Intensity falls back to "0" when nothing is selected; otherwise it is the first selected
        // position, one of 1 to 3.
        String playType;
        if (StringUtils.isNotEmpty(selectedItems)) {
            playType = String.valueOf(selectedItems.get(0).position);
        } else {
            playType = "0";
        }

        //是否需要推荐饭店
        String needRestaurant;
        //饭店人均
        String restaurantPerPrice;
        // With the restaurant switch on, a meal budget is required and its label text, not its
        // position, is sent. With the switch off, "0" and an empty price are sent.
        if (recommendSwitch.isChecked()) {
            selectedItems = mealBudgetTable.getSelectedItems();
            if (StringUtils.isEmpty(selectedItems)) {
                mealBudgetTable.setError(true);
                Snackbar.make(contentLayout, R.string.activity_demand_edit_tip_5, 2500).show();
                return;
            }
            needRestaurant = "1";
            restaurantPerPrice = selectedItems.get(0).label;
        } else {
            needRestaurant = "0";
            restaurantPerPrice = "";
        }

        //是否需要酒店信息
        String needLodge;
        //酒店的平均价
        String lodgePrice = "";
        //住宿类型
        String lodgeType;
        // With the accommodation switch on, both a per-person budget and at least one
        // accommodation type are required. The budget is sent as label text and the types as their
        // positions joined by commas: picking the first and third type items, whose positions are
        // 5 and 1, gives "5,1".
        if (accommodationSwitch.isChecked()) {
            selectedItems = eachBudgetTable.getSelectedItems();
            if (StringUtils.isEmpty(selectedItems)) {
                eachBudgetTable.setError(true);
                Snackbar.make(contentLayout, R.string.activity_demand_edit_tip_6, 2500).show();
                return;
            }
            lodgePrice = selectedItems.get(0).label;
            selectedItems = accommodationTable.getSelectedItems();
            if (StringUtils.isEmpty(selectedItems)) {
                accommodationTable.setError(true);
                Snackbar.make(contentLayout, R.string.activity_demand_edit_tip_7, 2500).show();
                return;
            }
            int size = selectedItems.size();
            lodgeType = "";
            for (int i = 0; i < size; i++) {
                lodgeType += selectedItems.get(i).position;
                if (i != size - 1) {
                    lodgeType += ",";
                }
            }
            needLodge = "1";
        } else {
            needLodge = "0";
            lodgeType = "";
        }

        // The WeChat id is checked only in city mode, and only while the stored weChatRequired
        // preference reads true, with true as the fallback.
        if (showCity && PreferenceUtil.getBoolean("weChatRequired", true) && StringUtils.isEmpty(weixinEdit.getText().toString())) {
            Snackbar.make(contentLayout, R.string.activity_demand_edit_tip_10, 2500).show();
            return;
        }

        String remark = remarkContent;

        DemandDetail.Params params = new DemandDetail.Params();
        // The target user is set only outside city mode. The city is copied whenever the picker
        // holds one.
        if (!showCity) {
            params.toUserId = userId; //推送目标用户的ID
        }
        if (cityDialog.getSelectedCity() != null) {
            params.city = cityDialog.getSelectedCity().name; //城市
        }
        params.year = year; //年份
        params.month = month;//月份
        params.day = day;
        params.travelDays = String.valueOf(toDayPos); //旅游天数
        params.adultCount = String.valueOf(adultPos); //大人数
        params.childCount = String.valueOf(childPos); //小孩数
        params.withWho = withWho; //可和谁一起玩
        params.playType = playType;//玩的强度
        params.needRestaurant = needRestaurant; //餐厅推荐 需要传1
        params.restaurantPerPrice = restaurantPerPrice;//人均消费
        params.needLodge = needLodge; //需要住宿服务
        params.lodgeType = lodgeType;//住宿类型
        params.lodgePrice = lodgePrice;//平均价格
        params.weixin = weixinEdit.getText().toString();//微信号
        params.remark = remark;//备注

        // The params travel as one JSON string under demand_params, and the user id is passed
        // separately under EXTRA_USER_ID.
        Intent intent = new Intent(this, DemandDetailsActivity.class);
        intent.putExtra("demand_params", JSON.toJSONString(params));
        intent.putExtra(EXTRA_USER_ID, userId);
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the remark screen updates the stored remark and its label.
        // A cancelled result keeps the previous remark.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REMARK) {
            remarkContent = data.getStringExtra("content");
            if (StringUtils.isNotEmpty(remarkContent)) {
                remarkText.setText(remarkContent);
            } else {
                remarkText.setText("");
            }
        }
    }

    /**
     * Looks up every view and wires its listeners. It must run before initTableItems and before
     * anything else that touches the table or switch fields.
     */
    private void bindViews() {
        contentLayout = findViewById(R.id.layout_content);

        dayText = ViewFinder.findView(this, R.id.tv_out_day);
        dayText.setOnClickListener(this);
        cityLabel = ViewFinder.findView(this, R.id.tv_label_city);
        cityText = ViewFinder.findView(this, R.id.tv_out_city);
        cityText.setOnClickListener(this);
        // Outside city mode the city row, its divider and the WeChat row are hidden, matching the
        // showCity checks in submitDemand.
        if (!showCity) {
            cityLabel.setVisibility(View.GONE);
            cityText.setVisibility(View.GONE);
            findViewById(R.id.line_view).setVisibility(View.GONE);
            findViewById(R.id.layout_wx).setVisibility(View.GONE);

        }
        // Both tappable texts, date and city, get the same color arguments.
        ViewFinder.setColors(dayText, -16733444, android.graphics.Color.WHITE, 0, 0);
        ViewFinder.setColors(cityText, -16733444, android.graphics.Color.WHITE, 0, 0);

        findViewById(R.id.btn_confirm).setOnClickListener(this);

        playDaysTable = ViewFinder.findView(this, R.id.table_play_days);
        playDaysTable.setOnTabCheckedChangedListener(this);

        adultTable = ViewFinder.findView(this, R.id.table_number_of_adult);
        adultTable.setOnTabCheckedChangedListener(this);

        childrenTable = ViewFinder.findView(this, R.id.table_number_of_children);
        childrenTable.setOnTabCheckedChangedListener(this);

        togetherTable = ViewFinder.findView(this, R.id.table_together);
        togetherTable.setOnTabCheckedChangedListener(this);

        intensityTable = ViewFinder.findView(this, R.id.table_play_intensity);
        intensityTable.setOnTabCheckedChangedListener(this);

        mealBudgetTable = ViewFinder.findView(this, R.id.table_meal_budget);
        mealBudgetTable.setOnTabCheckedChangedListener(this);

        eachBudgetTable = ViewFinder.findView(this, R.id.table_each_budget);
        eachBudgetTable.setOnTabCheckedChangedListener(this);

        accommodationTable = ViewFinder.findView(this, R.id.table_accommodation_type);
        accommodationTable.setOnTabCheckedChangedListener(this);

        recommendLayout = findViewById(R.id.layout_recommend_restaurant);
        eachBudgetLayout = findViewById(R.id.layout_each_budget);
        bottomLayout = findViewById(R.id.layout_bottom);

        // Both switches report to onCheckedChanged, which shows or hides the budget section each
        // one controls and updates its need or don't-need label.
        recommendSwitch = ViewFinder.findView(this, R.id.btn_recommend_restaurant_switch);
        accommodationSwitch = ViewFinder.findView(this, R.id.btn_accommodation_switch);
        recommendSwitch.setOnCheckedChangeListener(this);
        accommodationSwitch.setOnCheckedChangeListener(this);

        accommodationText = ViewFinder.findView(this, R.id.tv_accommodation);
        recommendText = ViewFinder.findView(this, R.id.tv_recommend_restaurant);
        remarkText = ViewFinder.findView(this, R.id.tv_remark);
        findViewById(R.id.layout_remark).setOnClickListener(this);
        findViewById(R.id.tv_wx).setOnClickListener(this);

        weixinEdit = ViewFinder.findView(this, R.id.et_weixin);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        List<Object> args = new ArrayList<>();
        args.add(buttonView);
        args.add(Boolean.valueOf(isChecked));
        MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/EditDemandActivity", "onCheckedChanged",
                "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
        // Only these two switches register this listener, so any button other than the
        // accommodation switch is treated as the restaurant switch.
        if (buttonView == accommodationSwitch) {
            setViewVisible(isChecked, eachBudgetLayout);
            accommodationText.setText(isChecked ? R.string.activity_demand_edit_label_need : R.string.activity_demand_edit_label_do_not_need);
        } else {
            setViewVisible(isChecked, recommendLayout);
            recommendText.setText(isChecked ? R.string.activity_demand_edit_label_need : R.string.activity_demand_edit_label_do_not_need);
        }
    }

    /**
     * 根据开关状态显示或隐藏视图
     */
    private void setViewVisible(boolean isChecked, View view) {
        if (isChecked) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds a number row as a sliding window around the value chosen in the dialog. Values
     * under 4 show 1 to 5 (0 to 5 for children) plus a trailing ellipsis. Values over 18 show a
     * leading ellipsis and then 16 to 20. Anything else shows an ellipsis, the two values below,
     * the value, the one above, and a closing ellipsis: for 10 that is ···, 8, 9, 10, 11, ···.
     * Ellipsis items carry position -1.
     */
    private void buildNumberItems(TableBarView table, OptionDialog.Option selectedOption) {
        int labelSelected = (int) selectedOption.value; //选中位置
        List<TableBarView.TableBarItem> items = new ArrayList<>();
        if (labelSelected < 4) { // # # # # # ...
            int start = 1;
            if (table == childrenTable) {
                start = 0;
            }
            for (int i = start; i <= 5; i++) {
                TableBarView.TableBarItem item = new TableBarView.TableBarItem(String.valueOf(i), true, false, i);
                items.add(item);
                // In the low and high windows the chosen value is found while the items are built.
                // With the dialogs offering 1 to 20 (0 to 20 for children), the value always falls
                // inside its window.
                if (i == labelSelected) {
                    table.selectItem(item, true);
                }
            }
            items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, -1));// 省略号
        } else if (labelSelected > 18) { // ... # # # # #
            items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, -1));// 省略号
            for (int i = 16; i <= 20; i++) {
                TableBarView.TableBarItem item = new TableBarView.TableBarItem(String.valueOf(i), true, false, i);
                items.add(item);
                if (i == labelSelected) {
                    table.selectItem(item, true);
                }
            }
        } else {
            items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, -1));// 省略号
            items.add(new TableBarView.TableBarItem(String.valueOf(labelSelected - 2), true, false, labelSelected - 2));
            items.add(new TableBarView.TableBarItem(String.valueOf(labelSelected - 1), true, false, labelSelected - 1));
            // In the middle window the chosen item is always the third real entry, so it is
            // created and selected directly.
            TableBarView.TableBarItem item = new TableBarView.TableBarItem(String.valueOf(labelSelected), true, false, labelSelected);
            table.selectItem(item, true);
            items.add(item);
            items.add(new TableBarView.TableBarItem(String.valueOf(labelSelected + 1), true, false, labelSelected + 1));
            items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, -1));// 省略号
        }
        table.setItems(items);
    }

    /**
     * Creates the city, number, budget and date dialogs. Every option dialog reports to
     * onOptionClick through this activity.
     */
    private void initDialogs() {
        cityDialog = new CityPickerDialog(this);
        cityDialog.setOnCityPickedListener(new CityPickerDialog.OnCityPickedListener() {
            @Override
            public void onCityPicked(SearchCity.City city) {
                // Only the shown text is updated here; submitDemand reads the city back from
                // cityDialog.getSelectedCity().
                cityText.setText(city.name);
            }
        });

        /**玩/住天数*/
        playDaysDialog = new OptionDialog(this);
        playDaysDialog.setTitleText(getResources().getString(R.string.activity_demand_edit_label_play_days));

        // Values 1 to 20, each used as both label and value; the windows in buildNumberItems
        // depend on this range.
        List<OptionDialog.Option> options = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            OptionDialog.Option option = new OptionDialog.Option(String.valueOf(i), i);
            options.add(option);
        }
        playDaysDialog.setOptions(options);
        playDaysDialog.setOnOptionClickListener(this);

        /**成人数量*/
        adultDialog = new OptionDialog(this);
        adultDialog.setTitleText(getResources().getString(R.string.activity_demand_edit_label_number_of_adult));

        // Adults reuse the same 1 to 20 option list object rather than a copy of it.
        List<OptionDialog.Option> adultOptions = options;
        adultDialog.setOptions(adultOptions);
        adultDialog.setOnOptionClickListener(this);

        /**儿童数量*/
        List<OptionDialog.Option> childrenOptions = new ArrayList<>();
        // Children start at 0, matching the low window that starts at 0 for this table in
        // buildNumberItems.
        for (int i = 0; i <= 20; i++) {
            OptionDialog.Option option = new OptionDialog.Option(String.valueOf(i), i);
            childrenOptions.add(option);
        }
        childrenDialog = new OptionDialog(this);
        childrenDialog.setTitleText(getResources().getString(R.string.activity_demand_edit_label_number_of_children));

        childrenDialog.setOptions(childrenOptions);
        childrenDialog.setOnOptionClickListener(this);

        /**餐饭预算*/
        List<OptionDialog.Option> mealBudgetOptions = new ArrayList<>();
        String[] mealBudgetLabels = getResources().getStringArray(R.array.activity_demand_edit_label_meal_budget_options);
        // The first budget option has value -1 and the rest 1 to 6, mirroring the positions of the
        // budget row items. onOptionClick uses the list position 0 to 6, not these values.
        mealBudgetOptions.add(new OptionDialog.Option(mealBudgetLabels[0], -1));
        mealBudgetOptions.add(new OptionDialog.Option(mealBudgetLabels[1], 1));
        mealBudgetOptions.add(new OptionDialog.Option(mealBudgetLabels[2], 2));
        mealBudgetOptions.add(new OptionDialog.Option(mealBudgetLabels[3], 3));
        mealBudgetOptions.add(new OptionDialog.Option(mealBudgetLabels[4], 4));
        mealBudgetOptions.add(new OptionDialog.Option(mealBudgetLabels[5], 5));
        mealBudgetOptions.add(new OptionDialog.Option(mealBudgetLabels[6], 6));

        mealBudgetDialog = new OptionDialog(this);
        mealBudgetDialog.setTitleText(getResources().getString(R.string.activity_demand_edit_label_meal_budget_dialog));
        mealBudgetDialog.setOptions(mealBudgetOptions);
        mealBudgetDialog.setOnOptionClickListener(this);
        /**人均预算*/
        List<OptionDialog.Option> eachBudgetOptions = new ArrayList<>();
        String[] eachBudgetLabels = getResources().getStringArray(R.array.activity_demand_edit_label_each_budget_options);
        // Same value layout as the meal budget options, built from the per-person label array.
        eachBudgetOptions.add(new OptionDialog.Option(eachBudgetLabels[0], -1));
        eachBudgetOptions.add(new OptionDialog.Option(eachBudgetLabels[1], 1));
        eachBudgetOptions.add(new OptionDialog.Option(eachBudgetLabels[2], 2));
        eachBudgetOptions.add(new OptionDialog.Option(eachBudgetLabels[3], 3));
        eachBudgetOptions.add(new OptionDialog.Option(eachBudgetLabels[4], 4));
        eachBudgetOptions.add(new OptionDialog.Option(eachBudgetLabels[5], 5));
        eachBudgetOptions.add(new OptionDialog.Option(eachBudgetLabels[6], 6));

        eachBudgetDialog = new OptionDialog(this);
        eachBudgetDialog.setTitleText(getResources().getString(R.string.activity_demand_edit_label_each_budget_dialog));

        eachBudgetDialog.setOptions(eachBudgetOptions);
        eachBudgetDialog.setOnOptionClickListener(this);

        dayPicker = new DatePickerDialog(this, 1);

        // Accepts or rejects a picked date against the picker's current year, month and day. In a
        // later year any month is accepted, and an undetermined month forces the day to
        // undetermined too. In the current year, an earlier month, or an earlier day of the
        // current month, only shows a toast. Accepted dates are written with zero-padded fields:
        // month 3 and day 7 show as the year followed by -03-07.
        dayPicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                if (year > dayPicker.getCurrentYear()) {//未来年份
                    selectedMonth = month;
                    selectedDay = day;
                    if (month == 0) {//月份为待定
                        selectedDay = 0;
                        dayText.setText(year + "-" + SystemInfo.getResString(R.string.wheel_picker_label_undetermined) + "-" + SystemInfo.getResString(R.string.wheel_picker_label_undetermined));

                    } else {
                        if (day == 0) {
                            dayText.setText(year + "-" + String.format("%02d", month) + "-" + SystemInfo.getResString(R.string.wheel_picker_label_undetermined));
                        } else {
                            dayText.setText(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
                        }
                    }
                } else {//当前年份
                    if (month == 0) {//月份为待定
                        selectedMonth = 0;
                        selectedDay = 0;
                        dayText.setText(year + "-" + SystemInfo.getResString(R.string.wheel_picker_label_undetermined) + "-" + SystemInfo.getResString(R.string.wheel_picker_label_undetermined));
                    } else if (month < dayPicker.getCurrentMonth()) {//过去时间
                        ToastUtils.showShort(getResources().getString(R.string.activity_demand_edit_input_day_tip));
                    } else if (month == dayPicker.getCurrentMonth()) {//是当前月份
                        if (day == 0) {//天数是待定
                            selectedMonth = month;
                            selectedDay = day;
                            dayText.setText(year + "-" + String.format("%02d", month) + "-" + SystemInfo.getResString(R.string.wheel_picker_label_undetermined));
                        } else if (day < dayPicker.getCurrentDay()) {//选择当前月之前的日数
                            ToastUtils.showShort(getResources().getString(R.string.activity_demand_edit_input_day_tip));
                        } else {//当天或当前日期的后面日期
                            selectedMonth = month;
                            selectedDay = day;
                            dayText.setText(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));

                        }
                    } else if (month > dayPicker.getCurrentMonth()) {//选择未来时间
                        selectedMonth = month;
                        selectedDay = day;
                        if (day == 0) {//天数是待定
                            dayText.setText(year + "-" + String.format("%02d", month) + "-" + SystemInfo.getResString(R.string.wheel_picker_label_undetermined));
                        } else {
                            dayText.setText(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the initial rows before any dialog has been used. The number rows use ellipsis items of
     * position -1 and the budget rows end with an ellipsis of position 0, the same items
     * onOptionClick and buildNumberItems later rebuild.
     */
    private void initTableItems() {
        List<TableBarView.TableBarItem> items;

        //玩的天数
        items = new ArrayList<>();
        // Play days start on a middle window, 4 to 7, between two ellipses.
        items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, -1));// 省略号
        items.add(new TableBarView.TableBarItem("4", true, 4));
        items.add(new TableBarView.TableBarItem("5", true, 5));
        items.add(new TableBarView.TableBarItem("6", true, 6));
        items.add(new TableBarView.TableBarItem("7", true, 7));
        items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, -1));// 省略号
        playDaysTable.setItems(items);

        //成人数量
        items = new ArrayList<>();
        items.add(new TableBarView.TableBarItem("1", true, 1));
        items.add(new TableBarView.TableBarItem("2", true, 2));
        items.add(new TableBarView.TableBarItem("3", true, 3));
        items.add(new TableBarView.TableBarItem("4", true, 4));
        items.add(new TableBarView.TableBarItem("5", true, 5));
        items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, -1));// 省略号
        adultTable.setItems(items);

        //儿童数量
        items = new ArrayList<>();
        items.add(new TableBarView.TableBarItem("0", true, 0));
        items.add(new TableBarView.TableBarItem("1", true, 1));
        items.add(new TableBarView.TableBarItem("2", true, 2));
        items.add(new TableBarView.TableBarItem("3", true, 3));
        items.add(new TableBarView.TableBarItem("4", true, 4));
        items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, -1));// 省略号
        childrenTable.setItems(items);

        //和谁一起玩
        items = new ArrayList<>();
        String[] togetherLabel = getResources().getStringArray(R.array.activity_demand_edit_label_together_options);

        // The together and accommodation rows pass false where the other rows pass true, and these
        // are the two rows submitDemand reads as comma-joined lists. The positions 1 to 5 are what
        // withWho sends.
        items.add(new TableBarView.TableBarItem(togetherLabel[0], false, 1));
        items.add(new TableBarView.TableBarItem(togetherLabel[1], false, 2));
        items.add(new TableBarView.TableBarItem(togetherLabel[2], false, 3));
        items.add(new TableBarView.TableBarItem(togetherLabel[3], false, 4));
        items.add(new TableBarView.TableBarItem(togetherLabel[4], true, 5));
        togetherTable.setItems(items);

        //玩的强度
        items = new ArrayList<>();
        String[] intensities = getResources().getStringArray(R.array.activity_demand_edit_label_play_intensity_options);
        // Intensity positions 1 to 3 are sent as playType.
        items.add(new TableBarView.TableBarItem(intensities[0], true, 1));
        items.add(new TableBarView.TableBarItem(intensities[1], true, 2));
        items.add(new TableBarView.TableBarItem(intensities[2], true, 3));
        intensityTable.setItems(items);

        //饭店选择范围
        items = new ArrayList<>();
        // The same labels and positions as the first four meal budget dialog options, followed by
        // an ellipsis of position 0.
        String[] budgets = getResources().getStringArray(R.array.activity_demand_edit_label_meal_budget_options);
        items.add(new TableBarView.TableBarItem(budgets[0], true, -1));
        items.add(new TableBarView.TableBarItem(budgets[1], true, 1));
        items.add(new TableBarView.TableBarItem(budgets[2], true, 2));
        items.add(new TableBarView.TableBarItem(budgets[3], true, 3));
        items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, 0));// 省略号
        mealBudgetTable.setItems(items);

        //每人预算
        items = new ArrayList<>();
        String[] eachBudget = getResources().getStringArray(R.array.activity_demand_edit_label_each_budget_options);
        items.add(new TableBarView.TableBarItem(eachBudget[0], true, -1));
        items.add(new TableBarView.TableBarItem(eachBudget[1], true, 1));
        items.add(new TableBarView.TableBarItem(eachBudget[2], true, 2));
        items.add(new TableBarView.TableBarItem(eachBudget[3], true, 3));
        items.add(new TableBarView.TableBarItem("\u00b7\u00b7\u00b7", true, true, 0));// 省略号
        eachBudgetTable.setItems(items);


        //住宿类型
        items = new ArrayList<>();
        String[] accommodationLabels = getResources().getStringArray(R.array.activity_demand_edit_label_accommodation_type_options);
        // Positions do not follow list order (5, 6, 1, 7). lodgeType sends these values, so
        // reordering the labels must keep each label's position.
        items.add(new TableBarView.TableBarItem(accommodationLabels[0], false, 5));
        items.add(new TableBarView.TableBarItem(accommodationLabels[1], false, 6));
        items.add(new TableBarView.TableBarItem(accommodationLabels[2], false, 1));
        items.add(new TableBarView.TableBarItem(accommodationLabels[3], false, 7));
        accommodationTable.setItems(items);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same application-context manager used in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(closeReceiver);
    }
}
