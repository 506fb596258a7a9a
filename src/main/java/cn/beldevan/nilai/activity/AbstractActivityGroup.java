/*
 * Serves as the base for activity groups that host child activities. onCreate sets up shared state
 * and then calls six abstract hooks in fixed order: constants, layout, views, listeners, intent
 * data and process. Subclasses switch the visible child with setContainerView, which runs children
 * through the LocalActivityManager inside the view returned by getContainer. Network work runs
 * through NetWorkTask with baseHandler, whose LOADING and LOADING_DISMISS messages show and hide a
 * loading dialog, and handle always posts the dismiss.
 */
package cn.beldevan.nilai.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.Receiver.ChatMessageReceiver;
import cn.beldevan.nilai.callback.DataCallback;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.net.NetWorkTask;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.wxapi.WXEntryActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public abstract class AbstractActivityGroup extends ActivityGroup implements
		View.OnClickListener, DataCallback {
	final static String TAG = "AbstractActivityGroup";
	protected Context context; // 上下文
	protected LayoutInflater inflater;
	protected BaseHandler baseHandler; // 主要UI控制器
	private NetWorkTask task;
	protected MyApplication myApplication;
	private Animation animShareOpen, animShareClose; // 分享动画

	protected Request req;
	private LocalActivityManager localActivityManager;
	private ViewGroup container;
	private int position;
	protected String targetUrl;
	protected Intent intent;
	protected Bundle bundle;
	/**
	 * Static, so each group's onCreate reassigns the same preferences handle and image loader
	 * shared by all instances.
	 */
	public static SharedPreferences sp;
	public static ImageLoader loader;
	private Dialog wationDialog;

	/* 第一步初始化常量 */
	protected abstract void refreshDefault();

	/* 第二步加载布局 */
	protected abstract void loadLayout();

	/* 第三步加载控件 */
	protected abstract void findViewById();

	/* 第四步描述控件触发的事件 */
	protected abstract void setListener();

	/* 第五步对intent传入的参数进行处理 */
	protected abstract void getData();

	/* 第六步加载数据项 */
	protected abstract void process();

	protected abstract ViewGroup getContainer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		myApplication = MyApplication.getInstance();
		// Registers this group with the application's list of activities.
		myApplication.addActivity((Activity) context);// 管理所有activity
		loader = ImageLoader.getInstance();

		baseHandler = new BaseHandler();
		sp = context.getSharedPreferences("nilai_file_sp",
				Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(context);
		// Runs after handler, preferences and inflater are set, so every hook can use them.
		initViews();
	}

	/**
	 * Only WXEntryActivity gets the guide order URL and the isMain flag; this needs
	 * myApplication.loginUrl to be non-null. Every intent carries FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private Intent initIntent(Class<?> cls) {
		Intent intent = null;
		if (cls == WXEntryActivity.class) {
			String targetUrl = myApplication.loginUrl.getGuideOrderUrl();
			LogUtil.i(TAG, "myApplication.loginUrl.getGuestOrderUrl()|" +targetUrl);
			intent = new Intent(this, cls).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("webjs_url",
					targetUrl).putExtra("isMain", true);
		} else {
			intent = new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}
	
	protected void setContainerView(String id, Class<?> cls) {
		// Fetched on first use, after onCreate's hooks have loaded the layout.
		if (localActivityManager == null) {
			localActivityManager = getLocalActivityManager();
		}
		if (container == null) {
			container = getContainer();
		}
		LogUtil.i(TAG, "setContainerView|container|" + container);
		// Clears the previous child's window so only the newly chosen one is shown.
		container.removeAllViews();
		Activity test = localActivityManager.getActivity(id);
		// These ids, ShareInvitationCodeActivity only when the switch is on, call startActivity on
		// every switch. Other ids are started only when the manager has no activity under that id,
		// and later switches reuse it.
		if (id.equals("PeerListActivity")
				|| (Constants.isSwitchInvitationcode && id.equals("ShareInvitationCodeActivity"))
				|| id.equals("MineActivity") || id.equals("CalendarDataActivity")) {
			LogUtil.i(TAG, "setContainerViewSwitch|if|" );
			localActivityManager.startActivity(id, initIntent(cls));
		}else {
			LogUtil.i(TAG, "setContainerViewSwitch|else|" );
			if (test == null) {
				localActivityManager.startActivity(id, initIntent(cls));
			}
		}
		// The peer list listener is dropped on every switch and registered again only when the
		// switch is to PeerListActivity.
		if(myApplication.peerListListener != null){
			ChatMessageReceiver.unregisterSessionListener("PeerListActivity");
			
			if(id.equals("PeerListActivity"))
				ChatMessageReceiver.registerSessionListener("PeerListActivity",
						myApplication.peerListListener);
		}
		LogUtil.i(TAG, "setContainerView|container|" + container + "|localActivityManager|" + localActivityManager);
		// getActivity(id) is non-null here because the child either already existed or was just
		// started above.
		container.addView(
				localActivityManager.getActivity(id).getWindow().getDecorView(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Paired with MobclickAgent.onPause so analytics timing covers the time the group is in
		// front.
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	// ****************************************方法区**************************************************
	private void initViews() {
		refreshDefault();
		loadLayout();
		findViewById();
		setListener();
		getData();
		process();
	}

	/**
	 * 消息控制器
	 */
	public class BaseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			

			case Constants.LOADING:// 显示loading
				startWationDialog();
				break;
			case Constants.LOADING_DISMISS:// 隐藏loading
				closeWationDialog();
				break;
			}
		}
	}

	/**
	 * 数据返回
	 */
	@Override
	public void handle(int operation, Object result) {
		// Every result, whatever the operation, posts a dismiss; subclasses that override handle
		// call super to keep this.
		Message msg = new Message();
		msg.what = Constants.LOADING_DISMISS;
		baseHandler.sendMessage(msg);
	}

	/**
	 * 数据获取通用
	 */
	protected void getDataFromTask(Context mContext, int operation,
			SparseArray<Request> req, Object dataBaseType,
			boolean bIsShowLoading, boolean bIsContinue, boolean isSession) {
		// Each call builds a new task and replaces the field's reference to any earlier one.
		task = new NetWorkTask(this.baseHandler, bIsShowLoading, bIsContinue,
				isSession);
		task.execute(mContext, operation, req, dataBaseType);
	}


	/*
	 * 自定义loading
	 */
	private void startWationDialog() {
		try {
			// The string literal is interned, so every instance in the process locks the same
			// object.
			synchronized ("synchronizeds") {
				if (wationDialog == null) {
					wationDialog = new Dialog(context, R.style.waiting);
					wationDialog.setCancelable(false);
					wationDialog.setContentView(R.layout.waiting);
					wationDialog.show();
				} else if (wationDialog != null && !wationDialog.isShowing()) {
					wationDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 自定义loading
	 */
	private void closeWationDialog() {
		try {
			synchronized ("synchronizeds") {
				if (wationDialog != null) {
					wationDialog.dismiss();
				}
				// Reset to null so the next start builds a new dialog instead of reshowing a
				// dismissed one.
				wationDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void finishAnim() {
		finish();
		CommonUtils.runActivityAnim(this, true);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	public void getSDUserUrlOfLogin(){
		// Reads the same positional list as the push receiver, but does not touch element 2, so
		// Constants.userId changes only when a logged-in User is present.
		ArrayList<Object> objects = (ArrayList<Object>) PreferencesUtil.isLoginState(context);

		Constants.isLogin = (Boolean) objects.get(0);
		if (Constants.isLogin) {
			myApplication.loginUser = (User) objects.get(1);

			myApplication.loginUrl = ((Url) objects.get(3));
			if (myApplication.loginUser != null) {
				Constants.userId = (myApplication.loginUser.getUserId());
				Constants.avos_me_selfId = Constants.userId;
			}
		}
	}
}
