/*
 * Loads a play's detail and handles adding and removing favorites and deleting the play for the
 * detail screen. Each public method runs its NilaiApi call in a background task and routes the
 * result to one private notifier. That notifier posts to the main thread and calls the activity
 * only if it is still held. addFavorite, removeFavorite and deletePlay all send their failures to
 * onActionFailed, which reports onRequestError.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.PlayDetailActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.PlayDetail;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

/**
 * 玩法详情
 * 
 */
public class PlayDetailPresenter extends WeakHolder<PlayDetailActivity> {
	NilaiApi api = new NilaiApi();

	public PlayDetailPresenter(PlayDetailActivity activity) {
		super(activity);
	}

	/**
	 * 加载玩法详情
	 */
	public void loadPlayDetail(final String objId) {
		// 获取信息
		AppContainer.runInBackground(new Runnable() {
			@Override
			public void run() {
				ApiResponse response = api.getPlayDetail(objId);
				// A response that maps to PlayDetail but has a null detail field is still shown as
				// a load failure.
				if (response != null && response.isSuccess()) {
					PlayDetail detail = response.toObject(PlayDetail.class);
					if(detail == null || detail.detail == null) {
						showLoadError();
					} else {
						showPlayDetail(detail);
					}
				} else {
					showLoadError();
				}
			}
		});
	}

	/* 显示玩法详情 */
	private void showPlayDetail(final PlayDetail detail) {
		// Posting is skipped when the activity is already gone, and the check is repeated inside
		// because it may go away before the runnable runs.
		if (get() != null) {
			AppContainer.postToMain(new Runnable() {
				@Override
				public void run() {
					if (get() != null)
						get().onDetailLoaded(detail);
				}
			});
		}
	}

	/* 加载错误 */
	private void showLoadError() {
		if (get() != null) {
			AppContainer.postToMain(new Runnable() {
				@Override
				public void run() {
					if (get() != null)
						get().onLoadFailed();
				}
			});
		}
	}

	/**
	 * 添加收藏
	 */
	public void addFavorite(final String objId, final String userId, final int type) {
		AppContainer.runInBackground(new Runnable() {
			@Override
			public void run() {
				// The argument order differs from this method's parameters: userId first, then
				// objId, then type.
				ApiResponse response = api.addFavorite(userId, objId, type);
				if (response == null || !response.isOk()) {
                    onActionFailed();
				} else {
					// The server's favoriteId is returned to the screen with the type, and it is
					// the value removeFavorite later needs.
					String favoriteId = response.toJsonObject().getString("favoriteId");
					notifyFavoriteAdded(type, favoriteId);
				}
			}
		});
	}

	/**
	 * The shared failure path for the three actions; a null response and a rejected request look
	 * the same to the screen.
	 */
	private void onActionFailed() {
		if (get() != null) {
			AppContainer.postToMain(new Runnable() {
				@Override
				public void run() {
					if (get() != null)
						get().onRequestError();
				}
			});
		}
	}

	private void notifyFavoriteAdded(final int type, final String favoriteId) {
		if (get() != null) {
			AppContainer.postToMain(new Runnable() {
				@Override
				public void run() {
					if (get() != null)
						get().onFavoriteAdded(type, favoriteId);
				}
			});
		}
	}

    /**
     * 取消点赞
     */
    public void removeFavorite(final String userId, final String favoriteId, final int type) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // deleteFavorite takes favoriteId first, then userId.
                ApiResponse response = api.deleteFavorite(favoriteId, userId);
                if (response == null || !response.isSuccess()) {
                    onActionFailed();
                } else {
                    // Only the type is passed back; the removed favoriteId is not echoed.
                    notifyFavoriteRemoved(type);
                }
            }
        });
    }

	private void notifyFavoriteRemoved(final int type) {
		if (get() != null) {
			AppContainer.postToMain(new Runnable() {
				@Override
				public void run() {
					if (get() != null)
						get().onFavoriteRemoved(type);
				}
			});
		}
	}

    /**
     * 删除玩法
     */
    public void deletePlay(final String playId) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = api.deletePlay(playId);
                if (response == null || !response.isSuccess()) {
                    onActionFailed();
                } else {
                    // A successful delete calls onDeleteSuccess with no data.
                    onDeleted();
                }
            }
        });
    }

    private void onDeleted() {
        if (get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (get() != null)
                        get().onDeleteSuccess();
                }
            });
        }
    }

}
