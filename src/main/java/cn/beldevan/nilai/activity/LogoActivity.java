/*
 * Splash screen that records screen width and density in Constants and picks density-specific
 * pixel sizes. It then restores the saved login state from preferences. getData asks the server
 * for the user record when the network is up and a login was saved. handle stores the returned
 * user and url; on status 0 it also saves the login state and runs further initialisation. process
 * copies the UMENG_CHANNEL manifest meta-data into Constants and calls startApp. startApp posts a
 * delayed Runnable that opens GuideActivity on first start or MainActivityGroup otherwise.
 * onDestroy drops that Runnable if it has not yet run.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;

import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class LogoActivity extends BaseActivity {
	private static final String TAG = "LogoActivity";
	private Intent intent;
	/**
	 * Used only for the delayed screen switch in startApp; onDestroy clears it.
	 */
	private final Handler handler = new Handler();// 为了延时进入GuideActivity或MainActivityGroup
	String userId;
	List<Object> objects;
	User user;
	Url url;

	@Override
	protected void refreshDefault() {
		Log.LOG = true;
		LogUtil.i(TAG, "LogoActivityonUpgrade|currentTimeMillis|" + System.currentTimeMillis());
		DisplayMetrics metric = new DisplayMetrics();
		LogoActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);

		metric = this.getResources().getDisplayMetrics();
		Constants.screenWidth = metric.widthPixels;
		Constants.dpiType = metric.densityDpi;
		// Densities not listed in the switch leave the three Constants values at whatever they
		// held before.
		switch (metric.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			Constants.leftmenumargin = 60;// pixel
			Constants.blur_blurcircleimageview = 3;
			Constants.width_iv_cityguide_logo = 62;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			Constants.leftmenumargin = 40;// pixel
			Constants.blur_blurcircleimageview = 2;
			Constants.width_iv_cityguide_logo = 62;
			break;
		case DisplayMetrics.DENSITY_LOW:
			Constants.leftmenumargin = 40;// pixel
			Constants.blur_blurcircleimageview = 2;
			Constants.width_iv_cityguide_logo = 62;
			break;
		// XHIGH and XXHIGH fall through to the same values: a 124-pixel margin, blur 6 and logo
		// width 72.
		case DisplayMetrics.DENSITY_XHIGH:
		case DisplayMetrics.DENSITY_XXHIGH:
			Constants.leftmenumargin = 124;// pixel
			Constants.blur_blurcircleimageview = 6;
			Constants.width_iv_cityguide_logo = 72;
			break;
		}
		// The list is read by position: 0 is the login Boolean, 1 the User, 2 the user id and 3
		// the Url.
		ArrayList<Object> objects = (ArrayList<Object>) PreferencesUtil.isLoginState(context);
		Constants.isLogin = (Boolean) objects.get(0);
		if (Constants.isLogin) {
			myApplication.loginUser = (User) objects.get(1);
			myApplication.loginUrl = (Url) objects.get(3);
			if (myApplication.loginUser != null) {
				Constants.userId = myApplication.loginUser.getUserId();
				Constants.avos_me_selfId = Constants.userId;
			}
		}
		// Runs whatever the login state, so Constants.userId ends as the string form of element 2,
		// replacing any value set just above.
		Constants.userId = objects.get(2).toString();
		myApplication.unreadPeers = new ArrayList<>();
		LogUtil.i(TAG, "refreshDefault|Constants.isLogin|" + Constants.isLogin);
	}

	@Override
	protected void loadLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_logo);
		myApplication.addActivity(this);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void getData() {
		// No request is made offline or without a saved login; the delayed screen switch in
		// startApp goes ahead regardless.
		if (CommonUtils.hasNetwork(context)) {
			if (Constants.isLogin) {
				SparseArray<Request> reqs = new SparseArray<Request>();
				req = new Request();
				req.paramers = "";
				req.host = "http://api.travel-guide.example/rest";
				req.path = "/user/get?userId=" + Constants.userId;
				reqs.put(0, req);
				// The reply arrives in handle under the NET_INIT tag.
				getDataFromTask(context, Constants.NET_INIT, reqs, userId, false, true, false);
			}
		}
	}

	 /**
	  * Reads the UMENG_CHANNEL meta-data entry from this package's manifest; if the package lookup
	  * fails it returns the empty string it started with.
	  */
	 public String getUmengChannel() {
         String channel = "";
         try {
              ApplicationInfo appInfo = this.getPackageManager()
                   .getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA);
              channel = appInfo.metaData.getString("UMENG_CHANNEL"); //"UMENG_CHANNEL"对应在manifest文件中填入的meta-data的android:name的值
         } catch (PackageManager.NameNotFoundException e) {
        	  e.printStackTrace();
         }
          return channel;
 }


	@Override
	protected void process() {
		android.util.Log.i(TAG, "channel|process|");
		// Resets the response holders to fresh empty objects before any reply can fill them in
		// handle.
		objects = new ArrayList<Object>();
		user = new User();
		url = new Url();
		String channel=getUmengChannel();
		android.util.Log.i(TAG, "channel||"+channel);
		Constants.UMENG_CHANNEL=channel;
		android.util.Log.i(TAG, "Constants.UMENG_CHANNEL||"+Constants.UMENG_CHANNEL);
		startApp();
	}

	/**
	 * 判断是否显示引导页
	 * 
	 */
	private void startApp() {
		intent = new Intent();
		boolean isFirstStart = PreferencesUtil.isFirstStart(this);
		// Both branches set the same layout; they differ only in target screen and delay, 500 ms
		// for the guide versus 1500 ms for the main screen.
		if (isFirstStart) {
			setContentView(R.layout.activity_logo);
			handler.postDelayed(new Runnable() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
					intent.setClass(LogoActivity.this, GuideActivity.class);
					startActivity(intent);
					// Replaces the default transition with the platform fade-in and fade-out
					// animations.
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finishAnim();
				}
			}, 500);
		} else {
			setContentView(R.layout.activity_logo);
			handler.postDelayed(new Runnable() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
					intent.setClass(LogoActivity.this, MainActivityGroup.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finishAnim();
				}
			}, 1500);
		}
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback and message on this handler, so the delayed
		// Runnable cannot start a screen after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void handle(int tag, Object obj) {
		super.handle(tag, obj);
		switch (tag) {
		case Constants.NET_INIT:
			LogUtil.i(TAG, "handle case Constants.NET_login|");
			if (obj != null) {
				// The server reply has a different order from the preferences list: 0 is the
				// status string, 1 the User and 2 the Url.
				objects = (ArrayList<Object>) obj;
				String status = (String) objects.get(0);
				user = (User) objects.get(1);
				url = (Url) objects.get(2);
				LogUtil.i(TAG, "handle case Constants.NET_LOGIN|user|" + user.toString() + "|status|" + status);
				Constants.userId = user.getUserId();
				if (!TextUtils.isEmpty(status)) {
					// Status must parse as an integer. Any code other than 0 or 502 changes
					// nothing further.
					switch (Integer.parseInt(status)) {
					case 0:
						Constants.isLogin = true;
						PreferencesUtil.saveLoginState(context, true, user, url);
						getSDUserUrlOfLogin();
						LogUtil.i(TAG, "handle case Constants.NET_LOGIN|已注册成功|myApplication.loginUser|" + myApplication.loginUser + "|myApplication.loginUrl|" + myApplication.loginUrl);
						Constants.avos_me_selfId = user.getUserId();
						AVOSinit();
						LogUtil.i(TAG, "handle case Constants.NET_LOGIN|myApplication.loginUser|" + myApplication.loginUser);
						break;
					// 502 marks the session as logged in without saving state or running the
					// initialisation done for 0.
					case 502:
						Constants.isLogin = true;
						break;
					}
				}
			}
			break;

		}
	}
}
