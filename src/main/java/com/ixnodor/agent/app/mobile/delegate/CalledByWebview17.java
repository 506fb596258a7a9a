/*
 * Re-declares the four bridge methods with @JavascriptInterface, which WebView requires on API 17
 * and later before page script may call them; each method only delegates to the parent.
 */
package com.ixnodor.agent.app.mobile.delegate;

import android.webkit.JavascriptInterface;

public class CalledByWebview17 extends CalledByWebview {

    public CalledByWebview17() {
        super();
    }

    public CalledByWebview17(String cName) {
        super(cName);
    }

    @JavascriptInterface
    public void send(String param) {
        super.send(param);
    }

    @JavascriptInterface
    public void ajaxsend(String param) {
        super.ajaxsend(param);
    }

    @JavascriptInterface
    public void ressend(String param) {
        super.ressend(param);
    }

    @JavascriptInterface
    public void errsend(String param) {
        super.errsend(param);
    }

}
