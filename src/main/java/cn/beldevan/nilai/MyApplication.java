/*
 * Serves as the app-wide singleton. initMainProcess stores the instance, registers activity
 * lifecycle callbacks, starts the messaging, push, sharing, cloud and image-loading libraries, and
 * hooks IM login and logout to account events, while initSubProcess only stores the instance.
 * Screens read and write the public fields through getInstance() as shared in-memory state. Two
 * activity lists are filled by addActivity and addActivityUserInfo, emptied in bulk by exit and
 * exitOfUserInfo, and pruned by the lifecycle tracker whenever an activity is destroyed.
 */
package cn.beldevan.nilai;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.beldevan.nilai.activity.LauncherActivity;
import cn.beldevan.nilai.callback.MessageAlertListener;
import cn.beldevan.nilai.im.NimHelper;
import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.model.Country;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.Notice;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.RegisterInfo;
import cn.beldevan.nilai.model.ServiceType;
import cn.beldevan.nilai.model.SlideToOpenApp;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.push.MiPushHelper;

import com.avos.avoscloud.AVOSCloud;
import com.ixnodor.agent.app.mobile.g2.ActivityInjector;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenteno.account.session.AccountListener;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.BaseApplication;
import com.zenteno.share.ShareHelper;
import com.zenteno.share.ShareHelperHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用入口：初始化各个SDK，并保存全局的登录信息和页面栈
 */
public class MyApplication extends BaseApplication {

	/**
	 * Set by both init methods, so getInstance() returns null until one of them has run in the
	 * current process.
	 */
	private static MyApplication instance;

	/**
	 * 最新一条会话
	 */
	public static Peer newestPeer;

	/**
	 * These fields are plain public state with no synchronization; whatever a screen stores here
	 * stays until it is overwritten or the process ends.
	 */
	public User loginUser;
	public Url loginUrl;
	public ArrayList<Peer> unreadPeers = new ArrayList<>();
	public List<Audio> audios = new ArrayList<>();
	public Audio audiotoplay;
	public Country country;
	public ArrayList<Notice> notices;
	public ChatMessage preChatMessage;
	public List<ArrayList<Object>> peerlistobjects = new ArrayList<>();
	public List<ArrayList<Object>> chatlistobjects = new ArrayList<>();
	public Spot spot;
	public Guide guide;
	public RegisterInfo registerInfo;
	public MessageAlertListener peerListListener;
	public SlideToOpenApp slideToOpenApp;
	public List<ServiceType> serviceTypes;

	/**
	 * 打开过的页面，退出应用时一起关闭
	 */
	private List<Activity> activities = new ArrayList<>();
	/**
	 * 注册、登录流程中的页面，流程结束时一起关闭
	 */
	private List<Activity> userInfoActivities = new ArrayList<>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	protected void initMainProcess() {
		instance = this;
		registerActivityLifecycleCallbacks(new ActivityInjector());
		// Both callback objects are fields initialized at construction, so they are non-null here
		// even though they are declared below this method. Callbacks are dispatched in
		// registration order, so the injector sees each event first.
		registerActivityLifecycleCallbacks(activityTracker);
		NimHelper.init(this, LauncherActivity.class, R.drawable.ic_launcher);
		AccountManager.getInstance().addListener(imAccountListener);
		MiPushHelper.init(this);
		ShareHelper.initPlatforms(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET",
				"YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
		ShareHelperHolder.initHelper(this);
		AVOSCloud.initialize(this, "YOUR_AVOS_APP_ID", "YOUR_AVOS_APP_KEY");
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this)); // the G1 screens' image loader
	}

	/**
	 * 账号登录、退出时云信随之登录、退出
	 */
	private AccountListener imAccountListener = new AccountListener() {
		@Override
		public void onLogin(com.zenteno.account.data.User user) {
			NimHelper.loginWithStoredAuth();
		}

		@Override
		public void onLogout() {
			NimHelper.logout2();
		}

		@Override
		public void onUserInfoUpdated(com.zenteno.account.data.User user) {
		}
	};

	/**
	 * 页面销毁后从页面栈中移除
	 */
	private Application.ActivityLifecycleCallbacks activityTracker = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// BaseActivity and some of its screens both add a screen, so each of its entries is removed.
			activities.removeAll(Collections.singleton(activity));
			// remove drops only the first matching entry, unlike the removeAll call above.
			userInfoActivities.remove(activity);
		}
	};

	@Override
	protected void initDelayed() {
	}

	@Override
	protected void initSubProcess() {
		instance = this;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		// finish() only requests destruction, and the list is cleared right after the loop, so the
		// tracker's later removals find nothing left.
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	public void addActivityUserInfo(Activity activity) {
		userInfoActivities.add(activity);
	}

	public void exitOfUserInfo() {
		for (Activity activity : userInfoActivities) {
			activity.finish();
		}
		userInfoActivities.clear();
	}
}
