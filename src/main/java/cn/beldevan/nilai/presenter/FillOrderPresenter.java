/*
 * Keeps the order being filled in on a FillOrderActivity and drives its submit-and-pay flow.
 * loadOrder fetches the reservation into the shared order field, and the setters write passenger
 * info, remark and coupons into that same object, creating it if needed. submitOrder sends the
 * order to the server, then pays at once for a zero amount or asks the activity to show its pay
 * dialog. payOrder asks for payment details and hands off to Alipay, WeChat or UnionPay by the
 * returned type. Results return through activity callbacks, including WeChat pay and share
 * results, which arrive as local broadcasts.
 */
package cn.beldevan.nilai.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.FillOrderActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Coupon;
import cn.beldevan.nilai.data.FillOrder;
import cn.beldevan.nilai.data.PayInfo;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.utils.CryptoUtil;
import cn.beldevan.nilai.views.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.log.Logger;

import java.util.List;
import java.util.Map;
import java.util.Set;

//订单提交页需要用到的数据
public class FillOrderPresenter extends WeakHolder<FillOrderActivity> {
    /**
     * These are local broadcast actions handled by the receiver. The pay action carries an
     * isPaySucceed extra and the share action an isShareOk extra, and both extras default to
     * false.
     */
    public static final String ACTION_WX_PAY = "action_4_wx_pay";
    public static final String ACTION_SHARE = "action_4_share";
    private NilaiApi repository = new NilaiApi();
    /**
     * Shared order state. loadOrder writes it on a worker thread and the setters write it on their
     * caller's thread; submitOrder, payOrder and getSelectedCouponNo read it.
     */
    private FillOrder order;
    /**
     * Built on the first registerReceiver call and cleared by unregisterReceiver, so the two calls
     * must be paired.
     */
    private BroadcastReceiver receiver;

    public FillOrderPresenter(FillOrderActivity activity) {
        super(activity);
    }

    /**
     * The activity hears nothing when there is no user, the request fails or the body does not
     * parse; only a successful load calls refreshOrder. A successful load replaces any order the
     * setters built earlier.
     */
    public void loadOrder(final String spotId) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();
                if (user == null) return;

                ApiResponse response = repository.getReserveInfo(user.userId, spotId);
                if (!response.isOk()) {
                    return;
                }
                order = response.toObject(FillOrder.class);
                if (order == null) return;

