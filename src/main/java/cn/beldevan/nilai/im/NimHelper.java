/*
 * Wraps the NIM SDK: init builds login data and SDK options and registers observers, and static
 * helpers log in or out. Login data comes from the stored Auth, with the account given a prefix
 * from string resources; login2 and loginWithStoredAuth add the same prefix. In the main process
 * only, init turns on notifications and reports unexpected online statuses through StatReporter.
 * It also listens for custom notifications that can trigger a user info refresh.
 */
package cn.beldevan.nilai.im;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.tracking.StatReporter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenteno.account.data.Auth;
import com.zenteno.account.db.AccountDao;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.AppContainer;
import com.zenteno.core.BaseApplication;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.log.Logger;

/**
 * 网易云信帮助类
 */
public class NimHelper {
	private static final String TAG = "YunXin";
	/**
	 * Both hooks only log and return null.
	 */
	private static MessageNotifierCustomization notifierCustomization = new MessageNotifierCustomization() {
		@Override
		public String makeNotifyContent(String nick, IMMessage message) {
			Logger.debug(TAG, "MessageNotifierCustomization makeNotifyContent");
			return null;
		}

		@Override
		public String makeTicker(String nick, IMMessage message) {
			Logger.debug(TAG, "MessageNotifierCustomization makeTicker");
			return null;
		}
	};

	/**
	 * 初始化
	 */
	public static void init(Context context, Class<? extends Activity> entranceActivity, int smallIcon) {
		// May be null when no auth is stored or when account or token is empty. It is still passed
		// to NIMClient.init.
		final LoginInfo info = buildLoginInfo(context);
		NIMClient.init(context, info, buildSdkOptions(context, entranceActivity, smallIcon));
		// Observers and notifications are set up only in the main process; other processes stop
		// after NIMClient.init.
		if (BaseApplication.isMainProcess(context)) {
			NIMClient.toggleNotification(true);
			NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
				// One reporter per observer, reused for every status event.
				StatReporter reporter = new StatReporter();

				@Override
				public void onEvent(StatusCode status) {
					handleStatus(status);
				}

				public void handleStatus(StatusCode status) {
					Logger.info(TAG, "云信用户在线状态事件: " + status.name() + " -> " + status.getValue());
					// Reports only statuses outside the five normal login stages, and only when
					// login info existed at init. The token is masked as "***" in the report.
					if (status != StatusCode.UNLOGIN && status != StatusCode.CONNECTING
							&& status != StatusCode.LOGINING && status != StatusCode.SYNCING
							&& status != StatusCode.LOGINED && info != null) {
						reporter.reportEvent(4, "用户[account=" + info.getAccount()
								+ "] [token=" + (info.getToken() == null ? "null" : "***") + "]云信登录状态",
								"登录状态 " + status.name() + "->" + status.getValue());
					}
				}
			}, true);
			observeCustomNotifications();
		}
	}

	/**
	 * 创建登陆信息
	 */
	private static LoginInfo buildLoginInfo(Context context) {
		// Falls back to the application context; if both are null the result is null.
		if (context == null) {
			context = AppContainer.appContext;
		}

		LoginInfo info = null;
		if (context != null) {
			String account = null;
			String token = null;
			String appKey = null;
			Auth storedAuth = AccountDao.getAuth(context);
			if (storedAuth != null) {
				// The account is the resource prefix followed by the stored account. appKey may
				// stay null, but account and token must both be non-empty to build LoginInfo.
				account = context.getResources().getString(R.string.yun_xin_user_prefix) + storedAuth.account;
				token = storedAuth.token;
				appKey = storedAuth.appKey;
			}

			Logger.info(TAG, "云信 account=" + account + " token=" + (token == null ? "null" : "***")
					+ " appKey=" + appKey);
			if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(token)) {
				info = new LoginInfo(account, token, appKey);
			}
		}
		return info;
	}

	/**
	 * 登录
	 */
	public static void login2(String account, String token) {
		// The callback only logs the outcome; it does not store or retry anything.
		RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
			@Override
			public void onSuccess(LoginInfo param) {
				handleLoginSuccess(param);
			}

			public void handleLoginSuccess(LoginInfo param) {
				Logger.info(TAG, "云信登录成功!");
			}

			@Override
			public void onFailed(int code) {
				Logger.error(TAG, "云信登录失败! -> " + code);
			}

			@Override
			public void onException(Throwable exception) {
				Logger.error(TAG, "云信登录异常!", exception);
			}

		};

		// The prefix is added here, so callers pass the bare account.
		account = AppContainer.appContext.getResources().getString(R.string.yun_xin_user_prefix) + account;
		NIMClient.getService(AuthService.class).login(new LoginInfo(account, token)).setCallback(callback);
	}

	/**
	 * 登出
	 */
	public static void logout2() {
		NIMClient.getService(AuthService.class).logout();
	}

	/**
	 * 用本地登录信息登录IM服务器
	 */
	public static void loginWithStoredAuth() {
		Auth storedAuth = AccountDao.getAuth(AppContainer.appContext);
		if (storedAuth != null) {
			// Prefixes the account on the Auth object returned by AccountDao before logging in. No
			// callback is set, so the result is not observed.
			storedAuth.account = AppContainer.appContext.getResources().getString(R.string.yun_xin_user_prefix)
					+ storedAuth.account;
			NIMClient.getService(AuthService.class).login(new LoginInfo(storedAuth.account, storedAuth.token));
		}
	}

	/**
	 * 网易云信Option设置
	 */
	private static SDKOptions buildSdkOptions(Context context, Class<? extends Activity> entranceActivity,
			int smallIcon) {
		SDKOptions options = new SDKOptions();
		StatusBarNotificationConfig config = new StatusBarNotificationConfig();
		config.notificationEntrance = entranceActivity;
		config.notificationSmallIconId = smallIcon;
		options.statusBarNotificationConfig = config;
		// 配置保存图片，文件，log等数据的目录
		String sdkPath = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/nim";
		options.sdkStorageRootPath = sdkPath;
		// 开启内置数据库简单加密
		options.databaseEncryptKey = "NETEASE";
		// 配置是否需要预下载附件缩略图
		options.preloadAttach = true;
		// 配置附件缩略图的尺寸大小，表示向服务器请求缩略图文件的大小
		options.thumbnailSize = 480;
		// 自定义消息通知设置
		options.messageNotifierCustomization = notifierCustomization;
		return options;
	}

	/**
	 * 监听自定义通知
	 */
	public static void observeCustomNotifications() {
		NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(new Observer<CustomNotification>() {
			@Override
			public void onEvent(CustomNotification notification) {
				handleCustomNotification(notification);
			}

			public void handleCustomNotification(CustomNotification notification) {
				String content = notification.getContent();
				if (StringUtils.isEmpty(content)) {
					return;
				}
				Logger.debug(TAG, "自定义通知 -> " + content);
				// Content must parse as a JSON object. fastjson's getIntValue gives 0 when "type"
				// is missing, which falls to the default branch and is ignored.
				JSONObject json = JSON.parseObject(content);
				int type = json.getIntValue("type");
				switch (type) {
				// Type 1 asks AccountManager to refresh user info; no other type has an action.
				case 1:
					AccountManager.getInstance().refreshUserInfo();
					break;
				default:
					break;
				}
			}
		}, true);
	}

}
