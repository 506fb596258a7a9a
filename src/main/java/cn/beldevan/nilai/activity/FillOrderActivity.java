/*
 * Loads an order by its number through FillOrderPresenter and shows its detail, price, passenger,
 * coupon and share state, then takes the user through payment. The presenter holds the FillOrder,
 * and this activity reads it with getOrder each time rather than keeping its own copy. The amount
 * to pay is worked out here in getPayMoney, shown as the total and sent with submitOrder.
 * Passenger and coupon choices come back from other screens as activity results and are written
 * into the presenter before the page is redrawn. The presenter's receiver is registered in
 * onCreate and unregistered, along with release, in onDestroy.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Coupon;
import cn.beldevan.nilai.data.FillOrder;
import cn.beldevan.nilai.fragment.PayFragment;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.FillOrderPresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.StatusLayout;
import cn.beldevan.nilai.views.ToastUtils;

import com.alibaba.fastjson.JSONArray;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.share.ShareHelper;

import java.math.BigDecimal;

/**
 * 填写订单并支付：extra "orderNo"。出行人信息由 {@link LinkmanActivity} 填写，优惠券由
 * {@link SelectCouponListActivity} 选择，支付方式由 {@link PayFragment} 选择；支付成功进入
 * {@link PaySucceedActivity}。
 */
public class FillOrderActivity extends BaseActivity implements PayFragment.PayListener {

    public static final String EXTRA_ORDER_NO = "orderNo";

    /**
     * Request codes for the passenger and coupon screens, matched in onActivityResult.
     */
    private static final int REQUEST_LINKMAN = 1;
    private static final int REQUEST_COUPON = 2;

    private FillOrderPresenter presenter;
    private String orderNo;

