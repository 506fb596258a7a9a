/*
 * Collects device, display, package and network facts into public static fields, and offers static
 * helpers for resources, clipboard, network state and dp conversion, all through the application
 * context in AppContainer. init must run before fields such as displayMetrics, screenWidth or
 * versionName are read. dp2px dereferences displayMetrics, so calling it before init throws a
 * NullPointerException. The status bar and navigation bar heights are looked up lazily and cached,
 * with zero meaning not yet known.
 */
package com.zenteno.core.display;

import android.content.ClipData;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.BoolRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenteno.core.AppContainer;
import com.zenteno.core.ResourceIds;
import com.zenteno.core.log.Logger;

/**
 * 该类使用可以通过静态成员的方式获取常用的操作系统信息
 */
public class SystemInfo {

    private static final String TAG = SystemInfo.class.getSimpleName();

    /**
     * Filled by init from the default display and null until then.
     */
    public static DisplayMetrics displayMetrics;

    public static String versionName;

    public static int versionCode;

    /**
     * 设备最大长度
     */
    public static int screenWidth;

    /**
     * 设备最大高度
     */
    public static int screenHeight;

    /**
     * 状态栏高度
     */
    public static int statusBarHeight;

    /**
     * 虚拟按键高度
     */
    public static int navigationBarHeight;

    /**
     * 设备型号
     */
    public static String model = android.os.Build.MODEL;

    /**
     * 操作系统版本
     */
    public static String osVersion = android.os.Build.VERSION.RELEASE;

    /**
     * 手机标识
     */
    public static String deviceId;

    /**
     * 手机待机号
     */
    public static String subscriberId;

    /**
     * 当前的渠道
     *
     * @see SystemInfo#appMeta
     */
    public static String channel;

    /**
     * 安卓应用的元数据
     */
    public static String appMeta;

    /**
     * 是否是测试模式
     */
    public static boolean debug = true;

    public static void init() {
        // Overwrites the initial true with the application's own boolean resource, so debug only
        // reflects the build after init.
        debug = AppContainer.appContext.getResources().getBoolean(ResourceIds.bool.application_is_debug);

        // 获取屏幕信息
        WindowManager windowManager = (WindowManager) AppContainer.appContext
                .getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // 获取应用的相关信息
        PackageManager packageManager = AppContainer.appContext
                .getPackageManager();
        // Any exception here, such as a null metaData bundle when the manifest declares no
        // meta-data, is logged. It skips the remaining assignments in this block, while init goes
        // on to the telephony and screen steps.
        try {
            PackageInfo info = packageManager.getPackageInfo(
                    AppContainer.appContext.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    AppContainer.appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Both entries fall back to an empty string when the key is missing from the bundle.
            appMeta = appInfo.metaData.getString("APP", "");
            channel = appInfo.metaData.getString("UMENG_CHANNEL", "");
        } catch (Exception e) {
            Logger.error(TAG, "获取应用程序版本或者渠道失败，原因：" + e.getMessage());
        }
        // 手机识别信息
        TelephonyManager tm = (TelephonyManager) AppContainer.appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Either call can return null, for example without a SIM, which is why the prefix checks
        // below test for null first.
        deviceId = tm.getDeviceId();
        subscriberId = tm.getSubscriberId();

        // 手机号与运营商对应表
        if (subscriberId != null) {
            if (subscriberId.startsWith("46000")) {
                // 0 移动
            } else if (subscriberId.startsWith("46002")) {
                // 1 移动
            } else if (subscriberId.startsWith("46001")) {
                // 2 联通
            } else if (subscriberId.startsWith("46003")) {
                // 3 电信
            }
        }
        // Copied from displayMetrics, so these are raw pixels, not dp.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // These calls are made for their caching side effect, and the returned heights are ignored
        // here.
        getStatusBarHeight();
        getNavigationBarHeight();
    }

    /**
     * Reads one application meta-data string on every call, with no caching. A missing key or any
     * failure yields an empty string.
     */
    public static String getMetaData(String key) {
        String value = "";
        try {
            PackageManager packageManager = AppContainer.appContext
                    .getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    AppContainer.appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key, "");
        } catch (Exception e) {
            Logger.error(TAG, "获取应用程序metadata失败，原因：" + e.getMessage());
        }
        return value;
    }

