/*
 * Starts a manual update check from the top activity, allowing it over any network, not only
 * Wi-Fi.
 */
package com.zenteno.update;

import com.umeng.update.UmengUpdateAgent;
import com.zenteno.core.AppContainer;

/**
 * 手动检查更新（任何网络下都检查）
 */
public class UpdateChecker {

    public static void check() {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(AppContainer.getTopActivity());
    }
}
