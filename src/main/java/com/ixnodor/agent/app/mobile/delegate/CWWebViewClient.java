package com.ixnodor.agent.app.mobile.delegate;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;

/**
 * WebViewClient that injects the monitor script (injectJs of ixnodor-mobile.xml, then
 * Event4Android.js from the class path) into each finished page.
 */
public class CWWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (ConfManager.injectJs != null) {
            view.loadUrl("javascript:" + ConfManager.injectJs);
        }
        if (ConfManager.jsbuffer != null) {
            CLog.i("[IXNODOR]", "WebView inject js : " + url);
            view.loadUrl("javascript:" + new String(ConfManager.jsbuffer.toByteArray()));
        }
    }
}
