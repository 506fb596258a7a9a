/*
 * Fetches per-status order counts for the session user and turns them into tab badges on the order
 * list fragment. countType picks both the request and the mapping: type 1 maps statuses to tabs 1
 * and 2. Type 2 uses only one status and also scrolls the fragment and broadcasts the count inside
 * the app. Failures and empty lists leave the UI untouched.
 */
package cn.beldevan.nilai.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.OrderCountBean;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.fragment.OrderListFragment;
import cn.beldevan.nilai.user.UserSession;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

import java.util.List;

public class OrderCountPresenter extends WeakHolder<OrderListFragment> {

    /**
     * Local broadcast action sent by broadcastOrderCount; the count travels as an int under
     * EXTRA_ORDER_COUNT.
     */
    public static final String ACTION_DEAL_ORDER = "action_had_need_deal_order";
    public static final String EXTRA_ORDER_COUNT = "order_count";

    private NilaiApi apiClient = new NilaiApi();
    private int countType;

    public OrderCountPresenter(OrderListFragment holder, int countType) {
        super(holder);
        this.countType = countType;
    }

    public void loadOrderCounts() {
        // The user is read on the calling thread. A missing user or an empty user id means no
        // request is made.
        final User user = UserSession.getInstance().getUser();
        if (user != null && !TextUtils.isEmpty(user.userId)) {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ApiResponse response = apiClient.getOrderCount(user.userId, countType);
                    if (response == null || !response.isOk()) {
                        onNoData();

                    } else {
                        OrderCountBean orderCount = response.toObject(OrderCountBean.class);
                        if (orderCount == null || orderCount.countList == null || orderCount.countList.size() == 0) {
                            onNoData();

                        } else {
                            showOrderCounts(orderCount.countList);
                        }
                    }
                }
            });
        }
    }

    private void showOrderCounts(final List<OrderCountBean.OrderCountList> countList) {
        // The holder is checked only here. Each apply step reads get() again on the main thread
        // and skips work if it is gone.
        if (get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    dispatchCounts(countList);
                }
            });
        }
    }

    private void dispatchCounts(List<OrderCountBean.OrderCountList> countList) {
        for (OrderCountBean.OrderCountList item : countList) {
            // Any countType other than 1 or 2 ignores every item.
            if (countType == 2) {
                applyCountToProgress(item);

            } else if (countType == 1) {
                applyCountToStatus(item);
            }
        }
    }

    /**
     * For example, status "进行中" with count 3 shows the dot on tab 2, and "待付款" with count 0 hides
     * the dot on tab 1. Any other status leaves index at -1 and is ignored.
     */
    private void applyCountToStatus(OrderCountBean.OrderCountList item) {
        int index = -1;
        if (TextUtils.equals("进行中", item.status)) {
            index = 2;

        } else if (TextUtils.equals("待付款", item.status)) {
            index = 1;
        }

        OrderListFragment fragment = get();
        if (index != -1 && fragment != null) {
            fragment.setTabDotVisible(index, item.count > 0);
        }
    }

    /**
     * Only the "进行中" item matters here, and it drives tab 1. The fragment scrolls there only when
     * the count is positive, but the count is broadcast even when it is 0, so listeners can clear
     * their state.
     */
    private void applyCountToProgress(OrderCountBean.OrderCountList item) {
        OrderListFragment fragment = get();
        if (fragment != null && TextUtils.equals("进行中", item.status)) {
            fragment.setTabDotVisible(1, item.count > 0);
            if (item.count > 0) {
                fragment.setScrollIndex(1);
            }

            Context context = fragment.getContext();
            if (context != null) {
                broadcastOrderCount(context, item.count);
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app process.
     */
    private static void broadcastOrderCount(Context context, int orderCount) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent localIntent = new Intent(ACTION_DEAL_ORDER);
        localIntent.putExtra(EXTRA_ORDER_COUNT, orderCount);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Left empty, so a failed request or an empty count list changes nothing on screen.
     */
    private void onNoData() {
    }
}
