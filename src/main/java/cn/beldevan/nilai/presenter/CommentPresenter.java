/*
 * Loads one page of comments on a background thread and reports to the held GoodCommentFragment on
 * the main thread. loadComments picks the general or the spot-specific request, then sends a
 * parsed result to showComments and any failure to showEmpty. Both helpers drop the result when
 * get() returns null.
 */
package cn.beldevan.nilai.presenter;

import android.text.TextUtils;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.GoodComment;
import cn.beldevan.nilai.fragment.GoodCommentFragment;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

public class CommentPresenter extends WeakHolder<GoodCommentFragment> {
    private NilaiApi repository = new NilaiApi();

    public CommentPresenter(GoodCommentFragment fragment) {
        super(fragment);
    }

    /**
     * A null or empty spotId selects the unfiltered list; any other value asks for that spot's
     * comments. Both requests use a fixed page size of 20.
     */
    public void loadComments(final String spotId, final int page) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response;
                if (TextUtils.isEmpty(spotId)) {
                    response = repository.getCommentList(page, 20);
                } else {
                    response = repository.getSpotCommentList(spotId, page, 20);
                }

                if (!response.isOk()) {
                    showEmpty();

                } else {
                    // A body that parses to null is handled the same way as a failed response.
                    final GoodComment comment = response.toObject(GoodComment.class);
                    if (comment == null) {
                        showEmpty();
                    } else {
                        showComments(comment, page);
                    }
                }
            }
        });
    }


    private void showComments(final GoodComment comment, final int page) {
        // The fragment is looked up on the worker thread before posting and captured by the
        // runnable; if get() returns null the result is discarded and no callback runs.
        final GoodCommentFragment fragment = get();
        if (fragment == null) return;

        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                fragment.onCommentsLoaded(comment, page);
            }
        });
    }

    private void showEmpty() {
        final GoodCommentFragment fragment = get();
        if (fragment == null) return;

        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                fragment.onLoadFailed();
            }
        });
    }
}
