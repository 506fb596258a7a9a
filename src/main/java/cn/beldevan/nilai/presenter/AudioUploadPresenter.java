/*
 * Uploads a recorded audio file for the personal audio screen and reports the outcome back to that
 * screen. uploadAudio makes the network call in a background task and then calls either
 * notifyUploaded or notifyUploadFailed. Each of those posts a callback to the main thread, and the
 * activity is only called if the holder still returns it.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.PersonalAudioActivity;
import cn.beldevan.nilai.api.NilaiApi;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

import java.io.File;

public class AudioUploadPresenter extends WeakHolder<PersonalAudioActivity> {
    NilaiApi api = new NilaiApi();

	public AudioUploadPresenter(PersonalAudioActivity activity) {
		super(activity);
	}

    public void uploadAudio(final String path, final int duration) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                String fileName = file.getName();
                // The leading 2 is passed to uploadFile unchanged, and the file's own name and the
                // given duration are sent along with the file.
                ApiResponse response = api.uploadFile(2, fileName, duration, file);
                if(response != null && response.isOk()) {
                    // On success, the server's "url" field goes back to the activity together with
                    // the original local path and duration, so the screen has both.
                    String url = response.toJsonObject().getString("url");
                    notifyUploaded(path, url, duration);
                } else {
                    notifyUploadFailed();
                }
            }
        });
    }

    private void notifyUploaded(final String path, final String url, final int duration) {
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                // get() is checked inside the posted runnable because the activity may have been
                // released between posting and running.
                if(get() != null)
                    get().finishWithResult(path, url, duration);
            }
        });
    }

    private void notifyUploadFailed() {
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                if(get() != null)
                    get().showUploadError();
            }
        });
    }

}
