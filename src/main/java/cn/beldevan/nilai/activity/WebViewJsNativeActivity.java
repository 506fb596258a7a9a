package cn.beldevan.nilai.activity;

/**
 * 预订服务的网页：GuideServiceDetailActivity 以 webjs_url 打开，页面通过 imagelistner 调用原生方法（openAlipay 等）
 */
public class WebViewJsNativeActivity extends WebViewJsActivity {
}
