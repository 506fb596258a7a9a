/*
 * Detects Xiaomi devices whose MIUI version code is at least 4, and switches a window's status-bar
 * icons to dark or back by reflecting on MIUI-specific window flags.
 */
package cn.beldevan.nilai.utils;

import android.os.Build;
import android.text.TextUtils;
import android.view.Window;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiuiStatusBarUtil {

    /** 小米rom版本名称的key */
    private static final String MIUI_VERSION_NAME_KEY = "ro.miui.ui.version.name";
    /** 小米rom版本号的key */
    private static final String MIUI_VERSION_CODE_KEY = "ro.miui.ui.version.code";
    /** 小米rom存储空间的key */
    private static final String MIUI_STORAGE_KEY = "ro.miui.internal.storage";

    /** 是否是小米设备 */
    private static boolean isXiaomi() {

        return TextUtils.equals("Xiaomi", Build.MANUFACTURER);
    }

    /** MIUI版本号是否不小于4 */
    public static  boolean isMiuiV6OrLater() {
        boolean isLatarMiuiV6 = false;
        if (isXiaomi()) {
            try {
                // Reads the version code property as a string and compares it as a number; if
                // reading the properties throws IOException, the result stays false.
                isLatarMiuiV6 = Integer.valueOf(BuildProperties.getInstance().getProperty(MIUI_VERSION_CODE_KEY)) >= 4;
            } catch (IOException ignored) {

            }
        }
        return isLatarMiuiV6;
    }


    /**
     * 设置小米MIUI状态栏字体图标为深色
     *
     * @param window   要设置的窗口
     * @param darkMode 是否使用深色
     * @return boolean 成功执行返回true
     *
     */
    public static boolean setStatusBarDarkMode(Window window, boolean darkMode) {
        // 小米MIUI
        try {
            Class<?> clazz = window.getClass();
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The flag is a static field, so reflection ignores the object passed to getInt.
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (darkMode) {
                // The first argument is the flag to set the dark bit, or 0 to clear it; the second
                // is always the flag itself, so only that bit changes.
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
        } catch (Exception e) {
            // Any reflection failure, such as the MIUI class or method being absent on other ROMs,
            // yields false instead of throwing.
            return false;
        }
        return true;

    }

}
