/*
 * Loads and edits the current user's profile and uploads a new avatar. loadProfile fetches a
 * UserProfile in the background, stores its toString() in profileJson for getProfileJson, and
 * posts the profile to the activity. submitParams adds the user's credentials to the caller's map,
 * sends it, and posts onSaveSuccess or onSaveFailed. With no logged-in user, loadProfile does
 * nothing and submitParams shows a toast instead.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.PersonalEditActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.data.UserProfile;
import cn.beldevan.nilai.media.ViewImageUploader;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ToastUtils;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

import java.util.Collections;

public class ProfileEditPresenter extends WeakHolder<PersonalEditActivity> {
    private static final String TAG = ProfileEditPresenter.class.getSimpleName();

    public ProfileEditPresenter(PersonalEditActivity activity) {
        super(activity);
        // Field initializers run before the constructor body, so api is already set when the
        // uploader receives it, even though its declaration comes later in the file.
        uploader = new ViewImageUploader(api, activity);
    }

    /**
     * Stays "" until a profile loads; it is written from the background task, so a read before
     * loading finishes still sees "".
     */
    public String profileJson = "";
    private NilaiApi api = new NilaiApi();
    private ViewImageUploader uploader;

    public void loadProfile() {
        final User user = UserSession.getInstance().getUser();
        if(user != null) {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ApiResponse response = api.getUserProfileNoSlash(user.userId);
                    if(response != null && response.isOk()) {
                        UserProfile profile = response.toObject(UserProfile.class);
                        // A body that does not map, or that maps without a user, is treated the
                        // same as a failed request.
                        if(profile == null || profile.user == null) {
                            notifyProfileFailed(response);
                        } else {
                            // profileJson is updated before the activity is notified, so
                            // getProfileJson already has the new value inside onProfileLoaded.
                            profileJson = profile.toString();
                            showProfile(profile);
                        }
                    } else {
                        notifyProfileFailed(response);
                    }
                }
            });
        }
    }

    private void showProfile(final UserProfile profile) {
        if(get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if(get() != null)
                        get().onProfileLoaded(profile);
                }
            });
        }
    }

    /**
     * Failure shows the screen's retry state; the response is not inspected.
     */
    private void notifyProfileFailed(final ApiResponse response) {
        if(get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if(get() != null)
                        get().onLoadFailed();
                }
            });
        }
    }

    public void submitParams(final android.support.v4.util.ArrayMap<String, Object> params) {
        final User user = UserSession.getInstance().getUser();
        if(user == null) {
            // The error is shown on the calling thread, and no request is made.
            ToastUtils.showShort("登录状态异常");
        } else {
            // The caller's map is changed in place: userId and password are added, replacing any
            // values already under those keys, before it is sent.
            params.put("userId", user.userId);
            params.put("password", user.password);

            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ApiResponse response = api.editUser(params);
                    if(response != null && response.isOk()) {
                        notifySaveSucceeded();
                    } else {
                        notifySaveFailed();
                    }
                }
            });
        }
    }

    private void notifySaveFailed() {
        if(get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if(get() != null)
                        get().onSaveFailed();
                }
            });
        }
    }

    private void notifySaveSucceeded() {
        if(get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if(get() != null)
                        get().onSaveSuccess();
                }
            });
        }
    }

    public void uploadAvatar(String imagePath) {
        // The single path is wrapped in a one-element list for the uploader.
        uploader.uploadImages(Collections.singletonList(imagePath));
    }

    public String getProfileJson() {
        return profileJson;
    }
}