                final FillOrderActivity activity = get();
                if (activity == null) return;
                AppContainer.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshOrder();
                    }
                });
            }
        });
    }

    /**
     * Returns silently without a signed-in user or an order. Parameters are built on the calling
     * thread from the current order, and passenger fields go through CryptoUtil.encrypt. money
     * must be numeric text, because after a successful update it is converted with Double.valueOf.
     */
    public void submitOrder(final String money) {
        final User user = UserSession.getInstance().getUser();
        if (user == null) return;
        final String userId = user.userId;
        if (order == null) return;

        // The initial capacity of 15 covers the at most twelve keys put below.
        final android.support.v4.util.ArrayMap params = new android.support.v4.util.ArrayMap<>(15);
        params.put("price", money);
        params.put("userId", userId);

        FillOrder.PassengerInfoEntity passengerInfo = order.passengerInfo;
        if (passengerInfo != null) {
            params.put("idCard", CryptoUtil.encrypt(passengerInfo.idCard));
            params.put("mail", CryptoUtil.encrypt(passengerInfo.mail));
            params.put("name", CryptoUtil.encrypt(passengerInfo.name));
            params.put("passport", CryptoUtil.encrypt(passengerInfo.passport));
            params.put("phone", CryptoUtil.encrypt(passengerInfo.phone));
            params.put("phoneCode", CryptoUtil.encrypt(passengerInfo.phoneCode));
        }

        FillOrder.ShareInfoEntity shareInfo = order.shareInfo;
        if (shareInfo != null) {
            params.put("isShare", shareInfo.hasShared);
        }

        FillOrder.OrderEntity orderEntity = order.order;
        if (orderEntity != null) {
            params.put("orderNo", orderEntity.orderNo);
            params.put("remark", orderEntity.remark);
        }

        String couponNo = getSelectedCouponNo();
        if (!TextUtils.isEmpty(couponNo)) {
            // Sent only when getSelectedCouponNo finds a coupon with currentSelected set to 1.
            params.put("couponNo", couponNo);
        }

        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A null response is ignored entirely; a failed one shows the retry toast.
                ApiResponse response = repository.updateOrder((Map) params);
                if (response != null) {
                    if (!response.isOk()) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLong(AppContainer.appContext.getString(R.string.try_again));
                            }
                        });
                    } else {
                        double mPrice = Double.valueOf(money);
                        // Only an amount of exactly zero skips the pay dialog and pays with type 0
                        // right away. For example, money "0.00" parses to 0.0 and goes straight to
                        // payOrder.
                        if (mPrice == 0) {
                            payOrder(0);
                            return;
                        }

                        final FillOrderActivity activity = get();
                        if (activity == null) return;
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.showPayDialog();
                            }
                        });
                    }
                }
            }
        });

    }


    /**
     * Reads order.order.orderNo on the calling thread, so it needs a loaded order that has an
     * order entity. The server's reply picks the channel. Type 0 reports success only when the
     * returned price is zero; types 1, 4 and 5 start Alipay, WeChat and UnionPay; any other type
     * does nothing.
     */
    public void payOrder(final int payType) {
        final User user = UserSession.getInstance().getUser();
        if (user == null) return;
        final String userId = user.userId;
        final String orderNo = order.order.orderNo;
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = repository.payOrder(orderNo, payType, userId);
                if (response != null) {
                    if (!response.isOk()) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLong(AppContainer.appContext.getString(R.string.try_again));
                            }
                        });
                    } else {

                        // The whole body is parsed as PayInfo. Its thirdResponse field holds the
                        // channel-specific payload that each payBy method parses.
                        PayInfo info = JSONObject.parseObject(response.getBody(), PayInfo.class);
                        if (info == null) return;

                        final FillOrderActivity activity = get();
                        // Every pay handler in the switch below is called on this worker thread.
                        if (activity == null) return;
                        switch (info.payType) {
                            case 0:
                                if (Double.valueOf(info.price) == 0) {
                                    //支付成功，通知activity
                                    notifyPaySuccess();
                                }
                                break;
                            case 1:
                                //支付宝支付
                                payByAlipay(activity, info);
                                break;
                            case 4:
                                //微信支付
                                payByWeChat(activity, info);
                                break;
                            case 5:
                                //银联支付
                                payByUnionPay(activity, info);
                                break;

                        }
                    }
                }
            }
        });
    }

    /**
     * thirdResponse is parsed as a JSON object. On the main thread the UnionPay SDK is started
     * with its tn value, and the start call's return value is only logged; a payload without tn
     * reports failure.
     */
    private void payByUnionPay(final FillOrderActivity activity, PayInfo info) {
        final Map<String, String> responseMap = (Map<String, String>) JSONObject.parse(info.thirdResponse);
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                if (responseMap.containsKey("tn")) {
                    String tn = responseMap.get("tn");

                    Logger.debug("payUseUnionPay", "" + UPPayAssistEx.startPay(activity, null, null, tn, "00"));
                } else {
                    notifyPayFailed();
                }
            }
        });
    }

    /**
     * Both notify helpers drop the event when get() returns null. Otherwise they call the activity
     * on the main thread.
     */
    private void notifyPaySuccess() {
        final FillOrderActivity activity = get();
        if (activity == null) return;
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                activity.onPaySucceed();
            }
        });
    }

    private void notifyPayFailed() {
        final FillOrderActivity activity = get();
        if (activity == null) return;
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                activity.onPayFailed();
            }
        });
    }

    //支付宝支付
    public void payByAlipay(final Activity activity, final PayInfo info) {
        // The runnable is run directly, not posted, so PayTask.payV2 blocks whichever thread calls
        // this; from payOrder that is the background worker. A null result or an empty
        // resultStatus reports neither success nor failure.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {

                PayTask alipay = new PayTask(activity);

                Map<String, String> result = alipay.payV2(info.thirdResponse, true);

                if (result != null && !TextUtils.isEmpty(result.get("resultStatus"))) {
                    //支付成功 9000
                    if (TextUtils.equals(result.get("resultStatus"), "9000")) {
                        notifyPaySuccess();
                    } else {
                        notifyPayFailed();
                    }
                }
            }
        };
        payRunnable.run();
    }

    //微信支付
    public void payByWeChat(final Activity activity, PayInfo info) {
        // Each known key of thirdResponse is copied onto the PayReq field of the same meaning,
        // with paySign going to sign. Other keys are ignored, and absent keys leave their field
        // unset. This method reports no pay result itself; the receiver handles ACTION_WX_PAY, and
        // the toast only tells the user about the jump.
        Map wxMap = (Map) JSONObject.parse(info.thirdResponse);
        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);


        PayReq request = new PayReq();

        for (String key : (Set<String>) wxMap.keySet()) {
            switch (key) {
                case "appid":
                    request.appId = wxMap.get(key).toString();
                    break;
                case "partnerid":
                    request.partnerId = wxMap.get(key).toString();
                    break;
                case "prepayid":
                    request.prepayId = wxMap.get(key).toString();
                    break;
                case "package":
                    request.packageValue = wxMap.get(key).toString();
                    break;
                case "noncestr":
                    request.nonceStr = wxMap.get(key).toString();
                    break;
                case "timestamp":
                    request.timeStamp = wxMap.get(key).toString();
                    break;
                case "paySign":
                    request.sign = wxMap.get(key).toString();
                    break;

            }
        }

        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(request);

        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLong(activity.getString(R.string.toast_jump_wechat_pay));
            }
        });
    }


    /**
     * Null until loadOrder succeeds or one of the setters runs.
     */
    public FillOrder getOrder() {
        return order;
    }

    /**
     * Each setter creates an empty FillOrder if none exists yet, so it may run before loadOrder
     * finishes. A later successful load replaces that object and everything set on it.
     */
    public void setPassengerInfo(FillOrder.PassengerInfoEntity info) {
        if (order == null) {
            order = new FillOrder();
        }
        order.passengerInfo = info;
    }


    /**
     * The order entity is created too when missing, so the remark is kept even without a loaded
     * order number.
     */
    public void setRemark(String remark) {
        if (order == null) {
            order = new FillOrder();
        }
        if (order.order == null) {
            order.order = new FillOrder.OrderEntity();
        }
        order.order.remark = remark;
    }


    /**
     * The list is stored as given. Its currentSelected flags are read only when submitOrder runs.
     */
    public void setCouponList(List<Coupon> list) {
        if (order == null) {
            order = new FillOrder();
        }
        order.couponList = list;
    }

    //获取当前选择的优惠券编号
    private String getSelectedCouponNo() {
        // Returns the no of the first coupon whose currentSelected is 1, or null when there is no
        // order, no list or no selection. For example, flags [0, 1, 1] pick the second coupon.
        if (order == null) return null;

        List<Coupon> list = order.couponList;
        if (list == null || list.size() == 0) return null;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).currentSelected == 1) {
                return list.get(i).no;
            }
        }
        return null;
    }


    /**
     * Uses the activity from get() as the Context for LocalBroadcastManager. While receiver is
     * non-null the same instance is reused, so it must be paired with unregisterReceiver.
     */
    public void registerReceiver() {
        final Context context = get();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    // Only the two actions added to the filter below are delivered. Each case
                    // looks up the activity at delivery time and ignores the event when get()
                    // returns null.
                    switch (action) {
                        case ACTION_WX_PAY:
                            boolean isPaySucceed = intent.getBooleanExtra("isPaySucceed", false);
                            FillOrderActivity activity = get();
                            if (activity == null) return;
                            if (isPaySucceed) {
                                activity.onPaySucceed();
                            } else {
                                activity.onPayFailed();
                            }
                            break;
                        case ACTION_SHARE:
                            boolean isShareOk = intent.getBooleanExtra("isShareOk", false);
                            Logger.debug("errCode", "isShareOk" + isShareOk);
                            FillOrderActivity aty = get();
                            if (aty == null) return;
                            if (isShareOk) {
                                aty.onShareSuccess();
                            } else {
                                aty.onShareFailed();
                            }
                            break;
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FillOrderPresenter.ACTION_SHARE);
        intentFilter.addAction(FillOrderPresenter.ACTION_WX_PAY);

        manager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Clears the receiver so a later registerReceiver builds a fresh one. A second call does
     * nothing.
     */
    public void unregisterReceiver() {
        FillOrderActivity activity = get();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        if (receiver != null) {
            manager.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
