/*
 * Income summary screen. onCreate wires the clicks and asks IncomePresenter to load, and
 * showIncome is the public entry that fills the amounts, enables withdrawal by status and may show
 * a notice popup. Alert texts come from the presenter's cached IncomeInfo and are shown through
 * PopupWindowManager. Withdrawal opens IncomeDrawActivity for a result, an OK result triggers a
 * fresh load, and onDestroy dismisses a still-open alert and then destroys the presenter.
 */
package cn.beldevan.nilai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.IncomeInfo;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.IncomePresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.window.PopupWindowManager;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class IncomeActivity extends BaseActivity implements View.OnClickListener {

    private IncomePresenter presenter;

    /**
     * Holds only the most recent alert returned by PopupWindowManager so onDestroy can dismiss it.
     * The encash popup is not stored here.
     */
    private PopupWindow popupWindow;

    /** The most recent encash popup, kept so onDestroy can dismiss it. */
    private PopupWindow encashPopup;

    /**
     * Request code for the withdrawal screen. onActivityResult matches the literal 1, so the two
     * must change together.
     */
    private final int requestCode = 1;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);

        presenter = new IncomePresenter(this);

        ActionToolBar toolBar = (ActionToolBar) ViewFinder.find(this, R.id.action_tool_bar);
        toolBar.setRightButtonTextColor(getResources().getColor(R.color.action_tool_bar_right_text_color_tint));
        // One listener serves the toolbar and two other views, and onClick routes by view id.
        toolBar.setOnClickListener(this);

        ViewFinder.find(this, R.id.btn_withdraw).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_income_detail).setOnClickListener(this);

        ViewFinder.find(this, R.id.tv_income_not_received).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                List<Object> args = new ArrayList<>();
                args.add(v);
                args.add(event);
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/IncomeActivity$1", "onTouch",
                        "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
                boolean show = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TextView t = (TextView) v;
                    // On finger-up, the tap counts when its X within the view lies within the width
                    // of the right compound drawable (index 2), measured back from the view's width.
                    // For example, width 600 and drawable width 40 accept X from 560 up.
                    // A counted tap is consumed by returning true, and every other touch returns
                    // false.
                    if (event.getX() >= v.getWidth() - t.getCompoundDrawables()[2].getBounds().width()) {
                        show = true;
                    }
                }
                if (show) {
                    showUndoneIncomeAlert();
                    return true;
                }
                return false;
            }
        });

        presenter.loadIncome();
    }

    private void showUndoneIncomeAlert() {
        IncomeInfo info = presenter.getIncome();
        // Does nothing until the presenter holds income info, and the alert title and content come
        // from that info.
        if (info != null) {
            popupWindow = PopupWindowManager.getInstance().showPopup(this, info.income.undoneIncomeAlert.title, info.income.undoneIncomeAlert.content);
        }
    }

    private void showExplainAlert() {
        IncomeInfo info = presenter.getIncome();
        if (info != null) {
            popupWindow = PopupWindowManager.getInstance().showPopup(this, info.income.explainAlert.title, info.income.explainAlert.content);
        }
    }

    private void showEncashPopup(String encashText) {
        View v = LayoutInflater.from(this).inflate(R.layout.popup_encash_point, null);
        // Built anew on each call; a tap on its root layout dismisses it, and onDestroy dismisses
        // the latest one if still showing.
        final PopupWindow p = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        encashPopup = p;
        p.setOutsideTouchable(false);
        p.setContentView(v);
        TextView encashView = (TextView) v.findViewById(R.id.tv_encash_text);
        encashView.setText(encashText);
        v.findViewById(R.id.rl_root_layout).setOnClickListener(new NoDoubleClickListener() {
            @Override public void onDebouncedClick(View v) {
                p.dismiss();
            }
        });
        // The negative offsets move the popup 32dp left and 100dp up from its drop-down spot under
        // the withdraw button.
        int x = -SystemInfo.dp2px(32);
        int y = -SystemInfo.dp2px(100);
        p.showAsDropDown(ViewFinder.find(this, R.id.btn_withdraw), x, y);
    }

    @Override protected void onDestroy() {
        // Dismisses a still-showing alert before teardown, and the presenter is destroyed before
        // the superclass call.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (encashPopup != null && encashPopup.isShowing()) {
            encashPopup.dismiss();
        }
        presenter.release();
        super.onDestroy();
    }

    @Override public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/IncomeActivity", "onClick",
                "onClick(Landroid/view/View;)V");
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_withdraw:
                Intent i = new Intent(this, IncomeDrawActivity.class);
                // Passes the cached balance to the withdrawal screen under the key "balance". The
                // button's enabled state is set in showIncome from encashStatus.
                i.putExtra("balance", presenter.getIncome().balance);
                startActivityForResult(i, requestCode);
                break;
            case R.id.tv_income_detail:
                startActivity(new Intent(this, IncomeDetailActivity.class));
                break;
            case R.id.btn_right_text:
                showExplainAlert();
                break;
        }
    }

    /**
     * Fills the summary views from income.income and writes the balance through a formatted string
     * resource. Withdrawal is enabled only when encashStatus is 1, and the detail link is enabled
     * on every call. A non-empty encashMessage shows the encash popup each time this runs,
     * including reloads after a withdrawal.
     */
    public void showIncome(IncomeInfo income) {
        ((TextView) ViewFinder.find(this, R.id.tv_month_income)).setText(income.income.monthTotal);
        ((TextView) ViewFinder.find(this, R.id.tv_order_income)).setText(income.income.monthIncome);
        ((TextView) ViewFinder.find(this, R.id.tv_month_award)).setText(income.income.monthAward);
        ((TextView) ViewFinder.find(this, R.id.tv_month_total)).setText(income.income.monthTotal);
        ((TextView) ViewFinder.find(this, R.id.tv_undone_income)).setText(income.income.undoneIncome);
        ((TextView) ViewFinder.find(this, R.id.tv_history_total)).setText(income.income.historyTotal);
        ((TextView) ViewFinder.find(this, R.id.tv_balance)).setText(getString(R.string.account_balance_with_num, income.balance));
        ViewFinder.find(this, R.id.btn_withdraw).setEnabled(income.encashStatus == 1);
        ViewFinder.find(this, R.id.tv_income_detail).setEnabled(true);

        if (!TextUtils.isEmpty(income.encashMessage)) {
            showEncashPopup(income.encashMessage);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1 reloads, and any other result keeps the figures already
        // shown.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: presenter.loadIncome(); break;
            }
        }
    }
}
