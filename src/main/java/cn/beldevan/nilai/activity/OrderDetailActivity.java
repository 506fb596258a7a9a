/*
 * Shows one order, identified by the "orderNo" extra, and lets the user act on it.
 * OrderDetailPresenter does the loading and the server calls and holds the current OrderDetail. It
 * calls back into the public methods here to bind the page, reload it, show errors or open
 * customer service. Every successful change sets RESULT_OK before reloading, and any child screen
 * that returns RESULT_OK also triggers a reload. The presenter's share receiver is registered in
 * onCreate and is unregistered, before the presenter is released, in onDestroy.
 */
package cn.beldevan.nilai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.OrderInfoAdapter;
import cn.beldevan.nilai.adapter.OrderPersonAdapter;
import cn.beldevan.nilai.data.OrderDetail;
import cn.beldevan.nilai.data.OrderPersonEntity;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.presenter.OrderDetailPresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.StatusLayout;
import cn.beldevan.nilai.views.ToastUtils;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.share.ShareHelper;

/**
 * 订单详情：extra "orderNo"；订单有变动时以 RESULT_OK 返回，调用方据此刷新。
 * 操作按钮的 type 与订单列表相同（1 填写订单，2/8/9/10 提醒，4 确认付款，5 同意，6 拒绝，7 服务完成，
 * 11 评价），另有 3 取消订单、12 删除订单、13 修改订单。
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * Used both to read this screen's own extra and to pass the order number on to
     * FillOrderActivity and CommentRatingActivity.
     */
    public static final String EXTRA_ORDER_NO = "orderNo";

    /**
     * Request codes for the three child screens. onActivityResult does not tell them apart, so
     * they only label the calls.
     */
    private static final int REQUEST_FILL_ORDER = 1;
    private static final int REQUEST_CHANGE_ORDER = 2;
    private static final int REQUEST_COMMENT = 3;

    private OrderDetailPresenter presenter;
    private String orderNo;

    private ActionToolBar toolBar;
    private StatusLayout statusLayout;
    private TextView statusTitleText;
    private TextView statusDescText;
    private TextView titleText;
    private TextView orderNoText;
    private ListView infoListView;
    private TextView personNameText;
    private ListView personListView;
    private TextView priceText;
    private TextView priceComputeText;
    private LinearLayout operateLayout;
    private View changeButton;
    private View shareButton;

    /**
     * Holds the reason picked in the denial dialog. It is reset to an empty string each time the
     * dialog opens, and an empty value means no reason has been chosen yet.
     */
    private String denialReason;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // orderNo must be read and the presenter created before initViews, since the click
        // listeners set there use both. Both are also needed before loadData, which sends the
        // order number.
        orderNo = getIntent().getStringExtra(EXTRA_ORDER_NO);
        presenter = new OrderDetailPresenter(this);

        setContentView(R.layout.activity_order_detail);
        initViews();
        presenter.registerShareReceiver();
        loadData();
    }

    private void initViews() {
        toolBar = ViewFinder.find(this, R.id.action_bar);
        toolBar.setTitle(getString(R.string.order_detail_title));
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (v.getId() == R.id.btn_back) {
                    finish();
                }
            }
        });
        // Tapping the status layout runs loadData again, which serves as the retry after a
        // whole-page failure.
        statusLayout = ViewFinder.find(this, R.id.layout_status);
        statusLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                loadData();
            }
        });
        statusTitleText = ViewFinder.find(this, R.id.tv_order_status);
        statusDescText = ViewFinder.find(this, R.id.tv_order_status_desc);
        titleText = ViewFinder.find(this, R.id.tv_order_title);
        orderNoText = ViewFinder.find(this, R.id.tv_order_no);
        infoListView = ViewFinder.find(this, R.id.lv_order_info);
        personNameText = ViewFinder.find(this, R.id.tv_person_name);
        personListView = ViewFinder.find(this, R.id.lv_order_person);
        priceText = ViewFinder.find(this, R.id.tv_price);
        priceComputeText = ViewFinder.find(this, R.id.tv_price_compute);
        operateLayout = ViewFinder.find(this, R.id.layout_operate);

        ViewFinder.find(this, R.id.btn_contact_service).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                presenter.loadCustomerServiceId();
            }
        });
        changeButton = ViewFinder.find(this, R.id.btn_change_order);
        changeButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openChangeOrder();
            }
        });
        shareButton = ViewFinder.find(this, R.id.btn_share_order);
        shareButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Sharing is skipped silently while the detail is not loaded or carries no share
                // info. Once bindOrder has run, the button is hidden in that case anyway.
                OrderDetail detail = presenter.getOrderDetail();
                if (detail != null && detail.shareInfo != null) {
                    ShareHelper.shareLinkWithImage(OrderDetailActivity.this, detail.shareInfo.url,
                            detail.shareInfo.title, detail.shareInfo.description, detail.shareInfo.image);
                }
            }
        });
    }

    /**
     * The loading state is shown first; the presenter later answers with bindOrder or
     * showRequestError.
     */
    private void loadData() {
        statusLayout.showLoading();
        presenter.loadOrderDetail(orderNo);
    }

    /**
     * Must be called only after the presenter holds a detail, because detail is used without a
     * null check. Each nested block is optional, and a view is left as it was when its block is
     * absent.
     */
    public void bindOrder() {
        OrderDetail detail = presenter.getOrderDetail();
        statusLayout.showContent();
        if (detail.orderStatus != null) {
            statusTitleText.setText(detail.orderStatus.title);
            statusDescText.setText(detail.orderStatus.description);
        }
        String orderType = null;
        if (detail.info != null) {
            if (detail.info.summary != null) {
                titleText.setText(detail.info.summary.title);
                orderNoText.setText(getString(R.string.order_no_format, detail.info.summary.orderNo));
                // orderType stays null when the summary is missing, and OrderInfoAdapter then
                // receives that null.
                orderType = detail.info.summary.orderType;
            }
            if (detail.info.list != null) {
                infoListView.setAdapter(new OrderInfoAdapter(this, detail.info.list, orderType));
            }
        }
        // 游客看到地接的信息，地接看到游客的信息
        OrderPersonEntity person = detail.guideInfo != null ? detail.guideInfo : detail.guestInfo;
        if (person != null) {
            personNameText.setText(person.name);
            if (person.list != null) {
                personListView.setAdapter(new OrderPersonAdapter(this, person.list));
            }
        }
        if (detail.price != null) {
            priceText.setText(String.format(getString(R.string.rmb_string), detail.price.price));
            priceComputeText.setText(detail.price.priceCompute);
        }
        // Only canEdit equal to 1 shows the change button; any other value, 0 included, hides it.
        changeButton.setVisibility(detail.canEdit == 1 ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(detail.shareInfo != null ? View.VISIBLE : View.GONE);
        bindOperateButtons(detail);
    }

    private void bindOperateButtons(OrderDetail detail) {
        // Clearing first is required because bindOrder runs again after every reload. Without it,
        // each reload would append another copy of the buttons.
        operateLayout.removeAllViews();
        if (detail.orderOperateList == null) {
            return;
        }
        // Adds one button per server entry, in server order, labelled with the entry's title. A
        // click passes the entry's type to handleOrderAction.
        for (final OrderDetail.OrderOperateListEntity operate : detail.orderOperateList) {
            Button button = (Button) LayoutInflater.from(this)
                    .inflate(R.layout.item_order_operate_button, operateLayout, false);
            button.setText(operate.title);
            button.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    handleOrderAction(operate.type);
                }
            });
            operateLayout.addView(button);
        }
    }

    /**
     * Maps an operate type from the server to a presenter call or a child screen. Types 3, 4, 5
     * and 12 ask for confirmation first, type 6 asks for a reason, and types 1, 11 and 13 open
     * child screens for a result. Unknown types are ignored.
     */
    private void handleOrderAction(int action) {
        switch (action) {
            case 1:
                Intent intent = new Intent(this, FillOrderActivity.class);
                intent.putExtra(EXTRA_ORDER_NO, orderNo);
                startActivityForResult(intent, REQUEST_FILL_ORDER);
                break;
            case 2:
            case 8:
            case 9:
            case 10:
                presenter.finishOrder(orderNo);
                break;
            case 3:
                showConfirmDialog(R.string.dialog_cancel_order_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.confirmOrder(orderNo);
                    }
                });
                break;
            case 4:
                showConfirmDialog(R.string.dialog_confirm_pay_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.payOrder(orderNo);
                    }
                });
                break;
            case 5:
                showConfirmDialog(R.string.dialog_agree_order_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.deleteOrder(orderNo);
                    }
                });
                break;
            case 6:
                showDenialDialog();
                break;
            case 7:
                presenter.remindShipping(orderNo);
                break;
            case 11:
                openCommentRating();
                break;
            case 12:
                showConfirmDialog(R.string.dialog_delete_order_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.cancelOrder(orderNo);
                    }
                });
                break;
            case 13:
                openChangeOrder();
                break;
            default:
                break;
        }
    }

    /**
     * The negative button has no listener, so cancelling only dismisses the dialog and sends
     * nothing.
     */
    private void showConfirmDialog(int messageId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(R.string.dialog_confirm, listener)
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Reached only from a button built out of the loaded detail, so detail is non-null here.
     */
    private void showDenialDialog() {
        OrderDetail detail = presenter.getOrderDetail();
        denialReason = "";
        // The reasons arrive as one comma-separated string, so "a,b,c" gives three choices. A
        // missing or empty string gives an empty list, and the confirm button then reports that no
        // reason is selected.
        final String[] reasons = detail.cancelReason == null || TextUtils.isEmpty(detail.cancelReason.reason)
                ? new String[0] : detail.cancelReason.reason.split(",");
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_denial_order_title)
                .setSingleChoiceItems(reasons, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        denialReason = reasons[which];
                    }
                })
                .setPositiveButton(R.string.dialog_confirm, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        // The positive button's listener is replaced once the dialog is shown, because the
        // builder's own handling would dismiss the dialog on every press. With this listener the
        // dialog stays open until a reason has been picked.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(denialReason)) {
                            ToastUtils.showShort(getString(R.string.dialog_select_denial_reason));
                        } else {
                            presenter.evaluateOrder(orderNo, denialReason);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * A missing detail, price or summary is tolerated by leaving the matching extra out; the order
     * number is always sent.
     */
    private void openChangeOrder() {
        OrderDetail detail = presenter.getOrderDetail();
        Intent intent = new Intent(this, ChangeOrderActivity.class);
        intent.putExtra(ChangeOrderActivity.EXTRA_ORDER_NO, orderNo);
        if (detail != null && detail.price != null) {
            intent.putExtra(ChangeOrderActivity.EXTRA_PRICE, detail.price.price);
        }
        if (detail != null && detail.info != null && detail.info.summary != null) {
            intent.putExtra(ChangeOrderActivity.EXTRA_REMARK, detail.info.summary.remark);
        }
        startActivityForResult(intent, REQUEST_CHANGE_ORDER);
    }

    private void openCommentRating() {
        Intent intent = new Intent(this, CommentRatingActivity.class);
        intent.putExtra(EXTRA_ORDER_NO, orderNo);
        startActivityForResult(intent, REQUEST_COMMENT);
    }

    /**
     * RESULT_OK is set before reloading so the caller refreshes its list even if the user later
     * leaves with the back button.
     */
    public void reloadOrder() {
        setResult(RESULT_OK);
        loadData();
    }

    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    public void onMessageSent() {
        ToastUtils.showShort(getString(R.string.send_msg_succeed));
    }

    public void onRefreshDone() {
        ToastUtils.showShort("批准成功");
        reloadOrder();
    }

    /**
     * The result is set before the comment screen opens, so the caller refreshes even if the
     * comment is abandoned.
     */
    public void onCommentRequested() {
        setResult(RESULT_OK);
        openCommentRating();
    }

    public void onRequestSucceed() {
        ToastUtils.showShort(getString(R.string.request_succeed));
        reloadOrder();
    }

    public void onPayDone() {
        ToastUtils.showShort("拒绝成功");
        reloadOrder();
    }

    public void showRequestError() {
        // 详情还没加载出来时整页显示失败，否则只提示
        if (presenter.getOrderDetail() == null) {
            statusLayout.showFailure();
        } else {
            ToastUtils.showShort(getString(R.string.request_error));
        }
    }

    /**
     * Unlike showRequestError, this only shows a toast and leaves the page as it is.
     */
    public void showKefuError() {
        ToastUtils.showShort(getString(R.string.request_error));
    }

    /**
     * Opens the main page at its second tab and passes along the customer service id.
     */
    public void contactCustomerService(String kefuId) {
        Navigator.startMainPage(kefuId, Navigator.INDEX_SECOND);
    }

    public void onShareSucceed() {
        ToastUtils.showShort(getString(R.string.share_succeed));
    }

    public void onShareFailed() {
        ToastUtils.showShort(getString(R.string.share_failed));
    }

    /**
     * Any child that returns RESULT_OK reloads the order, whatever its request code; other results
     * leave the page untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            reloadOrder();
        }
    }

    /**
     * The receiver is unregistered before the presenter is released and before the base class
     * finishes its own teardown.
     */
    @Override
    protected void onDestroy() {
        presenter.unregisterShareReceiver();
        presenter.release();
        super.onDestroy();
    }
}
