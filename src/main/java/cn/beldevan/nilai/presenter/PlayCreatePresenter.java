/*
 * Backs the publish screen by uploading single images through ViewImageUploader and creating a
 * play from a parameter map. createPlay runs in the background and requires a non-empty body that
 * contains "playId". It optionally parses "shareInfo" into a Share, then reports to the activity
 * on the main thread through onPlayCreated or onCreateFailed.
 */
package cn.beldevan.nilai.presenter;

import android.text.TextUtils;

import cn.beldevan.nilai.activity.PlayCreateActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Share;
import cn.beldevan.nilai.media.ViewImageUploader;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

import java.util.Collections;
import java.util.Map;

/**
 * 发布
 * 
 */
public class PlayCreatePresenter extends WeakHolder<PlayCreateActivity> {
	private NilaiApi api = new NilaiApi();
    private ViewImageUploader uploader;

	public PlayCreatePresenter(PlayCreateActivity activity) {
        super(activity);
        // Image uploads are delegated to this uploader, which receives this presenter's api
        // instance and the activity.
        uploader = new ViewImageUploader(api, activity);
	}

	public void uploadImage(String imagePath) {
		// The single path is wrapped in a one-element list for the uploader.
		uploader.uploadImages(Collections.singletonList(imagePath));
	}

	public void createPlay(final android.support.v4.util.ArrayMap<String, Object> param) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = api.createPlay(param);
                // Success is judged with isSuccess, and the raw body is then parsed by hand rather
                // than mapped to a class.
                if(response == null || !response.isSuccess()) {
					notifyCreateFailed();
                } else {
                    String resultString = response.getBody();
                    if(TextUtils.isEmpty(resultString)) {
						notifyCreateFailed();
                    } else {
                        // The body is parsed as a JSON object and used as a map. {"playId":12}
                        // gives the playId "12" through toString.
                        Map<String, Object> json = (Map<String, Object>) JSONObject.parse(resultString);
                        if(!json.containsKey("playId")) {
							notifyCreateFailed();
                        } else {
							Share info = null;
							if(json.containsKey("shareInfo")) {
								// shareInfo is optional; when it is absent, the activity receives
								// a null Share.
								info = JSONObject.parseObject(json.get("shareInfo").toString(), Share.class);
							}
							notifyCreated(json.get("playId").toString(), info);
                        }
                    }
                }
            }
        });
    }

    private void notifyCreated(final String playId, final Share shareInfo) {
        // The activity is checked before posting and again inside the runnable, since it may be
        // released in between.
        if(get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
					PlayCreateActivity activity = get();
					if(activity != null) {
						activity.onPlayCreated(playId, shareInfo);
					}
                }
            });
        }
    }

	private void notifyCreateFailed() {
		if(get() != null) {
			AppContainer.postToMain(new Runnable() {
				@Override
				public void run() {
					if(get() != null)
						get().onCreateFailed();
				}
			});
		}
	}
}
