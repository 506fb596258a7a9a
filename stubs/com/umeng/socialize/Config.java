// Stand-in for the Umeng share SDK (plain: no platform is reached, every share reports "not shared"): settings.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static String REDIRECT_URL;
    public static Dialog dialog;
}
