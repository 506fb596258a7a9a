/*
 * Shows, in a JavaScript-enabled WebView, the page whose URL arrives as the "webjs_url" intent
 * extra, and turns clicks inside that page into native screens. After each page finishes loading,
 * MyWebViewClient injects a script that binds onclick handlers for elements with the classes
 * conn_guide, conn_alipay and conn_service. Those handlers call methods on the JavascriptInterface
 * object registered as "imagelistner", and the script also passes along the data-title of the
 * get_data element. Bridge methods run on a WebView background thread, so the title travels
 * through the handler to reach the header; the forOnce flag, reset at every page start, limits
 * this to one update per page. Back navigation walks the WebView history before finishing.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.GuideDetail;
import cn.beldevan.nilai.utils.CommonUtils;

import com.umeng.analytics.MobclickAgent;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class WebViewJsActivity extends Activity implements View.OnClickListener {

	static final String TAG = "WebViewJsActivity";

	private ImageView iv_sub_menu;

	private TextView title;

	private TextView tv_sub_next;

	private WebView contentWebView = null;

	private String webjs_url;

	// Shared field: the bridge methods overwrite it with each outgoing intent, so after a click it
	// no longer holds the launching intent.
	Intent intent;

	private LinearLayout pbLoading;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_webjs);
		iv_sub_menu = (ImageView) findViewById(R.id.iv_sub_menu);
		title = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		contentWebView = (WebView) findViewById(R.id.webjs);
		pbLoading = (LinearLayout) findViewById(R.id.progressBar);
		iv_sub_menu.setOnClickListener(this);
		tv_sub_next.setVisibility(View.GONE);
		iv_sub_menu.setVisibility(View.VISIBLE);
		// The header stays blank until the loaded page supplies a data-title through getWebTitle.
		title.setText("");

		contentWebView.getSettings().setJavaScriptEnabled(true);
		intent = getIntent();
		// This may be null when the extra is absent; back() then finishes without consulting the
		// history.
		webjs_url = intent.getStringExtra("webjs_url");
		Log.i(TAG, "webjs_url||" + webjs_url);

		contentWebView.loadUrl(webjs_url);

		// The name "imagelistner" must match window.imagelistner in the script that
		// addImageClickListner injects, or every click handler fails in JavaScript.
		contentWebView.addJavascriptInterface(new JavascriptInterface(this),
				"imagelistner");
		contentWebView.setWebViewClient(new MyWebViewClient());

	}

	// Runs the script as a javascript: URL against the current page, so it only works once the DOM
	// exists, which is why onPageFinished calls it. Elements missing from the page leave their
	// loops empty, and getAttribute yields null for absent attributes, which reaches Java as null.
	@android.webkit.JavascriptInterface
	private void addImageClickListner() {
		// 为页面中的导游、订购、服务元素绑定点击回调，并读取页面标题
		contentWebView
				.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByClassName(\"conn_guide\"); "
						+ "for(var i=0;i<objs.length;i++)  "
						+ "{"
						+ "    objs[i].onclick=function()  "
						+ "    {  "
						+ "        window.imagelistner.openGuideDetail(this.getAttribute(\"data-guideId\"));  "
						+ "    }  " + "}" + "var obj = document.getElementById("
						+ "\"get_data\");" + " if(obj){"
						+ "        window.imagelistner.getWebTitle(obj.getAttribute(\"data-title\"));"
						+ "  }"

						+ "var objs = document.getElementsByClassName(\"conn_alipay\"); "
						+ "for(var i=0;i<objs.length;i++)  "
						+ "{"
						+ "    objs[i].onclick=function()  "
						+ "    {  "
						+ "        window.imagelistner.openAlipay(this.getAttribute(\"data-orderNo\"),this.getAttribute(\"data-subject\"),this.getAttribute(\"data-body\"),this.getAttribute(\"data-price\"),this.getAttribute(\"data-notifyUrl\"));  "
						+ "    }  " + "}" + "var objs = document.getElementsByClassName(\"conn_service\"); "
						+ "for(var i=0;i<objs.length;i++)  "
						+ "{"
						+ "    objs[i].onclick=function()  "
						+ "    {  "
						+ "        window.imagelistner.openGuideServiceDetail(this.getAttribute(\"data-area\"),this.getAttribute(\"data-url\"),this.getAttribute(\"data-guideId\"),this.getAttribute(\"data-name\"),this.getAttribute(\"data-logo\"));  "
						+ "    }  " + "}" + "} )()");
	}

	// 注入js函数监听
	public class JavascriptInterface {

		/**
		 * The context is the activity passed in at construction, which is why the cast to Activity
		 * for the transition animation holds.
		 */
		@android.webkit.JavascriptInterface
		public void openGuideDetail(String guideId) { // 点击导游回调方法
			intent = new Intent(context, GuideDetailActivity.class);
			intent.putExtra("guideId", guideId);
			startActivity(intent);
			CommonUtils.runActivityAnim((Activity) context, false);
			Log.i(TAG, "guideId|" + guideId);
		}

		// 点击网页中的服务项回调方法
		@android.webkit.JavascriptInterface
		public void openGuideServiceDetail(String area, String url, String guideId, String name, String logo) {			 
			Log.i(TAG, "area|"+area+"|url|" + url);
			// Only area and url are required; guideId, name and logo may be null and are forwarded
			// unchanged, both inside the serialized GuideDetail and, for guideId, as a separate
			// extra.
			if(area != null && url != null){
				GuideDetail guideDetail = new GuideDetail();
				guideDetail.setGuideId(guideId);
				guideDetail.setName(name);
				guideDetail.setLogo(logo);
				intent = new Intent(context, GuideServiceDetailActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("content",area);		
				Bundle bundle= new Bundle();
				bundle.putSerializable("guideDetail", guideDetail);
		        intent.putExtras(bundle);
		        intent.putExtra("guideId", guideId);
				startActivity(intent);
				Log.i(TAG, "area|"+area+"|url|" + url);
			}
		}

		// 点击网页中我要订购按钮回调方法
		@android.webkit.JavascriptInterface
		public void openAlipay(String orderNo, String subject, String body,
				String price, String notifyUrl) { 
			Log.i(TAG, "orderNo|" + orderNo + "|subject|" + subject + "|body|"
					+ body + "|price|" + price + "|notifyUrl|" + notifyUrl);
		}

		// 获取网页标题，每次页面加载只更新一次
		@android.webkit.JavascriptInterface
		public void getWebTitle(String webTitle) { 
			Log.i(TAG, "getWebTitle|webTitle|" + webTitle);
			Log.i(TAG, "getWebTitle|forOnce|" + forOnce);
			// Only the first call after onPageStarted posts a title. For example, if
			// onPageFinished fires twice for one page, the second injection's title is ignored.
			if(forOnce){
				forOnce = false;
				Message msg = new Message();
				// Code 100 must match the case in handler, which is the only code it acts on.
				msg.what = 100;
				msg.obj = webTitle;
				handler.sendMessage(msg);
			}
		}

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}
	}

	// Written from two threads: onPageStarted sets it to true on the UI thread, and getWebTitle
	// clears it on the bridge thread.
	boolean forOnce = true;

	// Created during field initialisation on the main thread, so handleMessage runs there and may
	// touch the title TextView.
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String webTitle = (String) msg.obj;
				Log.i(TAG, "handler|100|" + webTitle);
				title.setText(webTitle);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sub_menu:
				back();
			break;
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		back();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down so that history navigation replaces the default finish;
		// Menu is swallowed so that nothing else handles it.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// Finishes or steps back based on the history position. For example, at index 2 it goes back;
	// at index 1 it goes back only if entry 0 has a title, and otherwise finishes; at index 0 it
	// finishes.
	private void back() {
		if (this.webjs_url == null) {
			finish();
			CommonUtils.runActivityAnim(this,true);
		} else {
			WebBackForwardList wb = contentWebView.copyBackForwardList();
			if (wb != null) {
				int index = wb.getCurrentIndex();
				if (index == 0) {
					finish();
				} else if (index == 1) {
					if (wb.getItemAtIndex(0).getTitle() == null) {
						finish();
					} else {
						contentWebView.goBack();
					}
				} else {
					contentWebView.goBack();
				}
			} else {
				finish();
			}
		}
		CommonUtils.runActivityAnim(this,true);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defers to the default, which returns false, so the WebView itself loads followed
			// links, keeping them inside this screen.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			pbLoading.setVisibility(View.GONE);
			super.onPageFinished(view, url);
			// Re-binds the handlers on every finished load, because each new page replaces the DOM
			// that the previous injection bound to.
			addImageClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
			pbLoading.setVisibility(View.VISIBLE);
			// Re-arms the title update so that the next page's data-title replaces the header.
			forOnce = true;
		}
		
		
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
