/*
 * Loads a guide's profile data and handles favoriting that guide. loadInfo fetches a TGInfo in the
 * background, stores it in info and posts it to the fragment. loadMoreServices, collect,
 * cancelCollect and the JSON getters all read that stored info, so they do nothing or return null
 * until a load has produced one. collect and cancelCollect share the requesting flag and update
 * info.favorite, which isCollected reads.
 */
package cn.beldevan.nilai.presenter;

import android.text.TextUtils;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.TGInfo;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.fragment.PersonalPageFragment;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

import java.util.ArrayList;
import java.util.List;

public class PersonalPagePresenter extends WeakHolder<PersonalPageFragment> {
    private static final String TAG = "PersonalPageFragmentController";

    /**
     * Set while a collect or cancelCollect request runs, and cleared in the background task once
     * the response arrives, whether it succeeded or not.
     */
    private boolean requesting = false;
    /**
     * The last loaded profile, written from the background task on every OK loadInfo response.
     */
    private TGInfo info;
    private NilaiApi api = new NilaiApi();

	public PersonalPagePresenter(PersonalPageFragment fragment) {
		super(fragment);
	}

    /**
     * 加载个人界面
     */
    public void loadInfo(final String userId) {
        // 获取信息
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = api.getUserProfile(userId);
                if (response.isOk()) {
                    // The body may not map to TGInfo; a null result is skipped.
                    final TGInfo loaded = response.toObject(TGInfo.class);
                    // Assigned before the null check, so an OK response that fails to map replaces
                    // earlier data with null.
                    info = loaded;
                    if (loaded != null && loaded.user != null) {
                        final PersonalPageFragment fragment = get();
                        if (fragment != null) {
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.bindInfo(loaded);
                                }
                            });
                        }
                    }
                } else {
                    int errcode = response.getStatusCode();
                    if (errcode == -1) {
                    } else if (errcode == -2) {
                    } else if (errcode == -3) {

                    } else {

                    }
                }
            }
        });
    }

	/**
	 * 显示更多服务数据（跳过前3个）
	 */
	public void loadMoreServices() {
		// The first three services are dropped as shown elsewhere; a shorter list is emptied.
		if(info == null || info.guideServiceList == null || info.guideServiceList.isEmpty()) {
			return;
		}
		final PersonalPageFragment viewer = get();
		if(viewer != null) {
			// The list is copied so that removing entries leaves info.guideServiceList intact.
			// Five services [a,b,c,d,e] give addServices [d,e]; two services give it an empty
			// list.
			List list = new ArrayList<>(info.guideServiceList);
			if(!list.isEmpty()) list.remove(0);
			if(!list.isEmpty()) list.remove(0);
			if(!list.isEmpty()) list.remove(0);
			viewer.addServices(list);
		}
	}
    
    public void collect() {
        if(info == null || info.user == null) {
            return;
        }
        final User user = UserSession.getInstance().getUser();
        // Without a logged-in user, the login screen is opened and no request starts.
        if(user == null || TextUtils.isEmpty(user.userId)) {
            get().openLogin();
            return;
        }
		// A call made while another favorite request is running is dropped, not queued.
		if(!requesting) {
			requesting = true;
			// 获取信息
			AppContainer.runInBackground(new Runnable() {
				@Override
				public void run() {
					// The guide's id from the loaded profile comes first, then the current user's
					// id.
					final ApiResponse response = api.addGuideFavorite(info.user.userId, user.userId);
					if (response.isOk()) {
						// The returned favoriteId is kept so cancelCollect can delete this entry
						// later.
						info.favoriteId = response.toJsonObject().getString(("favoriteId"));
						// Setting favorite to 1 is what makes isCollected return true.
						info.favorite = 1;
					}
					requesting = false;
					AppContainer.postToMain(new Runnable() {
						@Override
						public void run() {
							PersonalPageFragment viewer = get();
							if (viewer != null) {
								// The boolean true marks this as a collect result; cancelCollect
								// passes false for the same callback.
								viewer.showCollectResult(response.isOk(), true);
							}
						}
					});
				}
			});
		}
    }

    public void cancelCollect() {
        // Needs a favoriteId, which only a successful collect or the loaded info provides.
        if(info == null || info.favoriteId == null) {
            return;
        }
        final User user = UserSession.getInstance().getUser();
        if(user == null || TextUtils.isEmpty(user.userId)) {
            get().openLogin();
            return;
        }
		if(!requesting) {
			requesting = true;
			// 获取信息
			AppContainer.runInBackground(new Runnable() {
				@Override
				public void run() {
					// Deletes the entry using the stored favoriteId and the current user's id.
					final ApiResponse response = api.deleteFavorite(info.favoriteId, user.userId);
					if (response.isOk()) {
						// favoriteId is left as it was; isCollected only looks at favorite.
						info.favorite = 0;
					}
					requesting = false;
					AppContainer.postToMain(new Runnable() {
						@Override
						public void run() {
							PersonalPageFragment viewer = get();
							if (viewer != null) {
								viewer.showCollectResult(response.isOk(), false);
							}
						}
					});
				}
			});
		}
    }

    public TGInfo getInfo() {
        return info;
    }

    /**
     * Only the value 1 counts as collected; 0 or any other value, or no loaded info, gives false.
     */
    public boolean isCollected() {
        return info != null && info.favorite == 1;
    }

    /**
     * Serializes the loaded comment list with fastjson, returning null instead of JSON when it is
     * absent.
     */
    public String getCommentsJson() {
        // Checks info.comment and info.comment.all.
        return (info != null && info.comment != null && info.comment.all != null) ? JSON.toJSONString(info.comment.all) : null;
    }

    /**
     * Like getCarInfos, it returns fastjson text for one part of info, or null when that part or
     * info itself is missing.
     */
    public String getUserInfos() {
        return (info != null && info.user != null) ? JSON.toJSONString(info.user) : null;
    }

    public String getCarInfos() {
        return (info != null && info.car != null) ? JSON.toJSONString(info.car) : null;
    }
}
