// Stand-in for the UnionPay SDK (payment answers unpaid: no UnionPay service is reached. startPay opens the
// stand-in's pay screen, com.unionpay.uppay.PayActivity, which hands the caller's onActivityResult a
// "pay_result" of "fail" at once, so nothing is ever paid).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.unionpay.uppay.PayActivity"), 10);
        return PLUGIN_VALID;
    }
}
