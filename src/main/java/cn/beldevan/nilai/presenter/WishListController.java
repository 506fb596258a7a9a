/*
 * Loads a user's favorites page by page and deletes favorites, calling the API on a background
 * thread and posting results to the main thread. The held target is untyped. Loading results go
 * only to a WishListFragment (onFavoriteLoaded or showError), and deletion results go only to a
 * WishListActivity (onDeleteSucceeded or onDeleteFailed); any other target receives nothing. Each
 * notifier checks the weakly held target before posting and checks its type again when the posted
 * runnable runs.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.WishListActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Favorite;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.fragment.WishListFragment;
import cn.beldevan.nilai.user.UserSession;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

public class WishListController<V> extends WeakHolder {
    private NilaiApi repository;

    public WishListController(Object o) {
        super(o);
        this.repository = new NilaiApi();
    }

    /**
     * A null response, a response where isSuccess is false, a null body or a null favoriteList all
     * end in showError. userId and page are passed straight through, with a constant 1 as the
     * third argument.
     */
    public void loadFavorite(final String userId, final int page) {
        AppContainer.runInBackground(new Runnable(){
            @Override
            public void run() {
                final ApiResponse apiResponse = repository.getFavoriteList(userId, page, 1);
                if (null != apiResponse && apiResponse.isSuccess()) {
                    final Favorite favorite = apiResponse.toObject(Favorite.class);
                    if (null != favorite && null != favorite.favoriteList)
                        showFavorite(favorite);
                    else showEmpty();
                } else {
                    showEmpty();
                }
            }
        });
    }

    /**
     * The target is read again inside the runnable because it may be released between posting and
     * running. instanceof is false for null, so a released target is skipped.
     */
    private void showFavorite(final Favorite favorite) {
        if (null != getTarget()) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (getTarget() instanceof WishListFragment) {
                        ((WishListFragment) getTarget()).onFavoriteLoaded(favorite);
                    }
                }
            });
        }
    }

    private void showEmpty() {
        if (null != getTarget()) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (getTarget() instanceof WishListFragment) {
                        ((WishListFragment) getTarget()).showError();
                    }
                }
            });
        }
    }

    /**
     * Uses the signed-in user's id rather than one supplied by the caller. With no signed-in user
     * nothing runs and neither callback fires.
     */
    public void removeFavorite(final String favoriteId) {
        final User user = UserSession.getInstance().getUser();
        if (null != user) {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final ApiResponse apiResponse = repository.deleteFavorite(favoriteId, user.userId);
                    if (null != apiResponse && apiResponse.isSuccess()) {
                        onRemoveSuccess();
                    } else {
                        onRemoveFailure();
                    }
                }
            });
        }
    }

    /**
     * Same double check as showFavorite, but the result is delivered to a WishListActivity.
     */
    private void onRemoveSuccess() {
        if (null != getTarget()) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (getTarget() instanceof WishListActivity) {
                        ((WishListActivity) getTarget()).onDeleteSucceeded();
                    }
                }
            });
        }
    }

    private void onRemoveFailure() {
        if (null != getTarget()) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (getTarget() instanceof WishListActivity) {
                        ((WishListActivity) getTarget()).onDeleteFailed();
                    }
                }
            });
        }
    }
}
