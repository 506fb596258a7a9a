/*
 * Registered as lifecycle callbacks, it reports activity lifecycle phases to MobileDispatcher: an
 * enter call when a phase begins, and an insert call with the phase name (onCreate, onStart,
 * onResume, onStop) when it ends. The class of the first activity created is remembered, and every
 * later report for that class is flagged as the startup page. Pause, save-state and destroy are
 * not reported.
 */
package com.ixnodor.agent.app.mobile.g2;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * 页面生命周期监测：进入生命周期方法时调用enterActivityLifeCycleMethod(第一次时启动探针)，
 * 方法结束后调用insertActivityLifeCycleMethod。进程中第一个创建的页面为启动页。
 * 在Application中注册：registerActivityLifecycleCallbacks(new ActivityInjector())
 */
public class ActivityInjector implements Application.ActivityLifecycleCallbacks {

	/**
	 * Set by the first onActivityCreated and never changed afterwards, so later instances of the
	 * same class also count as startup.
	 */
	private Class<?> startupClass = null;

	private void enter(Activity activity) {
		MobileDispatcher.enterActivityLifeCycleMethod(activity);
	}

	/**
	 * API 29以下没有onActivityPre*回调，进入与结束在同一回调中记录
	 */
	private void exit(Activity activity, String method) {
		// Before API 29 the platform delivers no onActivityPre* callbacks, so the enter call is
		// made here, just before the insert call.
		if (Build.VERSION.SDK_INT < 29) {
			enter(activity);
		}
		MobileDispatcher.insertActivityLifeCycleMethod(activity, activity.getClass() == startupClass, method);
	}

	@Override
	public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
		enter(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (startupClass == null) {
			startupClass = activity.getClass();
		}
		exit(activity, "onCreate");
	}

	@Override
	public void onActivityPreStarted(Activity activity) {
		enter(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		exit(activity, "onStart");
	}

	@Override
	public void onActivityPreResumed(Activity activity) {
		enter(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		exit(activity, "onResume");
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityPreStopped(Activity activity) {
		enter(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		exit(activity, "onStop");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
