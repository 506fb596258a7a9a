/*
 * Loads the signed-in user's coupons and redeems an invitation code for a CouponListActivity. Each
 * request runs on a background thread, and results reach the activity on the main thread. Both
 * paths fall back to notifyLoadFailed when there is no session user or no activity. loadCoupons
 * also falls back on a failed response or an unparsed list.
 */
package cn.beldevan.nilai.presenter;

import android.text.TextUtils;

import cn.beldevan.nilai.activity.CouponListActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Coupon;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

import java.util.List;

public class CouponListPresenter extends WeakHolder<CouponListActivity> {
    private NilaiApi repository = new NilaiApi();

    public CouponListPresenter(CouponListActivity activity) {
        super(activity);
    }

    public void loadCoupons() {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();
                // Without a session user the load fails.
                if (user == null) {
                    notifyLoadFailed();
                    return;
                }
                ApiResponse response = repository.getCouponList(user.userId);
                if (!response.isOk()) {
                    notifyLoadFailed();
                    return;
                }

                JSONObject data = response.toJsonObject();
                // couponList is read from the body as a string and then parsed. A null parse
                // result takes the failure path, while an empty array gives an empty list, which
                // is shown.
                final List<Coupon> couponList = JSON.parseArray(data.getString("couponList"), Coupon.class);

                if (couponList == null) {
                    notifyLoadFailed();
                } else {
                    // The activity is looked up only after the request, so one that get() no
                    // longer returns takes the failure path instead of receiving coupons.
                    CouponListActivity activity = get();

                    if (activity == null) {
                        notifyLoadFailed();
                        return;
                    }

                    AppContainer.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            activity.showCoupons(couponList);
                        }
                    });
                }
            }
        });
    }

    /**
     * A null or empty code fails at once on the calling thread, before any background work starts.
     * On the worker thread, title and content are read from the exchange response's JSON and
     * passed to the success dialog.
     */
    public void loadCouponInfo(String code) {
        if (TextUtils.isEmpty(code)) {
            notifyLoadFailed();
            return;
        }

        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();
                if (user == null) {
                    notifyLoadFailed();
                    return;
                }

                ApiResponse response = repository.exchangeInvitationCode(user.userId, code);
                JSONObject data = response.toJsonObject();

                final String title = data.getString("title");
                final String content = data.getString("content");


                CouponListActivity activity = get();

                if (activity == null) {
                    notifyLoadFailed();
                    return;
                }

                AppContainer.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        activity.showExchangeSuccessDialog(title, content);
                    }
                });
            }
        });
    }

    /**
     * Shared failure path. It runs on the worker thread, or on the caller's thread for an empty
     * code, and does nothing when get() returns null.
     */
    private void notifyLoadFailed() {
        CouponListActivity activity = get();

        if (activity == null) return;
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
