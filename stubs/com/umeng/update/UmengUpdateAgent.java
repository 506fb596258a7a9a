// Stand-in for the Umeng update SDK (plain: no update server, so no newer version is ever offered).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private static boolean updateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
    }
}
