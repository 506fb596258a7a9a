// Stand-in for the WeChat SDK: receives what WeChat sends back to the app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
