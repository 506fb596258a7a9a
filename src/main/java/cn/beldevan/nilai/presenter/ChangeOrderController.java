/*
 * Submits a change to an order (its number, price and remark) for the signed-in user and reports
 * the outcome to the activity. submitChangeOrder encrypts every field and calls the API on a
 * background thread. On success it posts finishWithSuccess to the main thread; otherwise
 * notifyFailed posts showRetryTip. The activity is held through WeakHolder, so each UI call first
 * checks getTarget for null.
 */
package cn.beldevan.nilai.presenter;

import android.support.v4.util.ArrayMap;

import cn.beldevan.nilai.activity.ChangeOrderActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.utils.CryptoUtil;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

import java.util.Map;

public class ChangeOrderController extends WeakHolder<ChangeOrderActivity> {
    private NilaiApi repository;

    public ChangeOrderController(ChangeOrderActivity activity) {
        super(activity);
        this.repository = new NilaiApi();
    }

    /**
     * Returns at once, with no callback to the activity, when no user is signed in.
     */
    public void submitChangeOrder(String orderNo, String price, String remark) {
        final User user = UserSession.getInstance().getUser();
        if (null == user) return;

        final String userId = user.userId;
        // Every value, including the session's userId, passes through CryptoUtil.encrypt before it
        // is sent. The map is filled on the calling thread and only read afterwards by the
        // background task.
        final Map<String, Object> params = new ArrayMap<String, Object>(5);
        params.put("orderNo", CryptoUtil.encrypt(orderNo));
        params.put("userId", CryptoUtil.encrypt(userId));
        params.put("price", CryptoUtil.encrypt(price));
        params.put("remark", CryptoUtil.encrypt(remark));

        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. A null response, a response whose isOk is false, and
                // an activity that has already been released all go to notifyFailed.
                final ApiResponse apiResponse = repository.updateOrder(params);
                if (null == apiResponse) {
                    notifyFailed();
                } else {
                    if (!apiResponse.isOk()) {
                        notifyFailed();
                    } else {
                        // The activity is read here and captured, so the posted runnable calls it
                        // directly without a second lookup.
                        final ChangeOrderActivity activity = getTarget();
                        if (null == activity) {
                            notifyFailed();
                        } else {
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    activity.finishWithSuccess();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing when the activity has been released. Otherwise the retry tip is posted to the
     * main thread, because this method is reached from the background task.
     */
    private void notifyFailed() {
        final ChangeOrderActivity activity = getTarget();
        if (null != activity) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    activity.showRetryTip();
                }
            });
        }
    }
}
