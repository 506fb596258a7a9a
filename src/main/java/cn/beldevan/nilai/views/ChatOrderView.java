/*
 * Binds one order message into a chat card: onFinishInflate looks up the child views once and
 * wires click handling, and setOrderData then fills them from a MessageData. Optional fields (chat
 * time, summary, operations) switch their views between VISIBLE and GONE, so a recycled card never
 * keeps a stale row. Up to two operation entries are shown as buttons in a fixed two-child group.
 * After binding, a tap on the card opens the order detail screen for that order number.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.OrderDetailActivity;
import cn.beldevan.nilai.data.MessageData;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.image.PriceFormatter;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class ChatOrderView extends LinearLayout implements View.OnClickListener {
    private TextView dateTimeText;
    private TextView statusText;
    private TextView orderNoText;
    private TextView tipText;
    private TextView titleText;
    private TextView priceText;
    private TextView peopleSizeText;
    private TextView serviceDaysText;
    private View orderInfoLayout;
    private View navigationLayout;
    private LinearLayout navigationGroup;

    /**
     * Read by onClick only when above zero; setOrderData sets both to -1 when there are no
     * operations and otherwise leaves them unchanged, so they start at 0.
     */
    private int firstButtonState;
    private int secondButtonState;

    public ChatOrderView(Context context) {
        super(context);
    }

    public ChatOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatOrderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // Every click first hands the view and this method's class, name and descriptor to
        // MobileDispatcher.monitorListener, then branches on which view was tapped.
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/ChatOrderView", "onClick",
                "onClick(Landroid/view/View;)V");
        if (v == this) {

        } else if (v == navigationGroup.getChildAt(0)) {
            if (firstButtonState > 0) {

            }
        } else if (v == navigationGroup.getChildAt(1)) {
            if (secondButtonState > 0) {

            }
        }
    }

    /**
     * Requires onFinishInflate to have run, since every view written here is looked up there; data
     * must not be null.
     */
    public void setOrderData(final MessageData data) {
        if (StringUtils.isNotEmpty(data.chatTime)) {
            dateTimeText.setVisibility(View.VISIBLE);
            dateTimeText.setText(data.chatTime);
        } else {
            dateTimeText.setVisibility(View.GONE);
        }
        Resources resources = getResources();
        statusText.setText(data.orderProgressName);
        // The order number is inserted into the chat_order_no_label format string, so the label's
        // wording comes from resources.
        orderNoText.setText(resources.getString(R.string.chat_order_no_label, data.orderNo));
        if (TextUtils.isEmpty(data.summary)) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setText(data.summary);
            tipText.setVisibility(View.VISIBLE);
        }
        titleText.setText(data.orderTitle);
        priceText.setText(PriceFormatter.format(data.orderPrice, ""));
        peopleSizeText.setText(PriceFormatter.format(data.orderPeople, ""));
        // serviceDaysText is cleared when orderDate is empty. Commas become line breaks: "a,b" is
        // shown as two lines.
        if (StringUtils.isNotEmpty(data.orderDate)) {
            serviceDaysText.setText(data.orderDate.replace(",", "\n"));
        } else {
            serviceDaysText.setText("");
        }
        // A null or empty operation list hides the whole navigation row.
        if (data.orderOperateList == null || data.orderOperateList.isEmpty()) {
            firstButtonState = secondButtonState = -1;
            navigationLayout.setVisibility(View.GONE);
        } else {
            // Both buttons are hidden first, so a card rebound with one operation after one with
            // two does not keep the old second button.
            TextView button = (TextView) navigationGroup.getChildAt(0);
            button.setVisibility(View.GONE);
            button.setClickable(false);
            button = (TextView) navigationGroup.getChildAt(1);
            button.setVisibility(View.GONE);
            button.setClickable(false);
            // The navigation group has only two children, so entries beyond the child count are
            // not shown.
            int childCount = Math.min(data.orderOperateList.size(), navigationGroup.getChildCount());
            // Example: one operation gives childCount 1, so only the first button becomes visible;
            // each shown button's tag holds that operation's type.
            for (int i = 0; i < childCount; i++) {
                button = (TextView) navigationGroup.getChildAt(i);
                button.setVisibility(View.VISIBLE);
                button.setText(data.orderOperateList.get(i).title);
                button.setTag(data.orderOperateList.get(i).type);
                button.setClickable(false);
            }
            navigationLayout.setVisibility(View.VISIBLE);
        }

        // This listener replaces the one set on the card in onFinishInflate, so after the first
        // bind a tap on the card comes here and not to onClick above. A blank order number makes
        // the tap do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/ChatOrderView$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                if (!TextUtils.isEmpty(data.orderNo)) {
                    Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                    // The order number travels under the extra key "orderNo", which the detail
                    // screen must read with the same key.
                    intent.putExtra("orderNo", data.orderNo);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateTimeText = (TextView) ViewFinder.find(this, R.id.tv_date_time);
        statusText = (TextView) ViewFinder.find(this, R.id.tv_order_status);
        orderNoText = (TextView) ViewFinder.find(this, R.id.tv_order_no);
        tipText = (TextView) ViewFinder.find(this, R.id.tv_order_tip);
        titleText = (TextView) ViewFinder.find(this, R.id.btn_order_title);
        priceText = (TextView) ViewFinder.find(this, R.id.tv_price);
        peopleSizeText = (TextView) ViewFinder.find(this, R.id.tv_people_size);
        serviceDaysText = (TextView) ViewFinder.find(this, R.id.tv_service_days);
        orderInfoLayout = ViewFinder.find(this, R.id.layout_order_info);
        navigationLayout = findViewById(R.id.layout_navigation);
        navigationGroup = (LinearLayout) ViewFinder.find(this, R.id.layout_navigation_group);
        navigationGroup.getChildAt(0).setOnClickListener(this);
        navigationGroup.getChildAt(1).setOnClickListener(this);
        // Until setOrderData replaces it, a tap on the card goes to onClick above.
        setOnClickListener(this);
    }
}
