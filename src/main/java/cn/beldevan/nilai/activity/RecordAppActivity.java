/*
 * Shows a list of recommended apps and lets the user download, install or open the store page for
 * each. getData asks BaseActivity to fetch the list. The result comes back through handle(), which
 * replaces appInfos and posts MSG_REFRESH_APPLISTADAPTER to the handler, and the handler creates
 * or updates the adapter. The adapter gets the same handler, and its messages lead to
 * DownLoadOrInstall or jumpToStore. A download runs in DownLoadTask while a timer polls the shared
 * counters in Constants to update that row's progress. When the task ends, the finished-download
 * message installs the queued app and frees the single-download slot.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.AppListAdapter;
import cn.beldevan.nilai.model.AppInfo;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.utils.CacheUtils;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.DownLoadUtil;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用列表
 * 
 */
public class RecordAppActivity extends BaseActivity implements XListView.IXListViewListener {
	// 主布局
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1, tv_sub_title2, tv_sub_next;
	protected LayoutInflater inflater;
	// 列表
	public static XListView mylist;
	/**
	 * Rows of the list, replaced as a whole by handle() and indexed by AppInfo.getPosition() in
	 * the progress timer.
	 */
	protected List<AppInfo> appInfos;
	private List<AppInfo> tempAppInfos;
	/**
	 * Queue of apps whose download was started; the head is installed and removed when the
	 * counters show the download finished.
	 */
	private ArrayList<AppInfo> taskAppInfos;
	private AppInfo appInfo;
	private ImageView iv_nodata;
	private View item;

	private File apkFile;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * True while no download is running; DownLoadOrInstall starts one only when it is set, and the
	 * finished-download case sets it back.
	 */
	private boolean singletask = true;
	private DownLoadTask task;

	// 变量
	static String TAG = "RecordAppActivity";
	private AppListAdapter appListAdapter;

	@Override
	protected void refreshDefault() {

	}

	@Override
	protected void loadLayout() {
		myApplication.addActivity(this);
		setContentView(R.layout.activity_recordapp);
		inflater = LayoutInflater.from(this);
		item = inflater.inflate(R.layout.item_applist, null);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		mylist = (XListView) findViewById(R.id.mylist);

	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
		mylist.setPullLoadEnable(false);
		mylist.setXListViewListener(this);

	}

	@Override
	protected void getData() {
		// Created once and kept across refreshes so a queued download survives a pull-to-refresh.
		if (taskAppInfos == null) {
			taskAppInfos = new ArrayList<AppInfo>();
		}
		SparseArray<Request> reqs = new SparseArray<Request>();
		req = new Request();
		req.paramers = "";
		req.host = "http://api.appservice.example/rest";
		req.path = "/app/list";
		reqs.put(0, req);
		// Starts empty; handle() replaces it with the server result for GET_RECOREDAPP_FROM_NET.
		appInfos = new ArrayList<AppInfo>();
		this.getDataFromTask(context, Constants.GET_RECOREDAPP_FROM_NET, reqs, appInfos, true, true, false);

	}

	@Override
	protected void process() {
		tv_sub_title1.setText("应用推荐");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setVisibility(View.GONE);

	}

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新应用列表
			case Constants.MSG_REFRESH_APPLISTADAPTER:
				if (mylist == null) {
					break;
				}
				// The adapter is built on the first refresh and reused afterwards; both paths call
				// onLoad to close the pull header.
				if (appListAdapter == null) {
					appListAdapter = new AppListAdapter(context, handler, appInfos, loader);
					mylist.setAdapter(appListAdapter);
					onLoad();
				} else {
					appListAdapter.setData(appInfos);
					appListAdapter.notifyDataSetChanged();
					onLoad();
				}
				break;
			// 下载按钮点击
			case Constants.MSG_LOADORINS_RECORD_APK:
				appInfo = new AppInfo();
				// msg.obj must be an AppInfo; this field is also what DownLoadTask reads its URL
				// from.
				appInfo = (AppInfo) msg.obj;
				DownLoadOrInstall(appInfo);

				break;
			case Constants.MSG_DOWNLOADED_RECORD_APK:
				appListAdapter.setData(appInfos);
				appListAdapter.notifyDataSetChanged();
				// 更新完成
				if (Constants.recordapkloaded == Constants.recordapkmax) {
					DownLoadOrInstall(taskAppInfos.get(0));
					taskAppInfos.remove(0);
					timer.cancel();
					singletask = true;
				}
				break;
			// 应用列表跳至商店
			case Constants.MSG_JUMP_RECORD_APK:
				appInfo = new AppInfo();
				appInfo = (AppInfo) msg.obj;
				jumpToStore(appInfo.getStoreUrl());
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 返回
		case R.id.rl_sub_menu:
			finishAnim();
			break;
		case R.id.iv_main_menu:
			Intent intent = new Intent();
			intent.setClass(RecordAppActivity.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// 刷新
		getData();
		// Closes the refresh header after 3 s even if no response arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 3000);
	}

