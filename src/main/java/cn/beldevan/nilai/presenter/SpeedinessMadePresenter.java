/*
 * Keeps the quick-order form for SpeedinessMadeActivity. loadCachedQuick reads a Quick that was
 * stored as JSON in preferences under a key built from the city id. saveQuick submits the order in
 * the background and then stores the same Quick under that key. The result is posted back: success
 * finishes the activity, anything else calls showSubmitFailed.
 */
package cn.beldevan.nilai.presenter;

import android.support.v4.util.ArrayMap;

import cn.beldevan.nilai.activity.SpeedinessMadeActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Quick;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.AppContainer;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.PreferenceUtil;

import java.util.Map;

public class SpeedinessMadePresenter extends WeakHolder<SpeedinessMadeActivity> {
    private static final String TAG = "SpeedinessMadeActivityController";
    private static final String CACHE_PREFIX = "";

    private NilaiApi repository = new NilaiApi();

    public SpeedinessMadePresenter(SpeedinessMadeActivity activity) {
        super(activity);
    }

    /**
     * Returns null when nothing is stored for this city id. Otherwise the stored string is parsed
     * with JSON.parseObject on the calling thread.
     */
    public Quick loadCachedQuick(String cityId) {
        String cache = PreferenceUtil.getString(CACHE_PREFIX + cityId, null);
        if (cache != null) {
            return JSON.parseObject(cache, Quick.class);
        }
        return null;
    }

    public void saveQuick(final Quick quick, final String cityId) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();

                // With no logged-in user, nothing is submitted, nothing is stored and no callback
                // fires.
                if (user != null) {
                    Map<String, Object> params = new ArrayMap<>();
                    params.put("adultCount", quick.adultCount);
                    params.put("childCount", quick.childCount);
                    params.put("city", quick.city);
                    params.put("guestId", cityId);
                    params.put("guideId", user.userId);
                    // The plan is sent as a JSON string, and the key is left out entirely when
                    // plan is null.
                    if (quick.plan != null) {
                        params.put("plan", JSON.toJSONString(quick.plan));
                    }
                    params.put("ratio", 100);
                    params.put("price", quick.price);
                    params.put("reachDate", quick.reachDate);
                    params.put("refundPolicy", quick.refundPolicy);
                    final ApiResponse response = repository.submitQuickOrder(params);
                    // The form is stored after the request returns, whether or not it succeeded,
                    // so a failed submit can still be restored later through loadCachedQuick.
                    PreferenceUtil.put(CACHE_PREFIX + cityId, JSON.toJSONString(quick));

                    AppContainer.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            SpeedinessMadeActivity activity = getTarget();
                            if (activity != null) {
                                if (response.isOk()) {
                                    activity.finish();
                                } else {
                                    activity.showSubmitFailed();
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
