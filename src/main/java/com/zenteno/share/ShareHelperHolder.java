/*
 * Holds one lazily created ShareHelper: initHelper creates it once, and getHelper returns null
 * before that.
 */
package com.zenteno.share;

import android.content.Context;

public class ShareHelperHolder {

    private static ShareHelper helper;

    public static void initHelper(Context context) {
        if (helper == null) {
            helper = new ShareHelper(context);
        }
    }
    public static ShareHelper getHelper() {
        return helper;
    }

}
