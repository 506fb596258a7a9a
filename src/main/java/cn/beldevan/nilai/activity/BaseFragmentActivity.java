/*
 * A base like BaseActivity but on the support FragmentActivity, so subclasses can host fragments.
 * onCreate registers the activity with the application, sets the shared fields and runs the six
 * abstract hooks in order. baseHandler shows or hides one waiting dialog for tasks started with
 * getDataFromTask. It reads no screen density and has none of BaseActivity's web, login, share or
 * chat helpers.
 */
package cn.beldevan.nilai.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.Receiver.ChatMessageReceiver;
import cn.beldevan.nilai.callback.ActivityMarkListener;
import cn.beldevan.nilai.callback.DataCallback;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.net.NetWorkTask;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能：Activity基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements
		View.OnClickListener, DataCallback,ActivityMarkListener{
	protected static final String TAG = "BaseFragmentActivity";
	/**
	 * Static and shared with BaseActivity's file name, so both bases read the same preferences.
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
	private Animation animShareOpen, animShareClose;//分享选择打开、收起 的动画
    private int position;
	protected BaseHandler baseHandler;
	private NetWorkTask task;
	/**
	 * Null until the first LOADING, and again after each LOADING_DISMISS.
	 */
	private Dialog wationDialog;
    /* 数据初始化			 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		myApplication = MyApplication.getInstance();
		myApplication.addActivity(this);
		loader = ImageLoader.getInstance();
		// Created before initViews so hooks and tasks can use it.
		baseHandler = new BaseHandler();
		sp = getSharedPreferences("nilai_file_sp", Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(context);
		// Hooks run in order: defaults, layout, view lookup, listeners, input, then screen
		// content.
		initViews();
	}
    /* 初始化View     */
	private void initViews() {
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
		// Pairs with onPause to time this screen; mark() resets the receiver's mark on each
		// resume.
		MobclickAgent.onResume(this);
		mark(); //会话监听信息
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	/* 启动网络任务获取数据 */
	protected void getDataFromTask(Context context, int tag,
			SparseArray<Request> reqs, Object obj, boolean show,
			boolean get, boolean isSession) {
		// A new task per call; the field holds only the latest.
		task = new NetWorkTask(baseHandler, show, get, isSession);
		task.execute(context, tag, reqs, obj);
	}
	/*  显示等待圈 		 */
	private void startWationDialog() {
		try {
			synchronized ("synchronizeds") {
				// Created once and not cancelable; repeated LOADING messages only reshow a hidden
				// dialog.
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
				// Cleared so the next LOADING builds a new dialog.
				wationDialog = null;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	/*   关闭当前页面并播放退出动画    		 */
	public void finishAnim(){
		finish();
		CommonUtils.runActivityAnim(this, true);
	}
	@Override
	public void mark(){
		ChatMessageReceiver.activityMark = "";
	}
	//数据回调，关闭等待框
	@Override
	public void handle(int tag, Object object) {
		// Every data callback closes the waiting dialog, whatever its tag.
		Message msg= new Message();
		msg.what=Constants.LOADING_DISMISS;
		baseHandler.sendMessage(msg);
	}

	/**
	 * Handles LOADING and LOADING_DISMISS only.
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
