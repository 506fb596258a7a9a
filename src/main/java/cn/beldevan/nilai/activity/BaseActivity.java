/*
 * Abstract base for the app's plain activities. onCreate registers the activity with the
 * application and fills the shared fields: context, inflater, preferences, image loader, handler
 * and screen density. It then runs the six abstract hooks in a fixed order so each subclass builds
 * its screen. Network work goes through getDataFromTask, which gives a NetWorkTask the
 * baseHandler; that handler shows or hides one waiting dialog on LOADING and LOADING_DISMISS
 * messages, and handle(), the data callback, posts LOADING_DISMISS. Helpers open web pages,
 * restore the saved login into Constants and the application, share a Share to WeChat chat or
 * Moments, and open a chat session for the logged-in user.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.Receiver.ChatMessageReceiver;
import cn.beldevan.nilai.callback.ActivityMarkListener;
import cn.beldevan.nilai.callback.DataCallback;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Share;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.net.NetWorkTask;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.KeepAliveSignatureFactory;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.wxapi.WXEntryActivity;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.Session;
import com.avos.avoscloud.SessionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能：Activity基类
 */
public abstract class BaseActivity extends Activity implements
		View.OnClickListener, DataCallback,ActivityMarkListener{
	static final String TAG = "BaseActivity";
	/**
	 * Static, so every activity sees one instance; each onCreate reassigns it to the same private
	 * preferences file.
	 */
	public static SharedPreferences sp;
	public static ImageLoader loader;
	protected MyApplication myApplication;
    protected Context context;										//上下文
    protected LayoutInflater inflater;								//渲染器
    protected Request req;											// 请求唯一标识
    protected Bundle bundle;										//绑定数据包
    protected Bundle mBundle;										//绑定数据包
    protected Intent intent, mIntent;							    //意图跳转
    protected String targetUrl;							//分享链接
	protected int densityDpi;
	private Animation animShareOpen, animShareClose;//分享选择打开、收起 的动画
    private int position;
	/**
	 * Created in onCreate before initViews, so subclass hooks and network tasks can use it; being
	 * made on the main thread, it delivers messages there.
	 */
	protected BaseHandler baseHandler;
	private NetWorkTask task;
	/**
	 * One waiting dialog per activity; null means none exists yet or it was closed, and the next
	 * LOADING builds a new one.
	 */
	private Dialog wationDialog;
	/* 当前手机设备的dpi		 */
	private void initDensityData() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// densityDpi holds a screen density bucket such as 160, 240 or 480, for subclasses that
		// size things by screen class.
		densityDpi = getResources().getDisplayMetrics().densityDpi;
	}

	//友盟分享使用
	public final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	public String contentUrl = null;
	public UMWXHandler wxHandler;
	public UMWXHandler circleHandler;
	public Share share;//分享实体
	public File shareFile;
    /* 数据初始化			 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		myApplication = MyApplication.getInstance();
		// Registers with the application before any subclass hook runs.
		myApplication.addActivity(this);
		loader = ImageLoader.getInstance();
		baseHandler = new BaseHandler();
		sp = getSharedPreferences("nilai_file_sp", Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(context);
		// Density is read before initViews so subclass hooks can already use densityDpi.
		initDensityData();
		// Runs last, after every shared field above is set, so hooks may use context, inflater,
		// sp, loader and baseHandler.
		initViews();
	}
    /* 初始化View     */
	private void initViews() {
		// Order matters: reset defaults, set the content view, look up views, attach listeners,
		// read input such as intent extras, then fill the screen; view lookups before loadLayout
		// would return null.
		refreshDefault();
		loadLayout();
		findViewById();
		setListener();
		getData();
		process();
	}
    /* 添加监听 */
	@Override
	public void onClick(View v) {
		// No id is handled here; subclasses override onClick and call super first, as
		// CalendarActivity does.
		int viewId = v.getId();
		
		switch (viewId) {
		
		default:
			break;
		}
	}
	
	//交给子类
	protected abstract void refreshDefault();
	//交给子类
	protected abstract void loadLayout();
	//交给子类
	protected abstract void findViewById();
	//交给子类
	protected abstract void setListener();
	//交给子类
	protected abstract void getData();
	//交给子类
	protected abstract void process();

	@Override
	protected void onResume(){
		// The analytics onResume/onPause pair measures time on this screen, so both calls must
		// stay together.
		MobclickAgent.onResume(this);//友盟统计 统计时长
		// Runs on every resume, so the receiver's mark is reset each time a screen comes to the
		// front; subclasses may override mark.
		mark(); //会话监听信息
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);//友盟统计 统计时长
		super.onPause();
	}

	/* 启动网络任务获取数据 */
	protected void getDataFromTask(Context context, int tag,
			SparseArray<Request> reqs, Object obj, boolean show,
			boolean get, boolean isSession) {
		// A new task is built for each call and the field keeps only the latest; show, get and
		// isSession pass straight through.
		task = new NetWorkTask(baseHandler, show, get, isSession);
		task.execute(context, tag, reqs, obj);
	}
	/*  显示等待圈 		 */
	private void startWationDialog() {
		try {
			synchronized ("synchronizeds") {
				// Built once and not cancelable, so the back key cannot close it; a later LOADING
				// only reshows it when hidden, so repeated LOADING messages never stack dialogs.
				if (wationDialog == null) {
					wationDialog = new Dialog(context, R.style.waiting);
					wationDialog.setCancelable(false);
					wationDialog.setContentView(R.layout.waiting);
					wationDialog.show();
				} else if ((wationDialog != null) && (!wationDialog.isShowing())) {
					wationDialog.show();
				}

			}

		} catch (Exception localException) {
			// Any exception is printed and swallowed, so a dialog failure does not propagate to
			// the handler.
			localException.printStackTrace();
		}

	}
	/*     取消自定义的等待框			 */
	private void closeWationDialog() {
		try {
			synchronized ("synchronizeds") {
				if (wationDialog != null) {
					wationDialog.dismiss();
				}
				// Cleared even when already null, so the next LOADING always creates a fresh
				// dialog.
				wationDialog = null;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	/*   关闭当前页面并播放退出动画    		 */
	public void finishAnim(){
		finish();
		// Passes true here; the page-opening helpers pass false after startActivity.
		CommonUtils.runActivityAnim(this, true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 *
	 * 跳转到网页
	 * @param url
	 */
	public void goToWebview(String url, String titlename){
		// With no network only a toast is shown and nothing starts; otherwise the page gets its
		// address and title under the url and title extras.
		boolean flag = CommonUtils.hasNetwork(this);
		if(flag){
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", titlename);
			startActivity(intent);
			CommonUtils.runActivityAnim(this, false);
		}else{
			CommonUtils.showToast(context, "\u7f51\u7edc\u6709\u95ee\u9898\u54e6\uff01");
		}
	}

	/**
	 * Like goToWebview but starts WXEntryActivity with the webjs_url and webjs_title extras, so
	 * that screen must read those keys.
	 */
	public void goToWebviewJs(String url, String titlename){
		boolean flag = CommonUtils.hasNetwork(this);
		if(flag){
			Intent intent = new Intent(context, WXEntryActivity.class);
			intent.putExtra("webjs_url", url);
			intent.putExtra("webjs_title", titlename);
			startActivity(intent);
			CommonUtils.runActivityAnim(this, false);
		}else{
			CommonUtils.showToast(context, "\u7f51\u7edc\u6709\u95ee\u9898\u54e6\uff01");
		}
	}

	/**
	 * Reads the saved login as a list: index 0 is the login flag, 1 the User and 3 the Url, and
	 * index 2 is not read. Only when the flag is true are the user and url copied into the
	 * application, with the user id stored as both Constants.userId and the chat self id.
	 */
	public void getSDUserUrlOfLogin(){
		//缓存用户对象
		ArrayList<Object> objects = (ArrayList<Object> )PreferencesUtil.isLoginState(context);
		Constants.isLogin = (Boolean)objects.get(0);
		if(Constants.isLogin) {
			myApplication.loginUser = (User)objects.get(1);
			myApplication.loginUrl = (Url)objects.get(3);
			if(myApplication.loginUser!=null) {
				Constants.userId = myApplication.loginUser.getUserId();
				Constants.avos_me_selfId = Constants.userId;
			}
			LogUtil.i("TAG","getSDUserUrlOfLogin|objects.get(1)|"+objects.get(1).toString());
			LogUtil.i("TAG","getSDUserUrlOfLogin|myApplication.loginUser|"+myApplication.loginUser);
		}
	}
	//打开分享平台
	public void showSoicalBindDialog(final Share share, Context context){
		final AlertDialog sharePlatformDialog = new AlertDialog.Builder(context).create();
		View dialog_shareplatform = LayoutInflater.from(context).inflate(R.layout.dialog_shareplatform,null);
		sharePlatformDialog.setView(dialog_shareplatform, 0, 0, 0, 0);

		LinearLayout ll_share1_shareplatform = (LinearLayout)dialog_shareplatform.findViewById(R.id.ll_share1_shareplatform);
		LinearLayout ll_share2_shareplatform = (LinearLayout)dialog_shareplatform.findViewById(R.id.ll_share2_shareplatform);
		LinearLayout ll_share3_shareplatform = (LinearLayout)dialog_shareplatform.findViewById(R.id.ll_share3_shareplatform);

		sharePlatformDialog.setCanceledOnTouchOutside(true);
		sharePlatformDialog.show();

		LogUtil.i(TAG,"showSoicalBindDialog2|share|"+share);

		ll_share1_shareplatform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UmengWXShare(share);
				sharePlatformDialog.dismiss();
			}
		});

		ll_share2_shareplatform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UmengWXCircleShare(share);
				sharePlatformDialog.dismiss();
			}
		});

		ll_share3_shareplatform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sharePlatformDialog.dismiss();
			}
		});
	}
	/**
	 * 微信朋友圈
	 */
	public void UmengWXCircleShare(Share share){
		// Shares only when title, description, url and image are all non-empty; otherwise it
		// returns silently.
		if(!TextUtils.isEmpty(share.getTitle())&&!TextUtils.isEmpty(share.getDescription())&&!TextUtils.isEmpty(share.getUrl())&&!TextUtils.isEmpty(share.getImage())) {
			String appID = "YOUR_WECHAT_APP_ID";
			String appSecret = "YOUR_WECHAT_APP_SECRET";
			// 添加微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
			// setToCircle(true) sends this handler's posts to Moments; it is registered again on
			// every call.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();

			UMImage urlImage = new UMImage(context, share.getImage());

			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(share.getDescription());
			circleMedia.setTitle(share.getTitle());
			circleMedia.setShareImage(urlImage);
			circleMedia.setTargetUrl(share.getUrl());
			// The content is set on the shared controller just before directShare, so the last
			// content set wins; the listener ignores the outcome.
			mController.setShareMedia(circleMedia);

			mController.directShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
									   SocializeEntity entity) {
				}
			});
		}
	}
	/**
	 * 微信聊天分享
	 */
	public void UmengWXShare(Share share){
		// Same rule as the Moments share: all four fields must be non-empty or nothing happens.
		if(!TextUtils.isEmpty(share.getTitle())&&!TextUtils.isEmpty(share.getDescription())&&!TextUtils.isEmpty(share.getUrl())&&!TextUtils.isEmpty(share.getImage())) {
			String appID = "YOUR_WECHAT_APP_ID";
			String appSecret = "YOUR_WECHAT_APP_SECRET";
			// 添加微信平台  分享分享
			UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
			wxHandler.addToSocialSDK();

			UMImage urlImage = new UMImage(context, share.getImage());

			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(share.getDescription());
			weixinContent.setTitle(share.getTitle());
			weixinContent.setTargetUrl(share.getUrl());
			weixinContent.setShareImage(urlImage);
			// Chat content replaces any Moments content left on the shared controller.
			mController.setShareMedia(weixinContent);

			mController.directShare(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
									   SocializeEntity entity) {
				}
			});
		}
	}
	//登录后打开会话
	public void AVOSinit(){
		// Does nothing unless Constants.isLogin is true, so getSDUserUrlOfLogin must run first to
		// set the flag and avos_me_selfId.
		if (Constants.isLogin) {
			//AVInstallation实例代表了安装了你的应用的设备，其管理了设备的信息
			AVInstallation  currentInstallation=AVInstallation.getCurrentInstallation();

			//需要保存，否则不会生效
			currentInstallation.put("name", "name");
			currentInstallation.saveInBackground();

			String selfId = Constants.avos_me_selfId;
			List<String> peerIds = new LinkedList<String>();

			//建立连接
			Session session = SessionManager.getInstance(selfId);
			// The signature factory is attached before open, and open is given an empty peer list.
			session.setSignatureFactory(new KeepAliveSignatureFactory(AVOSCloud.applicationId, selfId));
			session.open(selfId, peerIds);
		}

	}
	@Override
	public void mark(){
		// Default mark is the empty string; screens override mark to set another value.
		ChatMessageReceiver.activityMark = "";
	}
	//数据回调，关闭等待框
	@Override
	public void handle(int tag, Object object) {
		// Whatever the tag or object, the base only posts LOADING_DISMISS; subclasses call
		// super.handle and then act on the tag.
		Message msg= new Message();
		msg.what=Constants.LOADING_DISMISS;
		baseHandler.sendMessage(msg);
	}

	/**
	 * An inner class so it can reach this activity's private dialog methods; other ids are
	 * ignored.
	 */
	public class BaseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.LOADING:
				startWationDialog();// 显示等待框
				break;
			case Constants.LOADING_DISMISS:
				closeWationDialog();// 取消等待框
				break;
			default:
				break;
			}
		}
	}



}
