/*
 * Holds one process-wide boolean flag, written through a static setter.
 */
package com.zenteno.core.config;

/**
 * 全局开关：AppContainer初始化后打开
 */
public class AppSettings {

    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        AppSettings.enabled = enabled;
    }
}
