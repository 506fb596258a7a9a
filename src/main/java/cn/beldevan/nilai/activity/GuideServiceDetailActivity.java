/*
 * Shows a guide's service page in a WebView and offers a bottom bar for chatting with or booking
 * that guide. onCreate reads the page url, title, guide and guide id from the launching Intent,
 * loads the page and registers a JavaScript bridge. When each page finishes, MyWebViewClient marks
 * the page as loaded, posts a handler message that asks the server whether this tourist is
 * contacting the guide for the first time, and injects script that wires page links to the bridge
 * and reports the booking url. The server's answer comes back through handle and is stored in
 * preferences; the connect button later reads it to choose between the guide's detail screen and
 * chat. Logged-out taps go to login under request codes 103 and 104, and onActivityResult resumes
 * booking or chat from there.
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
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.callback.DataCallback;
import cn.beldevan.nilai.fragment.LoginActivity;
import cn.beldevan.nilai.model.GuideDetail;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.net.NetWorkTask;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.KeepAliveSignatureFactory;
import cn.beldevan.nilai.utils.PreferencesUtil;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.Session;
import com.avos.avoscloud.SessionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 服务详情/介绍/谁的服务
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class GuideServiceDetailActivity extends Activity implements
		View.OnClickListener, DataCallback {
	final static String TAG = "GuideServiceDetailActivity";
	protected Context context;
	protected MyApplication myApplication;
	// 后台请求任务
	private NetWorkTask task;
	// Hosts the service page and the bridge object; back() walks its history before closing the
	// screen.
	private WebView webview_guideservicedetail = null;
	// 网址与内容
	public String webUrl = null;
	// The "content" extra, shown as the header title and passed on as "city" to the tourist detail
	// screen.
	public String webContent = null;
	// 申请服务url
	public String applyServiceUrl = "";

	// Holds the launching Intent after onCreate, then is overwritten by every outgoing Intent,
	// including from bridge methods.
	Intent intent;
	// 页面是否加载完成
	public boolean isLoaded = false;

	private FrameLayout back;

	// 标题头
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	// 聊天，预定按钮
	LinearLayout ll_guideservicedetail_buttombar;
	TextView tv_guideservicedetail_buttombar_connect;
	TextView tv_guideservicedetail_buttombar_book;
	// From the "guideDetail" extra; the connect flow reads its id, name and logo, so the extra is
	// required for that button.
	GuideDetail guideDetail;
	// Owner of the service: compared with the chat self id to hide the bar and block self-chat or
	// self-booking, used as the chat target, and sent in the first-contact query.
	String guideId;

	// UI
	private LinearLayout ll_guideservicedetail_progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		myApplication = MyApplication.getInstance();
		setContentView(R.layout.activity_guideservicedetail);
		webview_guideservicedetail = (WebView) findViewById(R.id.webview_guideservicedetail);
		ll_guideservicedetail_progressBar = (LinearLayout) findViewById(R.id.ll_guideservicedetail_progressBar);
		// head
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		// buttombar
		ll_guideservicedetail_buttombar = (LinearLayout) findViewById(R.id.ll_guideservicedetail_buttombar);
		tv_guideservicedetail_buttombar_connect = (TextView) findViewById(R.id.tv_guideservicedetail_buttombar_connect);
		tv_guideservicedetail_buttombar_book = (TextView) findViewById(R.id.tv_guideservicedetail_buttombar_book);

		// The header acts as the back control; the bar container's own clicks reach onClick but
		// match no case.
		rl_sub_menu.setOnClickListener(this);
		ll_guideservicedetail_buttombar.setOnClickListener(this);
		tv_guideservicedetail_buttombar_connect.setOnClickListener(this);
		tv_guideservicedetail_buttombar_book.setOnClickListener(this);

		// 获取
		intent = getIntent();
		guideDetail = (GuideDetail) intent
				.getSerializableExtra("guideDetail");
		webUrl = intent.getStringExtra("url");
		webContent = intent.getStringExtra("content");
		guideId = intent.getStringExtra("guideId");

		// Script must be enabled before the page runs; the client enables it again on every page
		// start and finish.
		webview_guideservicedetail.getSettings().setJavaScriptEnabled(true);
		
		webview_guideservicedetail.loadUrl(webUrl);

		// The name "imagelistner" must match the window.imagelistner calls in the injected script.
		webview_guideservicedetail.addJavascriptInterface(
				new JavascriptInterface(this), "imagelistner");

		webview_guideservicedetail.setWebViewClient(new MyWebViewClient());
		tv_sub_title1.setText(webContent);
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setText("");

		// button bar初始化
		if (Constants.isLogin) {
			if (Constants.avos_me_selfId.equals(guideId)) {
				ll_guideservicedetail_buttombar.setVisibility(View.GONE);
			} else {
				ll_guideservicedetail_buttombar.setVisibility(View.VISIBLE);
			}
		} else {
			ll_guideservicedetail_buttombar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 注入js函数监听
	 */
	@android.webkit.JavascriptInterface
	private void addImageClickListner() {
		// 给conn_guide、conn_service节点添加onclick函数，点击时调用本地java接口；
		// 并读取get_data节点上的申请服务url传给本地
		webview_guideservicedetail
				.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByClassName(\"conn_guide\"); "
						+ "for(var i=0;i<objs.length;i++)  " + "{"
						+ "    objs[i].onclick=function()  " + "    { "
						+ "         window.imagelistner.openGuideDetail(this.getAttribute(\"data-guideId\")); "
						+ "     }" + "  }"
						+

						"var obj = document.getElementById(\"get_data\"); " + "{"
						+ "        window.imagelistner.getWebTitleAndUrl(obj.getAttribute(\"data-applyServiceUrl\")); "
						+ "}"
						+

						"var objs = document.getElementsByClassName(\"conn_service\"); "
						+ "for(var i=0;i<objs.length;i++)  " + "{"
						+ "    objs[i].onclick=function()  " + "    { "
						+ "         window.imagelistner.openGuideServiceDetail(this.getAttribute(\"data-area\"),this.getAttribute(\"data-url\"),this.getAttribute(\"data-guideId\"),this.getAttribute(\"data-name\"),this.getAttribute(\"data-logo\")); "
						+ "     }" + "  }" + "})()");
	}

	/** 按钮监听时间 **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_sub_menu:
			finish();
			CommonUtils.runActivityAnim(this, true);
			break;
		case R.id.tv_guideservicedetail_buttombar_connect:
			MobclickAgent.onEvent(context, "GuideServiceDetail_message_1_4");
			Log.i(TAG, "onClick|tv_guideservicedetail_buttombar_connect");
			// Connect is refused until onPageFinished has set isLoaded, by which time the
			// first-contact query has been posted, though its answer may still be pending.
			if (isLoaded) {
				if (Constants.isLogin) {
					/** 根据是否第一次 ，进入导游详情or聊天 **/
					boolean isFirst = PreferencesUtil
							.isFirstByTourist(this, guideDetail.getGuideId(),
									Constants.userId);
					Log.i(TAG, "|tv_guideservicedetail_buttombar_connect|isLoaded|"
							+ isLoaded);
					// A first contact opens the tourist detail screen with the guide and city
					// title; otherwise chat opens directly.
					if (isFirst) {
						// 导游详情
						intent = new Intent(this,
								TouristDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("guideDetail", guideDetail);
						intent.putExtras(bundle);
						intent.putExtra("city", webContent);
						startActivity(intent);
						CommonUtils.runActivityAnim(this, false);
					} else {
						// 不能跟自己聊天
						/** 聊天 **/
						if (Constants.avos_me_selfId.equals(guideId)) {
							CommonUtils.showToast(context, "无法同自己聊天！");
							// break leaves the switch, so no session is opened.
							break;
						}
						// The installation is saved with a fixed "name" value in the background
						// before the chat session opens.
						AVInstallation currentInstallation = AVInstallation
								.getCurrentInstallation();
						currentInstallation.put("name", "name");
						currentInstallation.saveInBackground();

						String selfId = Constants.avos_me_selfId;
						String targetPeerId = guideId;
						// Left empty, so the session opens with no peers listed.
						List<String> peerIds = new LinkedList<String>();
						Session session = SessionManager
								.getInstance(selfId);
						// The signature factory is attached before open is called on the same
						// session.
						session.setSignatureFactory(new KeepAliveSignatureFactory(
								AVOSCloud.applicationId, selfId));
						session.open(selfId, peerIds);
						Log.i(TAG, "onClick|btn_message|selfId|" + selfId
								+ "|targetPeerId|" + targetPeerId);

						intent = new Intent(this, ChatListActivity.class);

						Peer peer = new Peer();
						// Guide id and own user id are joined with no separator, e.g. guideId "g7"
						// and userId "u3" give peer id "g7u3".
						peer.setPeerId(targetPeerId + Constants.userId);
						peer.setUserinfoId(Constants.userId);
						peer.setType(0);
						// Both timestamp fields get the current time in milliseconds as a decimal
						// string.
						peer.setNewestdate(System.currentTimeMillis() + "");
						peer.setNewestTimeMillis(System.currentTimeMillis()
								+ "");
						peer.setUserId(guideId);
						peer.setChatName(guideDetail.getName());
						peer.setAvatarURL(guideDetail.getLogo());
						peer.setUnread(1);
						peer.setUnreadSum(0);

						Bundle bundle = new Bundle();
						bundle.putSerializable("peer", peer);
						intent.putExtras(bundle);
						intent.putExtra("targetPeerId", targetPeerId);
						// Reads the logged-in user from the application, so this path depends on
						// loginUser being set whenever Constants.isLogin is true.
						intent.putExtra("name", myApplication.loginUser.getName());
						intent.putExtra("logo", myApplication.loginUser.getLogo());
						startActivity(intent);
					}
				} else {

					// 若不是登录的跳转登录页面
					intent = new Intent(this, LoginActivity.class);
					intent.putExtra("initIsFirst", true);
					intent.putExtra("guidId", guideDetail.getGuideId());
					// Request code 104 makes onActivityResult resume the chat flow after login;
					// the extras are named exactly as the login screen reads them.
					startActivityForResult(intent, 104);
					CommonUtils.runActivityAnim(this, false);
				}
			} else {
				CommonUtils.showToast(context, "加载中 稍后再试...");
			}
			break;
		case R.id.tv_guideservicedetail_buttombar_book:
			
			// Uses the same analytics event id as the connect button.
			MobclickAgent.onEvent(context, "GuideServiceDetail_message_1_4");
			
			Log.i(TAG, "onClick|tv_guideservicedetail_buttombar_book");
			if (Constants.isLogin) {
				if (Constants.avos_me_selfId.equals(guideId)) {
					CommonUtils.showToast(context, "无法预订自己服务！");
					break;
				}
				// Booking does not check isLoaded; openApplyPage instead waits until the page has
				// reported its apply url.
				openApplyPage();
				Log.i(TAG, "onClick|applyServiceUrl|" + applyServiceUrl);
			} else {
				// 若不是登录的跳转登录页面
				intent = new Intent(this, LoginActivity.class);
				// Request code 103 makes onActivityResult resume booking after login.
				startActivityForResult(intent, 103);
				CommonUtils.runActivityAnim(this, false);
			}
			break;

		default:
			break;
		}

	}

	/** Opens the apply page with the device id, once the page has given its url. */
	private void openApplyPage() {
		// applyServiceUrl is filled by getWebTitleAndUrl from the injected script after a page
		// finishes; until then it is empty and the user is asked to retry.
		if (TextUtils.isEmpty(applyServiceUrl)) {
			CommonUtils.showToast(context, "加载中 稍后再试...");
		} else {
			// The device id is appended directly to the page-given url with no separator.
			String url = applyServiceUrl + CommonUtils.getImei(context);
			intent = new Intent(context, WebViewJsNativeActivity.class);
			intent.putExtra("webjs_url", url);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// Analytics session tracking is paired: resumed here and paused in onPause.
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
		// back() may only step the WebView history instead of finishing; the apply url is then
		// cleared.
		back();
		applyServiceUrl = "";
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult requestCode");
		// The result code is not checked; Constants.isLogin is re-read instead, so cancelling
		// login leaves the user logged out and nothing happens.
		switch (requestCode) {
		case 103:
			// 预定
			if (Constants.isLogin) {
				// Booking resumes only when the logged-in user is not the service's guide.
				if (!Constants.avos_me_selfId.equals(guideId)) {
					openApplyPage();
				}
			}
			break;
		case 104:
			// 聊天
			if (Constants.isLogin) {
				/** 根据是否第一次 ，进入导游详情or聊天 **/
				boolean isFirst = PreferencesUtil.isFirstByTourist(this,
						guideDetail.getGuideId(), Constants.userId);
				// Same first-contact branching as the connect button, using the flag stored by
				// handle.
				if (isFirst) {
					boolean isLogin = Constants.isLogin;
					// 导游详情
					intent = new Intent(this, TouristDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("guideDetail", guideDetail);
					intent.putExtras(bundle);
					intent.putExtra("city", webContent);
					startActivity(intent);
				} else {
					// Self-chat is silently skipped here, whereas the click path shows a toast.
					if (!Constants.avos_me_selfId.equals(guideId)) {
						// 不能跟自己聊天
						/** 聊天 **/
						AVInstallation currentInstallation = AVInstallation
								.getCurrentInstallation();
						currentInstallation.put("name", "name");
						currentInstallation.saveInBackground();

						String selfId = Constants.avos_me_selfId;
						String targetPeerId = guideId;
						List<String> peerIds = new LinkedList<String>();
						Session session = SessionManager
								.getInstance(selfId);
						session.setSignatureFactory(new KeepAliveSignatureFactory(
								AVOSCloud.applicationId, selfId));
						session.open(selfId, peerIds);
						Log.i(TAG, "onClick|btn_message|selfId|" + selfId
								+ "|targetPeerId|" + targetPeerId);

						intent = new Intent(this, ChatListActivity.class);

						Peer peer = new Peer();
						peer.setPeerId(targetPeerId + Constants.userId);
						peer.setUserinfoId(Constants.userId);
						peer.setType(0);
						peer.setNewestdate(System.currentTimeMillis() + "");
						peer.setNewestTimeMillis(System.currentTimeMillis()
								+ "");
						peer.setUserId(guideId);
						peer.setChatName(guideDetail.getName());
						peer.setAvatarURL(guideDetail.getLogo());
						peer.setUnread(1);
						peer.setUnreadSum(0);

						Bundle bundle = new Bundle();
						bundle.putSerializable("peer", peer);
						intent.putExtras(bundle);
						intent.putExtra("targetPeerId", targetPeerId);
						intent.putExtra("name", myApplication.loginUser.getName());
						intent.putExtra("logo", myApplication.loginUser.getLogo());
						startActivity(intent);
						CommonUtils.runActivityAnim(this, false);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	// Object exposed to the page as "imagelistner"; only methods marked
	// @android.webkit.JavascriptInterface are callable from script, and WebView calls them on its
	// own thread rather than the main thread.
	public class JavascriptInterface {
		private Context context;

		/**
		 * The context is the hosting activity and is cast back to Activity for the transition
		 * animation.
		 */
		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * 与js交互时用到的方法，在js里直接调用的
		 * 
		 * @param guideId
		 */
		@android.webkit.JavascriptInterface
		public void openGuideDetail(String guideId) {
			// The guide id comes from the clicked element's data-guideId attribute.
			intent = new Intent(context, GuideDetailActivity.class);
			intent.putExtra("guideId", guideId);
			startActivity(intent);
			CommonUtils.runActivityAnim((Activity) context, false);
			Log.i(TAG, "guideId|" + guideId);
		}
		
		/**
		 * 与js交互时用到的方法，在js里直接调用的
		 */
		@android.webkit.JavascriptInterface
		public void openGuideServiceDetail(String area, String url,
				String guideId, String name, String logo) {
			Log.i(TAG, "area|" + area + "|url|" + url);
			// Both area and url must be present; missing attributes arrive as null and the click
			// is ignored.
			if (area != null && url != null) {
				GuideDetail guideDetail = new GuideDetail();
				guideDetail.setGuideId(guideId);
				guideDetail.setName(name);
				guideDetail.setLogo(logo);
				// Opens another instance of this same screen for the linked service, stacked on
				// top of this one.
				intent = new Intent(context, GuideServiceDetailActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("content", area);
				Bundle bundle = new Bundle();
				bundle.putSerializable("guideDetail", guideDetail);
				intent.putExtras(bundle);
				intent.putExtra("guideId", guideId);
				startActivity(intent);
				Log.i(TAG, "area|" + area + "|url|" + url);
			}
		}

		/**
		 * 与js交互时用到的方法，在js里直接调用的
		 */
		@android.webkit.JavascriptInterface
		public void getWebTitleAndUrl(String url) {
			Log.i(TAG, "getWebTitle|webTitle||url|" + url);
			// Called by the injected script with get_data's data-applyServiceUrl; openApplyPage
			// reads the value.
			applyServiceUrl = url;
		}

	}

	private class MyWebViewClient extends WebViewClient {

		// 加载新页面
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning the default lets the WebView itself load clicked links, which adds them to
			// the history back() walks.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			// Every finished page, including followed links, posts the first-contact query again.
			handler.sendEmptyMessage(Constants.MSG_GUIDESERVICEDETAIL_GET_TOUSERINFO);
			isLoaded = true;
			// 隐藏
			ll_guideservicedetail_progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
			// Injection runs after every page finish, binding conn_guide and conn_service clicks
			// to the bridge and reporting the apply url.
			addImageClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
			// 显示
			isLoaded = false;
			ll_guideservicedetail_progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to back(); menu is consumed and ignored; other keys get
		// default handling.
		boolean isOk = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 菜单键不处理
		} else {
			isOk = super.onKeyDown(keyCode, event);
		}
		return isOk;
	}

	/**
	 * 点击返回上一页面而不是退出浏览器
	 */
	private void back() {
		// Without a start url there is no history to walk, so the screen closes.
		if (webUrl == null) {
			finish();
			CommonUtils.runActivityAnim(this, true);
		} else {
			WebBackForwardList wb = webview_guideservicedetail
					.copyBackForwardList();
			if (wb != null) {
				// Example: history [service page] gives index 0 and closes; [untitled entry,
				// service page] gives index 1 and closes; any entry with index 2 or more goes back
				// one page.
				int i = wb.getCurrentIndex();
				if (i == 0) {
					finish();
					CommonUtils.runActivityAnim(this, true);
				} else if (i == 1) {
					// An untitled first entry is treated as not worth returning to.
					if (wb.getItemAtIndex(0).getTitle() == null) {
						finish();
						CommonUtils.runActivityAnim(this, true);
					} else {
						webview_guideservicedetail.goBack();
					}
				} else {
					webview_guideservicedetail.goBack();
				}
			} else {
				finish();
				CommonUtils.runActivityAnim(this, true);
			}
		}
		// Runs after every branch, including the goBack ones.
		CommonUtils.runActivityAnim(this, true);
	}

	// Created as a field during construction on the main thread, so its messages are handled there
	// and may touch views.
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Constants.MSG_GUIDESERVICEDETAIL_GET_TOUSERINFO: {
				// Nothing is sent when logged out or offline, so the stored first-contact flag
				// keeps its earlier value.
				if (Constants.isLogin && CommonUtils.hasNetwork(context)) {
					SparseArray<Request> reqs = new SparseArray<Request>();
					Request req = new Request();
					// The parameters stay empty; both ids travel in the query string of the path.
					StringBuffer s = new StringBuffer();
					req.paramers = s.toString();
					req.host = "http://api.tour-guide.example/rest";
					// Example: userId "u3" and guideId "g7" give
					// "/message/getToUserInfo?userId=u3&toUserId=g7".
					req.path = "/message/getToUserInfo?userId="
							+ Constants.userId + "&toUserId=" + guideId;
					reqs.put(0, req);

					Log.i(TAG, "handle|DB_INSERT_PEER_CHATMESSAGE|req.paramers|"
							+ req.paramers);

					// Runs without a progress dialog, as a GET request, without a session; the
					// result for NET_USERINFO_CHAT is consumed by handle.
					getDataFromTask(context,
							Constants.NET_USERINFO_CHAT, reqs, null,
							false, true, false);

				}
			}

				break;
			}
		}
	};

	// Stores the first-contact answer per guide and user: isFirst 1 saves true and 0 saves false;
	// other values and a null result leave the stored flag unchanged.
	@Override
	public void handle(int tag, Object object) {

		switch (tag) {

		case Constants.NET_USERINFO_CHAT: {

			if (object != null) {
				// The result for this tag is expected to be a User.
				User usrInfo = (User) object;
				Log.i(TAG, "handle|NET_USERINFO_CHAT|usrInfo||" + usrInfo);
				switch (usrInfo.getIsFirst()) {
				case 1: {
					// 改变第一次状态
					PreferencesUtil.saveIsFirstByTourist(this, guideId,
							Constants.userId, true);
					Log.i(TAG, "handle|NET_USERINFO_CHAT|guideId|" + guideId
							+ "|Constants.userId|" + Constants.userId);
				}

					break;
				case 0: {
					PreferencesUtil.saveIsFirstByTourist(this, guideId,
							Constants.userId, false);
					Log.i(TAG, "handle|NET_USERINFO_CHAT|guideId|" + guideId
							+ "|Constants.userId|" + Constants.userId);
				}
					break;

				}
			}

		}
			break;

		}

	}

	// 调用后台服务
	protected void getDataFromTask(Context context, int tag,
			SparseArray<Request> reqs, Object obj, boolean show, boolean get,
			boolean isSession) {
		// Each call creates a new task; the field keeps only the most recent one.
		task = new NetWorkTask(handler, show, get, isSession);
		task.execute(context, tag, reqs, obj);
	}
}