    private StatusLayout statusLayout;
    private TextView titleText;
    private TextView serviceDateText;
    private TextView peopleText;
    private TextView priceComputeText;
    private TextView refundPolicyText;
    private TextView passengerText;
    private TextView couponText;
    private EditText remarkEdit;
    private TextView shareText;
    private TextView totalPriceText;
    private PayFragment payFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderNo = getIntent().getStringExtra(EXTRA_ORDER_NO);
        presenter = new FillOrderPresenter(this);
        setContentView(R.layout.activity_fill_order);
        initViews();
        presenter.registerReceiver();
        // The loading state stays until the order is shown; refreshOrder switches to content.
        statusLayout.showLoading();
        presenter.loadOrder(orderNo);
    }

    private void initViews() {
        ActionToolBar toolBar = ViewFinder.find(this, R.id.action_bar);
        toolBar.setTitle(getString(R.string.fill_order_title));
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (v.getId() == R.id.btn_back) {
                    finish();
                }
            }
        });
        statusLayout = ViewFinder.find(this, R.id.layout_status);
        // Any tap on the status layout shows loading again and reloads the same order number.
        statusLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                statusLayout.showLoading();
                presenter.loadOrder(orderNo);
            }
        });
        titleText = ViewFinder.find(this, R.id.tv_order_title);
        serviceDateText = ViewFinder.find(this, R.id.tv_service_date);
        peopleText = ViewFinder.find(this, R.id.tv_people_count);
        priceComputeText = ViewFinder.find(this, R.id.tv_price_compute);
        refundPolicyText = ViewFinder.find(this, R.id.tv_refund_policy);
        passengerText = ViewFinder.find(this, R.id.tv_passenger_info);
        couponText = ViewFinder.find(this, R.id.tv_coupon);
        remarkEdit = ViewFinder.find(this, R.id.et_remark);
        shareText = ViewFinder.find(this, R.id.tv_share_discount);
        totalPriceText = ViewFinder.find(this, R.id.tv_total_price);

        passengerText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(FillOrderActivity.this, LinkmanActivity.class);
                FillOrder order = presenter.getOrder();
                // The current passenger is passed only when one exists.
                if (order != null && order.passengerInfo != null) {
                    intent.putExtra(LinkmanActivity.PASSENGER_INFO_ENTITY, order.passengerInfo);
                }
                startActivityForResult(intent, REQUEST_LINKMAN);
            }
        });
        couponText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                FillOrder order = presenter.getOrder();
                // With no order or no coupons, a toast appears instead of the coupon screen.
                if (order == null || order.couponList == null || order.couponList.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.fill_order_no_coupon));
                    return;
                }
                Intent intent = new Intent(FillOrderActivity.this, SelectCouponListActivity.class);
                // The whole coupon list goes out as JSON and comes back the same way, with the
                // currentSelected flags marking the choice.
                intent.putExtra(SelectCouponListActivity.EXTRA_SELECT_COUPON_LIST, JSONArray.toJSONString(order.couponList));
                startActivityForResult(intent, REQUEST_COUPON);
            }
        });
        shareText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // shareInfo is read without a null check. refreshOrder only makes this view
                // visible when shareInfo exists with canShare 1, and disables it once hasShared is
                // 1.
                FillOrder.ShareInfoEntity share = presenter.getOrder().shareInfo;
                ShareHelper.shareLinkWithImage(FillOrderActivity.this, share.url, share.title, share.description, share.image);
            }
        });
        ViewFinder.find(this, R.id.btn_submit_order).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submit();
            }
        });
    }

    /**
     * Redraws every field from the presenter's current order, which must not be null. It is also
     * called after local changes to the passenger, coupon or share state.
     */
    public void refreshOrder() {
        FillOrder order = presenter.getOrder();
        statusLayout.showContent();
        if (order.detail != null) {
            titleText.setText(order.detail.title);
            serviceDateText.setText(order.detail.serviceDate);
            peopleText.setText(getString(R.string.fill_order_people, order.detail.adultCount, order.detail.childCount));
        }
        if (order.order != null) {
            priceComputeText.setText(order.order.priceCompute);
            refundPolicyText.setText(order.order.refundPolicy);
            // The server's remark fills only an empty field, so text the user already typed
            // survives a refresh.
            if (TextUtils.isEmpty(remarkEdit.getText()) && !TextUtils.isEmpty(order.order.remark)) {
                remarkEdit.setText(order.order.remark);
            }
        }
        FillOrder.PassengerInfoEntity passenger = order.passengerInfo;
        passengerText.setText(passenger == null ? getString(R.string.fill_order_add_passenger)
                : passenger.name + "  " + passenger.phoneCode + " " + passenger.phone);
        Coupon coupon = getSelectedCoupon(order);
        couponText.setText(coupon == null ? getString(R.string.fill_order_select_coupon) : coupon.name);
        FillOrder.ShareInfoEntity share = order.shareInfo;
        if (share != null && share.canShare == 1) {
            shareText.setVisibility(View.VISIBLE);
            shareText.setText(share.hasShared == 1 ? getString(R.string.fill_order_shared) : share.title);
            shareText.setEnabled(share.hasShared != 1);
        } else {
            shareText.setVisibility(View.GONE);
        }
        // The total uses getPayMoney, the same amount that submit sends.
        totalPriceText.setText(String.format(getString(R.string.rmb_string), getPayMoney(order)));
    }

    /**
     * Returns the first coupon whose currentSelected is 1, or null when there is no list or none
     * is selected.
     */
    private static Coupon getSelectedCoupon(FillOrder order) {
        if (order.couponList != null) {
            for (Coupon coupon : order.couponList) {
                if (coupon.currentSelected == 1) {
                    return coupon;
                }
            }
        }
        return null;
    }

    /**
     * 订单价减去所选优惠券和已分享的优惠，最低为 0
     */
    private static String getPayMoney(FillOrder order) {
        // With no order part or an empty price, the amount is "0".
        if (order.order == null || TextUtils.isEmpty(order.order.price)) {
            return "0";
        }
        // The strings are parsed as BigDecimal, so a non-numeric value throws
        // NumberFormatException. For example, price "100.00", coupon "20" and a used share
        // discount "5" give 75.00. A coupon of "120" alone would go below zero and is clamped to
        // 0.
        BigDecimal money = new BigDecimal(order.order.price);
        Coupon coupon = getSelectedCoupon(order);
        if (coupon != null && !TextUtils.isEmpty(coupon.price)) {
            money = money.subtract(new BigDecimal(coupon.price));
        }
        if (order.shareInfo != null && order.shareInfo.hasShared == 1 && !TextUtils.isEmpty(order.shareInfo.price)) {
            money = money.subtract(new BigDecimal(order.shareInfo.price));
        }
        if (money.signum() < 0) {
            money = BigDecimal.ZERO;
        }
        // Without stripTrailingZeros the result would read "75.00". toPlainString then keeps 100
        // from printing as "1E+2".
        return money.stripTrailingZeros().toPlainString();
    }

    private void submit() {
        FillOrder order = presenter.getOrder();
        // Nothing is submitted until an order has loaded.
        if (order == null || order.order == null) {
            return;
        }
        // A passenger with a name is required before submitting.
        if (order.passengerInfo == null || TextUtils.isEmpty(order.passengerInfo.name)) {
            ToastUtils.showShort(getString(R.string.fill_order_passenger_required));
            return;
        }
        // The remark is stored on the presenter before submitOrder, which gets the locally
        // computed amount.
        presenter.setRemark(remarkEdit.getText().toString().trim());
        presenter.submitOrder(getPayMoney(order));
    }

    public void showPayDialog() {
        // The fragment is kept in a field so the pay callbacks can dismiss it.
        payFragment = new PayFragment();
        Bundle args = new Bundle();
        FillOrder order = presenter.getOrder();
        // The order's payType preselects a method, or 0 when there is no pay info.
        args.putInt("payType", order.pay == null ? 0 : order.pay.payType);
        payFragment.setArguments(args);
        payFragment.show(getSupportFragmentManager(), "pay");
    }

    @Override
    public void onPayTypeSelected(PayFragment.PayType payType) {
        payFragment.dismiss();
        // Maps the chosen method to the code given to payOrder: WE_CHAT is 4, UNION_PAY is 5, and
        // any other type is 1.
        switch (payType) {
            case WE_CHAT:
                presenter.payOrder(4);
                break;
            case UNION_PAY:
                presenter.payOrder(5);
                break;
            default:
                presenter.payOrder(1);
                break;
        }
    }

    @Override
    public void onPayCancelled() {
        payFragment.dismiss();
    }

    public void onPaySucceed() {
        FillOrder order = presenter.getOrder();
        Intent intent = new Intent(this, PaySucceedActivity.class);
        // order.order must be present here; its orderNo and the order source, or "" when null, go
        // to the success screen.
        intent.putExtra(PaySucceedActivity.ORDER_NO_KEY, order.order.orderNo);
        intent.putExtra(PaySucceedActivity.ORDER_SOURCE_KEY, order.orderSource == null ? "" : order.orderSource);
        startActivity(intent);
        // RESULT_OK tells the caller the order was paid before this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    public void onPayFailed() {
        ToastUtils.showShort(getString(R.string.fill_order_pay_failed));
    }

    public void onShareSuccess() {
        FillOrder order = presenter.getOrder();
        if (order != null && order.shareInfo != null) {
            // The share is marked as used only locally, with no reload. The redraw then takes the
            // share discount off the total and disables the share row.
            order.shareInfo.hasShared = 1;
            refreshOrder();
        }
    }

    public void onShareFailed() {
        ToastUtils.showShort(getString(R.string.share_failed));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is checked before the result and request codes, because that answer can come back
        // with any request code. Any value other than "success", compared ignoring case, counts as
        // failure, cancel included.
        if (data != null && data.hasExtra("pay_result")) { // UnionPay's answer: success, fail or cancel
            if ("success".equalsIgnoreCase(data.getStringExtra("pay_result"))) {
                onPaySucceed();
            } else {
                onPayFailed();
            }
            return;
        }
        // All other results need RESULT_OK, a data Intent and a loaded order.
        if (resultCode != RESULT_OK || data == null || presenter.getOrder() == null) {
            return;
        }
        if (requestCode == REQUEST_LINKMAN) {
            // The returned passenger replaces the presenter's, and the page is redrawn.
            FillOrder.PassengerInfoEntity info = data.getParcelableExtra(LinkmanActivity.PASSENGER_INFO_ENTITY);
            presenter.setPassengerInfo(info);
            refreshOrder();
        } else if (requestCode == REQUEST_COUPON) {
            String json = data.getStringExtra(SelectCouponListActivity.EXTRA_SELECT_COUPON_LIST);
            // The returned JSON list replaces the coupon list, carrying the new currentSelected
            // flags.
            presenter.setCouponList(JSONArray.parseArray(json, Coupon.class));
            refreshOrder();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.unregisterReceiver();
        presenter.release();
        super.onDestroy();
    }
}
