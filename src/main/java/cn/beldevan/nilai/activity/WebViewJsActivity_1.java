/*
 * Runs the same page flow as a standalone Activity. onCreate sets the layout, finds the WebView,
 * reads "webjs_url", enables JavaScript and loads the page. It then registers the bridge as
 * imagelistner, together with a client that injects click handlers after each page load. Clicks on
 * guide elements open GuideDetailActivity, and clicks on service elements open
 * GuideServiceDetailActivity for a result. onStart and onStop report the activity's visibility to
 * NBSApplicationStateMonitor.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.utils.CommonUtils;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
@NBSInstrumented
public class WebViewJsActivity_1 extends Activity {
	static final String TAG = "WebViewJsActivity";
	// Shared by onCreate and the bridge methods; each click replaces it with the intent that click
	// starts.
	Intent intent;
	private WebView contentWebView = null;
	private String webjs_url;
    @SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById, which looks up the WebView in this layout.
        setContentView(R.layout.activity_webjs);	
        
        contentWebView = (WebView) findViewById(R.id.webjs);
        
        intent = getIntent();
        webjs_url = intent.getStringExtra("webjs_url");
        
        contentWebView.getSettings().setJavaScriptEnabled(true);
        
        contentWebView.loadUrl(webjs_url);
		// The name must match the window.imagelistner object that the injected script calls.
		contentWebView.addJavascriptInterface(new JavascriptInterface(WebViewJsActivity_1.this), "imagelistner");
		contentWebView.setWebViewClient(new MyWebViewClient());
    }
	/**
	 * 重写WebViewClient类，监听网页跳转
	 * 
	 *
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The default return lets the WebView load links itself, so each new page still
			// reaches onPageFinished and gets the script.
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Re-applied before and after each page so the script injected on finish can run.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// html加载完成之后，添加点击监听的js函数
			addImageClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * 与js交互时用到的方法，在js里直接调用的
	 * 
	 *
	 */
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openGuideDetail(String guideId) {
			//攻略详情
			intent = new Intent(context, GuideDetailActivity.class);
			intent.putExtra("guideId", guideId);
			WebViewJsActivity_1.this.startActivity(intent);
			// context is this activity, passed in onCreate, so the cast to Activity holds.
			CommonUtils.runActivityAnim((Activity) context, false);
			Log.i(TAG, "guideId|" + guideId);
		}
		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void openGuideServiceDetail(String area_url) { 
			Log.i(TAG, "area_url|" + area_url);
			// split takes a regular expression, hence the escaped pipe. For "A|u" area is "A" and
			// url is "u"; if data-area itself holds a pipe, as in "a|b|u", url becomes "b"; "A|"
			// yields one part and nothing starts.
			String[] areaurl = area_url.split("\\|");
			if(areaurl!=null&&areaurl.length>=2){
				String area = areaurl[0];
				String url = areaurl[1];
				
				//攻略服务详情
				intent = new Intent(context, GuideServiceDetailActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("content", area);
				// Request code 10 marks this launch for any returned result.
				WebViewJsActivity_1.this.startActivityForResult(intent, 10);
				
				Log.i(TAG, "area|" + area + "|url|" + url);
			}
		}
	}

	/**
	 * 注入js函数监听
	 */
	@android.webkit.JavascriptInterface
	private void addImageClickListner() {
		// 遍历guide和service类的元素并添加onclick函数，点击时调用本地接口
		contentWebView
				.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByClassName(\"guide\"); "
						+ "for(var i=0;i<objs.length;i++)  " + "{"
						+ "    objs[i].onclick=function()" + "      {"
						+ "          window.imagelistner.openGuideDetail(this.getAttribute(\"data-guideId\"));"
						+ "      }  " + "}"
						+ "var objs = document.getElementsByClassName(\"service\"); "
						+ "for(var i=0;i<objs.length;i++)  "
						+ "{"
						+ "    objs[i].onclick=function()"
						+ "      {"
						+ "          window.imagelistner.openGuideServiceDetail(this.getAttribute(\"data-area\")+\"|\"+this.getAttribute(\"data-url\"));"
						+ "      }  " + "}" + "})()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStopped in onStop so the monitor sees when this screen becomes
		// visible and hidden.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
