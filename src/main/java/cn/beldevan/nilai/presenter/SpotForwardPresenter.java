/*
 * Loads one spot's detail in the background for SpotForwardServiceActivity. The parsed
 * SpotDetailBean goes to onSpotDetailLoaded; a failed response or a body that does not parse goes
 * to onNoData.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.SpotForwardServiceActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.SpotDetailBean;

import com.zenteno.core.AppContainer;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.api.ApiResponse;

public class SpotForwardPresenter extends WeakHolder<SpotForwardServiceActivity> {

    private NilaiApi repository = new NilaiApi();

    public SpotForwardPresenter(SpotForwardServiceActivity activity) {
        super(activity);
    }

    public void loadSpotDetail(final String spotId) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = repository.getSpotDetail(spotId);
                if (!response.isOk()) {
                    showLoadError();
                    return;
                }
                SpotDetailBean bean = response.toObject(SpotDetailBean.class);
                if (bean == null) {
                    showLoadError();
                    return;
                }
                showSpotDetail(bean);
            }
        });
    }

    /**
     * The target is looked up once, before posting. That same reference is called inside the
     * posted runnable, with no second null check.
     */
    private void showSpotDetail(final SpotDetailBean bean) {
        final SpotForwardServiceActivity activity = getTarget();
        if (activity != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    activity.onSpotDetailLoaded(bean);
                }
            });
        }
    }

    /**
     * Uses the same single lookup as showSpotDetail. Nothing is posted when the activity is
     * already gone.
     */
    private void showLoadError() {
        final SpotForwardServiceActivity activity = getTarget();
        if (activity != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    activity.onNoData();
                }
            });
        }
    }

}
