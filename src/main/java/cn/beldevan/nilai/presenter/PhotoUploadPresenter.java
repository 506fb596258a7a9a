/*
 * Uploads a byte array for the held WebViewFragment in a background task. When the fragment is
 * still there, it posts a call to the fragment's dismissDialog and then shows a short toast chosen
 * by whether the response succeeded.
 */
package cn.beldevan.nilai.presenter;

import com.zenteno.core.AppContainer;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.api.ApiResponse;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.fragment.WebViewFragment;
import cn.beldevan.nilai.views.ToastUtils;

public class PhotoUploadPresenter extends WeakHolder<WebViewFragment> {

    private NilaiApi repository = new NilaiApi();

    public PhotoUploadPresenter(WebViewFragment fragment) {
        super(fragment);
    }

    public void uploadPhoto(final byte[] bytes) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiResponse response = repository.uploadTimestampedBytes(bytes, null);

                    final WebViewFragment fragment = getTarget();
                    // When getTarget() returns null, neither the dismissal nor the toast happens.
                    if (fragment != null) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                fragment.dismissDialog();
                            }
                        });

                        ToastUtils.showShort(response.isOk() ?  "" : "");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
