/*
 * Fetches the help list on a background thread and passes it to the held HelpCenterActivity on the
 * main thread. A failed response, a null parse of helpList, or an activity that get() no longer
 * returns all go to notifyLoadFailed.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.HelpCenterActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Help;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

import java.util.List;

public class HelpCenterPresenter extends WeakHolder<HelpCenterActivity> {
    private NilaiApi repository = new NilaiApi();

    public HelpCenterPresenter(HelpCenterActivity activity) {
        super(activity);
    }

    public void loadHelpList() {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = repository.getHelpList();
                if (!response.isOk()) {
                    notifyLoadFailed();
                    return;
                }

                JSONObject data = response.toJsonObject();
                // helpList is read from the body as a string and then parsed into Help objects. A
                // null result takes the failure path, while an empty array gives an empty list,
                // which is shown.
                final List<Help> helpList = JSON.parseArray(data.getString("helpList"), Help.class);

                if (helpList == null) {
                    notifyLoadFailed();
                } else {
                    HelpCenterActivity activity = get();

                    // The activity is looked up only after the request, so one that get() no
                    // longer returns takes the failure path.
                    if (activity == null) {
                        notifyLoadFailed();
                        return;
                    }

                    AppContainer.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            activity.setHelps(helpList);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called on the worker thread, it posts to the main thread only when get() returns an
     * activity.
     */
    private void notifyLoadFailed() {
        HelpCenterActivity activity = get();

        if (activity == null) return;
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
