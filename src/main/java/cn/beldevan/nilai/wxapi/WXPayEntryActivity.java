package cn.beldevan.nilai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.beldevan.nilai.presenter.FillOrderPresenter;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's pay callback: WeChat starts it with the result of the payment FillOrderPresenter.payByWeChat
 * asked for, which goes back to the waiting presenter as an ACTION_WX_PAY local broadcast.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent result = new Intent(FillOrderPresenter.ACTION_WX_PAY);
        result.putExtra("isPaySucceed", resp.errCode == BaseResp.ErrCode.ERR_OK);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
