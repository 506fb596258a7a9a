/*
 * Edits an order's price and remark. The fields are prefilled from the extras, and save hands the
 * trimmed values to ChangeOrderController. The public methods finishWithSuccess and showRetryTip
 * handle the outcome: the first returns RESULT_OK and closes, the second shows a tip and keeps the
 * screen open for another try.
 */
package cn.beldevan.nilai.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.ChangeOrderController;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

/**
 * 修改订单的价格和备注：extra "orderNo"、"price"、"remark"；保存成功以 RESULT_OK 返回。
 */
public class ChangeOrderActivity extends BaseActivity {

    public static final String EXTRA_ORDER_NO = "orderNo";
    public static final String EXTRA_PRICE = "price";
    public static final String EXTRA_REMARK = "remark";

    private ChangeOrderController controller;
    private String orderNo;
    private EditText priceEdit;
    private EditText remarkEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderNo = getIntent().getStringExtra(EXTRA_ORDER_NO);
        controller = new ChangeOrderController(this);
        setContentView(R.layout.activity_change_order);

        ActionToolBar toolBar = ViewFinder.find(this, R.id.action_bar);
        toolBar.setTitle(getString(R.string.order_change));
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (v.getId() == R.id.btn_back) {
                    finish();
                }
            }
        });
        priceEdit = ViewFinder.find(this, R.id.et_order_price);
        remarkEdit = ViewFinder.find(this, R.id.et_order_remark);
        priceEdit.setText(getIntent().getStringExtra(EXTRA_PRICE));
        remarkEdit.setText(getIntent().getStringExtra(EXTRA_REMARK));
        ViewFinder.find(this, R.id.btn_save_order).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String price = priceEdit.getText().toString().trim();
                // Only an empty price is rejected. The price goes on as a string with no numeric
                // check, and an empty remark is allowed.
                if (TextUtils.isEmpty(price)) {
                    ToastUtils.showShort(getString(R.string.order_price_required));
                    return;
                }
                controller.submitChangeOrder(orderNo, price, remarkEdit.getText().toString().trim());
            }
        });
    }

    public void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    public void showRetryTip() {
        ToastUtils.showShort(getString(R.string.request_error));
    }

    @Override
    protected void onDestroy() {
        // The controller is created once in onCreate and released here, before the base class's
        // own teardown.
        controller.release();
        super.onDestroy();
    }
}
