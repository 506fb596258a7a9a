/*
 * Loads the chat partner's details for the message screen. One background task first fetches
 * message warnings into UserSession. It then requests the other user's info, stores it in userInfo
 * for getUserInfo, and posts it to the activity.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.PCCMainActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.ToUserInfo;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSONArray;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

/**
 * 消息用户信息界面框架
 * 
 */
public class UserInfoPresenter extends WeakHolder<PCCMainActivity> {
	private NilaiApi api = new NilaiApi();

	public UserInfoPresenter(PCCMainActivity activity) {
		super(activity);
	}

	/**
	 * 加载消息头像信息
	 */
	public void loadUserInfo(final String toId) {
        // The user is read on the calling thread; without a session, an empty string is sent as
        // the current user's id.
        final User user = UserSession.getInstance().getUser();
		AppContainer.runInBackground(new Runnable() {
			@Override
			public void run() {
				ApiResponse warnResponse = api.getMessageWarn();
				// The warning request's result does not gate the user-info request, which runs
				// either way.
				if(warnResponse.isOk()) {
					JSONArray jsonArray = warnResponse.toJsonObject().getJSONArray("warnList");
					UserSession.getInstance().loadWarnings(jsonArray);
				}
				ApiResponse response = api.getMessageUserInfo(toId, user == null ? "" : user.userId);
				if (response.isOk()) {
					final ToUserInfo info = response.toObject(ToUserInfo.class);
					// An OK body that does not map leaves userInfo null, and the activity is still
					// called with that null.
					userInfo = info;
					// The activity is read once here, and that reference is used later inside the
					// posted runnable.
					final PCCMainActivity activity = get();
					if(activity != null) {
						AppContainer.postToMain(new Runnable() {
							@Override
							public void run() {
								activity.applyUserInfo(info);
							}
						});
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

	private ToUserInfo userInfo;
	
	public ToUserInfo getUserInfo() {
		return userInfo;
	}

}