    /**
     * Returns true when an active network exists and is connected or still connecting. No active
     * network gives false.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppContainer.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
        return netWorkInfo != null && netWorkInfo.isConnectedOrConnecting();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public static int getStatusBarHeight() {
        // Zero also serves as the not-yet-computed marker. If the platform dimension is missing or
        // resolves to 0, the lookup is repeated on every call.
        if (statusBarHeight == 0) {
            Resources resources = AppContainer.appContext.getResources();
            try {
                // Looks up the framework's status_bar_height dimension by name. getIdentifier
                // returns 0 when it does not exist, which leaves the height at 0.
                int resourceId = resources.getIdentifier("status_bar_height",
                        "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = resources.getDimensionPixelSize(resourceId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public static int getNavigationBarHeight() {
        // Uses the same lazy pattern as getStatusBarHeight with the framework's
        // navigation_bar_height dimension. The result is that dimension's size whether or not the
        // device actually shows a navigation bar.
        if (navigationBarHeight == 0) {
            Resources resources = AppContainer.appContext.getResources();
            try {
                int resourceId = resources.getIdentifier("navigation_bar_height",
                        "dimen", "android");
                if (resourceId > 0) {
                    navigationBarHeight = resources.getDimensionPixelSize(resourceId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return navigationBarHeight;
    }

    /**
     * 将dp转px
     */
    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. With density 2.75, 10 dp
        // gives 27.5 + 0.5 = 28.0, so the result is 28 px instead of the truncated 27.
        return (int) (displayMetrics.density * dp + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    /**
     * 获取资源文件中的字符串
     */
    public static String getResString(@StringRes int resId) {
        return AppContainer.appContext.getResources().getString(resId);
    }

    /**
     * Fills the string resource's format placeholders with args through Resources.getString(int,
     * Object...).
     */
    public static String getFormattedString(@StringRes int resId, Object... args) {
        return AppContainer.appContext.getResources().getString(resId, args);
    }

    /**
     * 获取drawable
     */
    public static Drawable getDrawable(@DrawableRes int resId) {
        return AppContainer.appContext.getResources().getDrawable(resId);
    }

    /**
     * 获取颜色
     */
    public static int getColor(@ColorRes int resId) {
        return AppContainer.appContext.getResources().getColor(resId);
    }

    /**
     * 获取布尔资源静态变量
     */
    public static boolean getBoolean(@BoolRes int resId) {
        return AppContainer.appContext.getResources().getBoolean(resId);
    }

    /**
     * Returns WIFI, 2G, 3G, 4G or UNKNOWN. UNKNOWN covers no network or a disconnected one,
     * connection types other than Wi-Fi and mobile, and any mobile subtype missing from the lists
     * below. For example, NETWORK_TYPE_LTE gives 4G, while an unlisted subtype stays UNKNOWN.
     */
    public static String getNetworkType() {
        String netType = "UNKNOWN";
        ConnectivityManager cm = (ConnectivityManager) AppContainer.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
            switch (activeNetInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    netType = "WIFI";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    switch (activeNetInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            netType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = "2G";
                            break;
                    }
                    break;
            }
        }
        return netType;
    }

    /**
     * The argument becomes the clip's text. The clip's label is the fixed string text, which
     * pasteFromClipboard checks for.
     */
    public static void copyToClipboard(String label) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppContainer.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", label);
        clipboard.setPrimaryClip(clip);
    }

    public static void pasteFromClipboard(TextView view) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppContainer.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Pastes only clips labelled text, such as those written by copyToClipboard, and uses only
        // the first item. Otherwise the view is left unchanged.
        if (clipboard.hasPrimaryClip()
                && "text".equals(clipboard.getPrimaryClipDescription().getLabel())
                && clipboard.getPrimaryClip().getItemCount() > 0) {
            view.setText(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    /**
     * Treats the device as having on-screen navigation keys when it reports neither a permanent
     * menu key nor a hardware back key.
     */
    public static boolean hasSoftNavigationKeys() {
        boolean hasMenuKey = ViewConfiguration.get(AppContainer.appContext).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }
}
