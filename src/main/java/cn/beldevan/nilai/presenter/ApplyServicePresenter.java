/*
 * Runs the requests behind the service-application screens. Each public method sends one NilaiApi
 * request inside AppContainer.runInBackground, then hands the result to the held activity with
 * runOnUiThread. One presenter serves several activity types, so each callback checks the
 * activity's class with instanceof and calls that screen's own result method. An activity of any
 * other type gets no callback. The activity is looked up with getTarget() only after the request
 * returns, and nothing is posted when it is null. Only submitService and loadServiceDetail report
 * failed responses; the other three do nothing unless isOk() is true.
 */
package cn.beldevan.nilai.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.beldevan.nilai.activity.ap.ApplyServiceActivity;
import cn.beldevan.nilai.activity.ap.CarServiceEditActivity;
import cn.beldevan.nilai.activity.ap.SelectServiceTypeActivity;
import cn.beldevan.nilai.activity.ap.ServiceDescriptionActivity;
import cn.beldevan.nilai.activity.ap.ServiceLinesActivity;
import cn.beldevan.nilai.activity.ap.ServicePhotoActivity;
import cn.beldevan.nilai.activity.ap.ServicePriceActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.ApplyServiceInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zenteno.core.AppContainer;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.api.ApiResponse;

import java.util.Map;

public class ApplyServicePresenter extends WeakHolder<BaseActivity> {

    /**
     * One NilaiApi instance per presenter, used only from the background runnables below.
     */
    private NilaiApi repository = new NilaiApi();

    public ApplyServicePresenter(BaseActivity activity) {
        super(activity);
    }

    /**
     * Fetches a service's base info and parses its "data" object into ApplyServiceInfo. The
     * receiving screen gets both the raw JSON text and the typed object built from it.
     */
    public void loadApplyInfo(final String serviceId) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = repository.getServiceBaseInfo(serviceId);
                if (response.isOk()) {
                    // The "data" object is turned back into a string first, because that same
                    // string is passed on as is and is also the input to parseObject on the next
                    // line.
                    final String json = response.toJsonObject().getJSONObject("data").toJSONString();
                    final ApplyServiceInfo info = JSON.parseObject(json, ApplyServiceInfo.class);
                    final BaseActivity activity = getTarget();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The two screens that show apply info receive it through
                                // differently named methods. The JSON string and the parsed info
                                // are passed together to either one.
                                if (activity instanceof SelectServiceTypeActivity) {
                                    ((SelectServiceTypeActivity) activity).onApplyInfoLoaded(json, info);
                                } else if (activity instanceof ApplyServiceActivity) {
                                    ((ApplyServiceActivity) activity).showInfo(json, info);
                                }
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * Saves a new service from its four basic fields. On success it reads the new "serviceId" from
     * the response's "data" object, and only SelectServiceTypeActivity is told about it.
     */
    public void createService(final String name, final int type, final String linkman, final int isWechat) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = repository.saveService(name,
                        type, linkman, isWechat);
                if (response.isOk()) {
                    final String serviceId = response.toJsonObject().getJSONObject("data").getString("serviceId");
                    final Activity activity = getTarget();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity instanceof SelectServiceTypeActivity) {
                                    ((SelectServiceTypeActivity) activity).onServiceCreated(serviceId);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Loads the airports for a city id. Unlike the other methods, the list is read from a
     * top-level "airportList" array rather than from "data".
     */
    public void loadAirportList(final String cityId) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = repository.getAirportBySpot(cityId);
                if (response.isOk()) {
                    final JSONArray airports = response.toJsonObject().getJSONArray("airportList");
                    final Activity activity = getTarget();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity instanceof SelectServiceTypeActivity) {
                                    ((SelectServiceTypeActivity) activity).onAirportListLoaded(airports);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends the edited fields from params to editService. The outcome, success or failure, goes to
     * whichever of the five edit screens is attached, as the single boolean isOk().
     */
    public void submitService(final ApplyServiceInfo.PostParams params) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = repository.editService((Map) params.getParams());
                final Activity activity = getTarget();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity instanceof CarServiceEditActivity) {
                                ((CarServiceEditActivity) activity).showEditResult(response.isOk());
                            } else if (activity instanceof ServicePriceActivity) {
                                ((ServicePriceActivity) activity).showSubmitResult(response.isOk());
                            } else if (activity instanceof ServiceDescriptionActivity) {
                                ((ServiceDescriptionActivity) activity).showSubmitResult(response.isOk());
                            } else if (activity instanceof ServicePhotoActivity) {
                                ((ServicePhotoActivity) activity).showSubmitResult(response.isOk());
                            } else if (activity instanceof ServiceLinesActivity) {
                                ((ServiceLinesActivity) activity).showSubmitResult(response.isOk());
                            }
                            //目的是通知刷新申请服务页面
                            Intent intent = new Intent("cn.zenteno.action.ACTION_UPDATE_APPLY_SERVICE");
                            // The refresh broadcast goes out after the screen callback, whether
                            // the request succeeded or not, and even when the activity is none of
                            // the five types. Using LocalBroadcastManager with the application
                            // context keeps it inside the app process.
                            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Calls the repository's submitService for the given id and passes only isOk() to
     * ApplyServiceActivity.onSubmitResult. No other activity type is notified.
     */
    public void loadServiceDetail(final String serviceId) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = repository.submitService(serviceId);
                final Activity activity = getTarget();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity instanceof ApplyServiceActivity) {
                                ((ApplyServiceActivity) activity).onSubmitResult(response.isOk());
                            }
                        }
                    });
                }
            }
        });
    }
}
