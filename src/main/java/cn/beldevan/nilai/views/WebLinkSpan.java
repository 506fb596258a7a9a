/*
 * Link span that, when clicked, starts an activity by a custom action string and passes the span's
 * URL in the webUrl extra.
 */
package cn.beldevan.nilai.views;

import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.zenteno.core.AppContainer;

/**
 * 纯文本点击调用浏览器组件
 */
public class WebLinkSpan extends URLSpan {

    public WebLinkSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        Intent webIntent = new Intent("com.zenteno.browse.WebViewActivity");
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webIntent.putExtra("webUrl", getURL());
        AppContainer.appContext.startActivity(webIntent);
    }
}
