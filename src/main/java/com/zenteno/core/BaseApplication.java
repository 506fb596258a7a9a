/*
 * Splits application startup by process. In the main process it initializes AppContainer first,
 * then analytics, then the subclass hook initMainProcess on the main thread. Fresco setup and
 * initDelayed go to the background pool. Any other process runs only initSubProcess. onCreate is
 * final, so subclasses customize startup only through the three abstract hooks.
 */
package com.zenteno.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.umeng.analytics.MobclickAgent;
import com.zenteno.core.log.Logger;

import java.util.List;

public abstract class BaseApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        // Every other step depends on this check, and AppContainer is initialized only in the main
        // process.
        if (isMainProcess(this)) {
            // 全局容器最先初始化，其他初始化放在背景子线程
            AppContainer.init(this);

            Logger.info("Process", "[主进程初始化]");
            initAnalytics(); // 初始化统计
            initMainProcess(); // 初始化主进程

            // runInBackground needs the pool that AppContainer.init just created, and onCreate
            // returns without waiting for this task.
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    initImageLoader(); // 初始化图片加载和缓存 (子线程)
                    // Runs after Fresco.initialize on the same thread, so initDelayed can rely on
                    // Fresco being set up.
                    initDelayed(); // 初始化一些延迟的工作（子线程）
                }
            });

        } else {
            Logger.debug("Process", "<子进程初始化>");
            initSubProcess(); // 初始化子进程
        }
    }

    private void initImageLoader() {
        // Downsampling is enabled so the pipeline can decode images at a reduced size.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true).build();
        Fresco.initialize(getApplicationContext(), config);
    }

    private void initAnalytics() {
        // 友盟统计初始化
        MobclickAgent.setScenarioType(getApplicationContext(),
                MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(false);
    }

    // 主进程初始化自定义
    protected abstract void initMainProcess();
    // 延迟初始化自定义（子线程）
    protected abstract void initDelayed();
    // 子进程初始化自定义
    protected abstract void initSubProcess();

    // 判断当前是否为主进程
    public static boolean isMainProcess(Context context) {
        // Our process counts as main only if an entry has our pid and its name equals the package
        // name exactly. If no running entry matches, it returns false.
        boolean isMainProcess = false;
        int pid = android.os.Process.myPid();
        String packageName = context.getPackageName();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mRunningAppProcesses = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : mRunningAppProcesses) {
            Logger.debug("Process", String.format("process name=%s pid=%d myPid=%d packageName=%s",
                    processInfo.processName, processInfo.pid, pid, packageName));
            // For example, with package "com.app" a process named "com.app:push" fails the equals
            // test and is treated as a sub-process.
            if (processInfo.pid == pid && processInfo.processName.equals(packageName)) {
                isMainProcess = true;
                break;
            }
        }

        return isMainProcess;
    }
}
