// Stand-in for the UnionPay SDK (payment answers unpaid: the pay plugin is never installed here, so startPay
// reports it missing and nothing is paid).
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {
    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
