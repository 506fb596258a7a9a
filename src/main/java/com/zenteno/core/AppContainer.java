/*
 * Holds process-wide static state: the application context, a main-looper Handler, a pool of six
 * background threads, and two activity lists kept current by lifecycle callbacks. init must run
 * before postToMain, postToMainDelayed or runInBackground, because those fields stay null until
 * then. Each started activity is pushed to index 0 of activityStack and removed on stop, so
 * getTopActivity gives the most recently started activity still running. activityNames keeps
 * "className->hashCode" strings from create until destroy, for hasActivityWithPrefix and
 * getActivityNames.
 */
package com.zenteno.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenteno.core.config.AppSettings;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.log.Logger;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局容器
 * 提供：上下文、主线程handler、背景线程池
 */
public class AppContainer {

    /**
     * Public and null until init runs; ShareHelper reads it to build images and show toasts.
     */
    public static Context appContext;
    private static Handler mainHandler;
    private static ExecutorService threadPool;

    /**
     * Vector methods are synchronized one call at a time; index 0 is the most recently started
     * activity.
     */
    private static Vector<Activity> activityStack = new Vector<>();
    /**
     * Newest created activity first, stored as "className->hashCode" strings, for example
     * "com.app.MainActivity->1234".
     */
    private static Vector<String> activityNames = new Vector<>();

    /**
     * 初始化
     * @param application 要初始化的全局application
     */
    public static void init(Application application) {
        // appContext is assigned before the callbacks are registered and before Logger.init, which
        // receives it. The handler and pool exist once init returns.
        Logger.info("AppContainer", "初始化全局容器");
        // 初始化上下文
        appContext = application.getApplicationContext();
        // 注册生命周期回调
        registerLifecycleCallbacks(application);
        // 初始化主线程handler
        mainHandler = new Handler(Looper.getMainLooper());
        // 初始化背景线程池
        threadPool = Executors.newFixedThreadPool(6);
        AppSettings.setEnabled(true);
        // 初始化日志
        Logger.init(appContext);
        // 系统信息初始化
        SystemInfo.init();
    }

    // 投递runnable到主线程
    public static void postToMain(Runnable runnable) {
        // Queues the runnable on the main looper and returns at once; a call before init throws
        // NullPointerException because mainHandler is still null.
        mainHandler.post(runnable);
    }

    // 投递runnable到主线程，延迟执行
    public static void postToMainDelayed(Runnable runnable, long delayMillis) {
        // The delay is in milliseconds from now. The same precondition on init applies.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    // 开启后台线程来执行runnable
    public static void runInBackground(Runnable runnable) {
        // Runs on one of the six pool threads; when all six are busy, the task waits in the pool's
        // queue.
        threadPool.execute(runnable);
    }

    /**
     * The name string is built the same way in create and destroy, so remove(Object) in destroy
     * matches the string added at create by equals.
     */
    private static void registerLifecycleCallbacks(Application application) {
        // 设置应用生命周期监听器，监听Activity状态
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        String activityName = activity.getClass().getName() + "->" + activity.hashCode();
                        activityNames.add(0, activityName);
                        Logger.debug("AppContainer", "[" + activityName + "] create");
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // Pushing on start, not create, means an activity that was stopped and
                        // then restarted goes back to the front as the top activity.
                        activityStack.add(0, activity);
                        String activityName = activity.getClass().getName() + "->" + activity.hashCode();
                        Logger.debug("AppContainer", "[" + activityName + "] start");
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // Removes the first element equal to this activity, so a stopped activity
                        // no longer counts as the top.
                        activityStack.remove(activity);
                        String activityName = activity.getClass().getName() + "->" + activity.hashCode();
                        Logger.debug("AppContainer", "[" + activityName + "] stop");
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        String activityName = activity.getClass().getName() + "->" + activity.hashCode();
                        // Vector.remove(Object) drops the first equal string, which is the newest
                        // entry with that name because entries are inserted at index 0.
                        activityNames.remove(activityName);
                        Logger.debug("AppContainer", "[" + activityName + "] destroy");
                    }
                }
        );
    }

    /**
     * @return the top activity
     */
    public static Activity getTopActivity() {
        // Stays null when no activity is between start and stop, for example when every activity
        // is stopped.
        Activity a = null;
        if (activityStack.size() > 0) {
            Logger.info("AppContainer", "activity stack size is " + activityStack.size() +
                    ", the current visible activity -> " + activityStack.get(0).getClass().getName());
            a = activityStack.get(0);
        }

        return a;
    }

    /**
     * The prefix is matched against "className->hashCode", so a package or class-name prefix
     * works. An empty list gives false, and an empty prefix matches any entry.
     */
    public static boolean hasActivityWithPrefix(String prefix) {
        for (String name : activityNames) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getActivityNames() {
        // Returns the live Vector, not a copy, so a caller that changes it changes the tracking
        // data.
        return activityNames;
    }
}
