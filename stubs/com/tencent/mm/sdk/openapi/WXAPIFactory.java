// Stand-in for the WeChat SDK (plain: WeChat is never installed here, so nothing is paid or shared. A payment
// request is answered unpaid, as WeChat answers one it could not pay: the app's pay callback screen
// (<package>.wxapi.WXPayEntryActivity) is started with a failed result. Nothing else ever comes back).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** The extra of the pay callback's intent that carries the result code. */
    static final String PAY_RESULT = "stand_in_pay_result";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(PAY_RESULT, -1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(PAY_RESULT)) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                };
                resp.errCode = intent.getIntExtra(PAY_RESULT, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
