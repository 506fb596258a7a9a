/*
 * Loads one service's detail for ServiceDetailActivity and adds or removes it as a favorite.
 * loadServiceDetail parses the response into ServiceDetailBean, keeps it for getDetail(), rebuilds
 * the reusable formats list with ServiceDetailFormat.processBean and posts that list to the
 * activity. submitFavorite needs a logged-in user from UserSession and reports back with the same
 * action code it was given. Activity callbacks go through AppContainer.postToMain, with
 * getTarget() checked for null before and after posting.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.ServiceDetailActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.ServiceDetailBean;
import cn.beldevan.nilai.data.ServiceDetailFormat;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;

import com.zenteno.core.AppContainer;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.api.ApiResponse;

import java.util.ArrayList;

public class ServiceDetailPresenter extends WeakHolder<ServiceDetailActivity> {

    private NilaiApi repository = new NilaiApi();
    /**
     * Written from the background task. A body that fails to parse sets it to null, so getDetail()
     * then returns null.
     */
    private ServiceDetailBean detail;

    /**
     * Created on the first successful load, then cleared and refilled on later loads, so the
     * activity keeps receiving the same list object.
     */
    private ArrayList<ServiceDetailFormat> formats;

    public ServiceDetailPresenter(ServiceDetailActivity activity) {
        super(activity);
    }

    public void loadServiceDetail(final String id, final int from, final String spotId) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = repository.getServiceDetail(id, from, spotId);
                // A null response, or a body that does not parse, goes to onLoadFailed. A body
                // that parses is used whatever isOk() would say.
                if (response == null) {
                    onLoadFailed();
                    return;
                }

                detail = response.toObject(ServiceDetailBean.class);
                if (detail == null) {
                    onLoadFailed();
                    return;
                }

                if (formats == null) {
                    formats = new ArrayList<ServiceDetailFormat>();
                } else {
                    formats.clear();
                }

                formats.addAll(ServiceDetailFormat.processBean(detail));
                showFormats(formats);
            }
        });
    }

    private void showFormats(final ArrayList<ServiceDetailFormat> formats) {
        if (getTarget() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (getTarget() != null)
                        getTarget().showDetail(formats);
                }
            });
        }
    }

    private void onLoadFailed() {

    }

    public ServiceDetailBean getDetail() {
        return detail;
    }

    /**
     * Action 1 deletes the existing favorite by favoriteId; any other value adds the service id as
     * a favorite. Example: action 1 with favoriteId 42 sends deleteFavorite("42", userId). Without
     * a logged-in user the method returns at once and no callback fires.
     */
    public void submitFavorite(final String id, final int action, final int favoriteId) {
        // The user is read on the calling thread before the task starts, and that same user's id
        // is used in the request.
        final User user = UserSession.getInstance().getUser();
        if (user == null) return;

        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response;
                if (action == 1) {
                    response = repository.deleteFavorite(String.valueOf(favoriteId), user.userId);
                } else {
                    response = repository.addServiceFavorite(id, user.userId);
                }

                // A null or failed response goes to onFavoriteFailed with the same action, so the
                // activity can tell which toggle failed.
                if (response != null && response.isOk()) {
                    notifyFavoriteSuccess(action);
                } else {
                    notifyFavoriteFailed(action);
                }
            }
        });
    }

    private void notifyFavoriteSuccess(final int action) {
        if (getTarget() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (getTarget() != null)
                        getTarget().onFavoriteChanged(action);
                }
            });
        }
    }

    private void notifyFavoriteFailed(final int action) {
        if (getTarget() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (getTarget() != null)
                        getTarget().onFavoriteFailed(action);
                }
            });
        }
    }

}
