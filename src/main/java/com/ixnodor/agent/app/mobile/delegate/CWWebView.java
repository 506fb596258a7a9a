package com.ixnodor.agent.app.mobile.delegate;

import android.content.Context;
import android.webkit.WebView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * WebView that carries the agent's JS bridge, so the page script injected by CWWebViewClient can
 * post clicks, ajax, errors and resource timing to CalledByWebview.
 */
public class CWWebView extends WebView {

    public static final String JS_INTERFACE_NAME = "ixnodor";

    public CWWebView(Context context) {
        super(context);
        // Without a server config the WebView switch keeps its default, which is on.
        if (MobileDispatcher.mServerConfig == null || MobileDispatcher.mServerConfig.isOpenWebview) {
            addJavascriptInterface(new CalledByWebview17(context.getClass().getName()), JS_INTERFACE_NAME);
        }
    }
}
