/*
 * Runs every order action for the detail activity with a common shape. An empty order id fails at
 * once, the request runs on a background thread with the session user, and success posts one
 * specific activity callback on the main thread. Failures post showRequestError via notifyFailure.
 * The presenter also keeps the last loaded order for getOrderDetail. It looks up a customer
 * service id, storing it in preferences before handing it to the activity. It also owns a
 * share-result receiver that registerShareReceiver and unregisterShareReceiver add and remove.
 */
package cn.beldevan.nilai.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.beldevan.nilai.activity.OrderDetailActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.OrderDetail;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.log.Logger;

public class OrderDetailPresenter extends WeakHolder<OrderDetailActivity> {

    /**
     * Built lazily and reset to null on unregister, so the next register builds a new receiver.
     */
    private BroadcastReceiver shareReceiver;
    private NilaiApi apiClient = new NilaiApi();
    /**
     * Set only when a load parses successfully; failed loads keep the previous order.
     */
    private OrderDetail orderDetail;

    public OrderDetailPresenter(OrderDetailActivity holder) {
        super(holder);
    }

    public void loadOrderDetail(final String orderId) {
        // An empty id posts the failure callback without starting a background task.
        if (TextUtils.isEmpty(orderId)) {
            notifyFailure();

        } else {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    User u = UserSession.getInstance().getUser();
                    if (u == null) {
                        notifyFailure();
                        return;
                    }
                    // The user id and order id are sent; the password is not.
                    ApiResponse response = apiClient.getOrderDetail(u.userId, orderId);

                    if (!response.isOk()) {
                        notifyFailure();
                    } else {
                        String guideInfoJson = response.getBody();
                        if (TextUtils.isEmpty(guideInfoJson)) {
                            notifyFailure();

                        } else {
                            // The whole response body is parsed as OrderDetail here, not through
                            // response.toObject.
                            OrderDetail detail = JSONObject.parseObject(guideInfoJson, OrderDetail.class);

                            if (detail == null) {
                                notifyFailure();

                            } else {
                                orderDetail = detail;
                                final OrderDetailActivity myActivity = get();
                                // notifyFailure re-checks the holder itself, so when the activity
                                // is gone nothing is actually posted.
                                if (myActivity == null) {
                                    notifyFailure();

                                } else {
                                    AppContainer.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The holder is read again on the main thread because
                                            // it may be released after posting. bindOrder takes no
                                            // argument; the parsed order is available through
                                            // getOrderDetail.
                                            if (get() != null)
                                                get().bindOrder();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends guestCancelOrder with the user id and order id. On success the activity reloads the
     * order instead of receiving data.
     */
    public void confirmOrder(final String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            notifyFailure();

        } else {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    User u = UserSession.getInstance().getUser();
                    if (u == null) {
                        notifyFailure();
                        return;
                    }
                    // Unlike loadOrderDetail, these actions also treat a null response as failure.
                    ApiResponse response = apiClient.guestCancelOrder(u.userId, orderId);

                    if (response == null || !response.isOk()) {
                        notifyFailure();

                    } else {
                        final OrderDetailActivity myActivity = get();
                        if (myActivity == null) {
                            notifyFailure();

                        } else {
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (get() != null)
                                        get().reloadOrder();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends deleteOrder for the order; on success the activity finishes with a result.
     */
    public void cancelOrder(final String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            notifyFailure();

        } else {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    User u = UserSession.getInstance().getUser();
                    if (u == null) {
                        notifyFailure();
                        return;
                    }
                    ApiResponse response = apiClient.deleteOrder(u.userId, orderId);

                    if (response == null || !response.isOk()) {
                        notifyFailure();

                    } else {
                        final OrderDetailActivity myActivity = get();
                        if (myActivity == null) {
                            notifyFailure();

                        } else {
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (get() != null)
                                        get().finishWithResult();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends sendOrderMsg for the order; on success the activity gets onMessageSent.
     */
    public void finishOrder(final String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            notifyFailure();

        } else {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    User u = UserSession.getInstance().getUser();
                    if (u == null) {
                        notifyFailure();
                        return;
                    }
                    ApiResponse response = apiClient.sendOrderMsg(u.userId, orderId);

                    if (response == null || !response.isOk()) {
                        notifyFailure();

                    } else {
                        final OrderDetailActivity myActivity = get();
                        if (myActivity == null) {
                            notifyFailure();

                        } else {
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (get() != null)
                                        get().onMessageSent();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends guideAgreeOrder for the order; on success the activity gets onRefreshDone.
     */
    public void deleteOrder(final String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            notifyFailure();

        } else {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    User u = UserSession.getInstance().getUser();
                    // Unlike the other actions, a missing session user ends this task with no
                    // failure callback.
                    if (u != null) {
                        ApiResponse response = apiClient.guideAgreeOrder(u.userId, orderId);

                        if (response == null || !response.isOk()) {
                            notifyFailure();

                        } else {
                            final OrderDetailActivity myActivity = get();
                            if (myActivity == null) {
                                notifyFailure();

                            } else {
                                AppContainer.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (get() != null)
                                            get().onRefreshDone();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends guestConfirmPay; on success the activity gets onCommentRequested.
     */
    public void payOrder(final String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            notifyFailure();

        } else {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    User u = UserSession.getInstance().getUser();
                    if (u == null) {
                        notifyFailure();

                    } else {
                        // This is the only order action that also sends the user's password.
                        ApiResponse response = apiClient.guestConfirmPay(u.userId, u.password, orderId);

                        if (response == null || !response.isOk()) {
                            notifyFailure();

                        } else {
                            final OrderDetailActivity myActivity = get();
                            if (myActivity == null) {
                                notifyFailure();

                            } else {
                                AppContainer.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (get() != null)
                                            get().onCommentRequested();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends finishGuideService for the order; on success the activity gets onRequestSucceed.
     */
    public void remindShipping(final String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            notifyFailure();

        } else {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    User u = UserSession.getInstance().getUser();
                    if (u == null) {
                        notifyFailure();

                    } else {
                        ApiResponse response = apiClient.finishGuideService(u.userId, orderId);

                        if (response == null || !response.isOk()) {
                            notifyFailure();

                        } else {
                            final OrderDetailActivity myActivity = get();
                            if (myActivity == null) {
                                notifyFailure();

                            } else {
                                AppContainer.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (get() != null)
                                            get().onRequestSucceed();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    /**
     * Sends guideRefuseOrder with the evaluation text passed unchanged; on success the activity
     * gets onPayDone.
     */
    public void evaluateOrder(final String orderId, final String evalContent) {
        if (TextUtils.isEmpty(orderId)) {
            notifyFailure();

        } else {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    User u = UserSession.getInstance().getUser();
                    if (u == null) {
                        notifyFailure();
                        return;
                    }
                    ApiResponse response = apiClient.guideRefuseOrder(u.userId, orderId, evalContent);

                    if (response == null || !response.isOk()) {
                        notifyFailure();
                    } else {
                        final OrderDetailActivity myActivity = get();
                        if (myActivity == null) {
                            notifyFailure();
                        } else {
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (get() != null)
                                        get().onPayDone();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless the activity is still held, and uses the activity as the context for the
     * local broadcast manager. Each call should be matched by unregisterShareReceiver.
     */
    public void registerShareReceiver() {
        if (get() != null) {
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(get());

            if (shareReceiver == null) {
                shareReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Only the "action_4_share" action is handled. A missing "isShareOk" extra
                        // reads as false and is reported as a failed share.
                        switch (intent.getAction()) {
                            case "action_4_share":
                                boolean isShareOk = intent.getBooleanExtra("isShareOk", false);
                                Logger.debug("errCode", "isShareOk" + isShareOk);
                                if (get() != null) {
                                    if (isShareOk) {
                                        get().onShareSucceed();
                                    } else {
                                        get().onShareFailed();
                                    }
                                }
                                break;
                        }
                    }
                };
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_4_share");

            localBroadcastManager.registerReceiver(shareReceiver, intentFilter);
        }
    }

    /**
     * Removes the receiver only while the activity is still held. Clearing the field makes a later
     * register create a fresh receiver.
     */
    public void unregisterShareReceiver() {
        if (get() != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(get());
            if (shareReceiver != null) {
                localBroadcastManager.unregisterReceiver(shareReceiver);
                shareReceiver = null;
            }
        }
    }

    /**
     * Runs without a session user or order id. On success it reads data.userId from the JSON body,
     * stores it under "kefuids" in preferences and then passes it to contactCustomerService.
     */
    public void loadCustomerServiceId() {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = apiClient.getKefuInfo();
                if (response.isOk()) {
                    String kefuId = response.toJsonObject().getJSONObject("data").getString("userId");
                    PreferenceUtil.put("kefuids", (Object) kefuId);
                    showKefuId(kefuId);

                } else {
                    showKefuError();
                }
            }
        });
    }

    private void showKefuError() {
        if (get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (get() != null)
                        get().showKefuError();
                }
            });
        }
    }

    private void showKefuId(final String kefuid) {
        if (get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (get() != null)
                        get().contactCustomerService(kefuid);
                }
            });
        }
    }

    /**
     * Checks the holder before posting and again when the task runs, so a released activity gets
     * no call.
     */
    private void notifyFailure() {
        if (get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (get() != null)
                        get().showRequestError();
                }
            });
        }
    }
}