	@Override
	public void onLoadMore() {
		// 上拉加载更多
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 5000); // 延时线程，5秒后去通知界面

	}

	private void onLoad() {
		mylist.stopRefresh();
		mylist.stopLoadMore();
		String refreshTime = PreferencesUtil.getStandardDate();
		mylist.setRefreshTime(refreshTime);
	}

	public void jumpToStore(String url) {
		// An empty URL is skipped; otherwise the store page opens through an ACTION_VIEW intent.
		if (!"".equals(url)) {
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(it);
			CommonUtils.runActivityAnim(RecordAppActivity.this, false);
		}
	}

	/**
	 * 下载或者安装
	 */
	@SuppressWarnings("deprecation")
	private void DownLoadOrInstall(final AppInfo appInfo) {
		// The path comes from the download URL plus a fixed suffix, so one app maps to the same
		// cache file on every call; DownLoadTask downloads to this path.
		apkFile = new File(CacheUtils.urlToFilePath(context, appInfo.getUrl() + "_recordapk"));
		// A zero-length file counts as missing and is downloaded again.
		if (apkFile.exists() && apkFile.length() > 0L) {
			// 文件存在,安装应用
			CommonUtils.installApk(context, apkFile);
		} else {
			// 文件不存在,下载应用
			if (!CommonUtils.hasNetwork(context)) {
				CommonUtils.showToast(context, "请检查网络");
				// Without network a toast is shown and the whole screen closes.
				finishAnim();
			} else {
				// Only one download runs at a time; a tap while one is running does nothing.
				if (singletask) {
					taskAppInfos.add(appInfo);
					singletask = false;
					// The shared counters are reset before the task starts so the timer does not
					// show the previous download's numbers.
					Constants.recordapkloaded = 0;
					Constants.recordapkmax = 0;
					// Must come after apkFile is set above: DownLoadTask copies apkFile's path and
					// the activity's appInfo field when it is constructed.
					task = new DownLoadTask();
					task.execute();
					timer = new Timer(true);
					timerTask = new TimerTask() {

						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A refresh may have replaced the list with fewer rows, so
									// positions out of range are skipped.
									int position = appInfo.getPosition();
									if (position >= appInfos.size()) {
										return;
									}
									appInfos.get(position).setLoad(Constants.recordapkloaded);
									appInfos.get(position).setLength(Constants.recordapkmax);
									int temp;
									// A zero length would divide by zero, so 1 is used. For
									// example, load 512 of length 2048 gives 51200 / 2048 = 25
									// percent.
									if (appInfo.getLength() == 0) {
										temp = 1;
									} else {
										temp = appInfo.getLength();
									}
									int progress = (appInfo.getLoad() * 100) / temp;
									appInfos.get(position).setProgress(progress);

									handler.sendEmptyMessage(Constants.MSG_REFRESH_APPLISTADAPTER);
								}
							});
						}
					};
					// Runs every 10 ms on the timer's daemon thread, which is why the body posts
					// to the handler before touching the list on the main thread.
					timer.schedule(timerTask, 10, 10);
				}
			}
		}
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.GET_RECOREDAPP_FROM_NET:
			if (object != null) {
				iv_nodata.setVisibility(View.GONE);
				// Unchecked cast: the result for this tag is expected to be a List<AppInfo>. It is
				// copied into a new list before the adapter sees it.
				tempAppInfos = (List<AppInfo>) object;
				appInfos = new ArrayList<AppInfo>();
				appInfos.addAll(tempAppInfos);
				handler.sendEmptyMessage(Constants.MSG_REFRESH_APPLISTADAPTER);
			} else {
				// A null result shows the empty-state image and clears the list.
				iv_nodata.setVisibility(View.VISIBLE);
				appInfos = new ArrayList<AppInfo>();
				handler.sendEmptyMessage(Constants.MSG_REFRESH_APPLISTADAPTER);
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and dropping queued messages stops progress updates from touching
		// the list after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		// Another instance may already have assigned the static list, so it is cleared only when
		// it still belongs to this activity.
		if (mylist == findViewById(R.id.mylist)) {
			mylist = null;
		}
		super.onDestroy();
	}

	/**
	 * 下载任务
	 * 
	 */
	class DownLoadTask extends AsyncTask<Void, Integer, File> {
		/**
		 * Inner class: appInfo and apkFile here are the activity's fields, read once when the task
		 * is created.
		 */
		private final String url = appInfo.getUrl();
		private final String path = apkFile.getPath();

		@Override
		protected File doInBackground(Void... params) {
			File file = DownLoadUtil.getApkFile(url, path);
			LogUtil.i(TAG, "DownLoadTask|apkFile|" + file.getAbsolutePath());
			return file;
		}

		@Override
		protected void onPostExecute(File result) {
			// Runs on the main thread after the download; the handler then compares the counters
			// and may install.
			handler.sendEmptyMessage(Constants.MSG_DOWNLOADED_RECORD_APK);
			super.onPostExecute(result);
		}
	}

}
