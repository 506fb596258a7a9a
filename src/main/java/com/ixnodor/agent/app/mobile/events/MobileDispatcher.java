/*
 * Collects monitoring events from an Android app (activity lifecycle timings, startup time, user
 * taps, traced method calls and HTTP requests), stores each as a typed string in a local database
 * and uploads them in batches to a configured server. mainActivityOnCreateCaughtException is the
 * entry point: its first call loads config, opens the database, starts the background threads and
 * sets the new-user flag, and nothing is recorded before that because dbinsert needs both the
 * dispatcher instance and db. Every record passes through dbinsert, which stores it or, when
 * storage is low, posts it at once on the thread pool. The dispatcher thread wakes every submit
 * interval and calls sendData, which drains the database 20 events at a time through send,
 * retrying each POST up to three times. All state is static and shared between the UI thread, the
 * pool and the helper threads.
 */
package com.ixnodor.agent.app.mobile.events;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.conf.MServerConfig;
import com.ixnodor.agent.app.intercept.InterceptHelper;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.AndroidCpuMemMonitor;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.db.EventsDatasource;
import com.ixnodor.agent.app.mobile.db.MEvent;
import com.ixnodor.agent.app.mobile.g2.Ixnodor_trace;
import com.ixnodor.agent.app.mobile.g2.HttpNativeCollection;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.mobile.g2.ViewHelper;
import com.ixnodor.agent.app.socket.SocketClient;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.client.HttpResponseException;

/**
 * The single instance is created and started on the first startup call as a low-priority daemon
 * thread and only drives the periodic upload in run(); every other member is static and used
 * without an instance.
 */
public class MobileDispatcher extends Thread {
	/**
	 * Opened once in the first startup call; dbinsert skips records while it is null, and sendData
	 * relies on it being set.
	 */
	public static EventsDatasource db = null;
	public static DeviceUuidFactory duf = null;

	/**
	 * Filled on each startup call by getLocalMacAddress, which never returns an empty value, so
	 * after startup this holds a real address or the all-zero text.
	 */
	public static String mac_addr = null;
	/**
	 * uid is also copied into the user info that sendUserInfo posts.
	 */
	public static String uid = null;
	public static String dev_val = null;
	/**
	 * Startup timestamp in Ixnodor milliseconds, reset on every startup call; the onResume startup
	 * record measures from it.
	 */
	public static long mainStartedMilli;

	/**
	 * Non-null once startup has created the upload thread; together with db it gates dbinsert, and
	 * it keeps a second set of background threads from starting.
	 */
	private static MobileDispatcher mobileDispatcher = null;
	/**
	 * Free internal storage below 5 MB (5 * 1024 * 1024 = 5242880 bytes) makes dbinsert skip the
	 * database and send the record directly.
	 */
	private static final long DISK_UNUSED_SIZE = 5 * 1024 * 1024;
	/**
	 * Free memory below 1 MB (1048576 bytes) makes dbinsert drop records and sendData skip the
	 * upload.
	 */
	private static final long MEM_UNUSED_SIZE = 1 * 1024 * 1024;
	/**
	 * Delay before an HTTP record is matched with native timing data; it runs on pool threads, so
	 * each HTTP record holds a pool thread for at least 5 seconds.
	 */
	public static final long HTTP_SLEEP_TIME = 5000L;

	public static SessionObserver sessionObserver = null;
	/**
	 * True only when the static block loaded the native library; native crash capture is started
	 * only then.
	 */
	public static boolean isLoadLib = false;
	/**
	 * These two flags keep initNativeCrashAndCurl from starting the crash collector or the curl
	 * collector more than once.
	 */
	public static boolean isNativeCrashInit = false;
	public static boolean isCurlstart = false;
	/**
	 * 1 marks a new user and 0 a returning one; set at first startup, cleared by setNewUser after
	 * the first successful upload, and copied into every batch as is_new.
	 */
	public static int newUser = 1;
	public static MServerConfig mServerConfig = null;

	/**
	 * Set at the end of the first startup call; the one-time parts of
	 * mainActivityOnCreateCaughtException check it, and enterActivityLifeCycleMethod uses it to
	 * decide whether to run startup.
	 */
	private static boolean created = false;
	public static Context mAPPContext = null;
	public static Activity currentActivity = null;
	public static AndroidCpuMemMonitor cpuMemMonitor = null;

	public static final String CRASH_DEFAULT = "-";

	/**
	 * Record built at onCreate and held until the next onStart, so its duration spans from
	 * onCreate entry to onStart.
	 */
	private static MViewController mc_oncreate = null;

	static {
		try {
			// The library is loaded only on API levels 5 through 23; on any other level isLoadLib
			// stays false and only a message is logged.
			if ((Build.VERSION.SDK_INT >= 5) && (Build.VERSION.SDK_INT < 24)) {
				System.loadLibrary("Ixnodor");
				isLoadLib = true;
				Log.i("[NIMBUS]", "Load libIxnodor.so successfully");
			} else {
				Log.e("[NIMBUS]", "Does not support the NDK in API "
						+ Build.VERSION.SDK_INT);
			}
		} catch (UnsatisfiedLinkError e) {
			isLoadLib = false;
			e.printStackTrace();
			Log.e("[NIMBUS]", "Load libIxnodor.so unsuccessfully");
		}
	}

	/**
	 * Created lazily by initThreadPool; the direct sends from dbinsert and both insertHttpEvent
	 * overloads run on it.
	 */
	public static ExecutorService fixedThreadPool = null; // 固定大小线程池
	public static final int THREAD_POOL_COUNT = 5; // 线程池大小

	// HTTP请求本地Native信息
	public static List<MHttpNative> mHttpNative = new ArrayList<MHttpNative>();
	/**
	 * getHttpNativeInfo holds this lock while it scans mHttpNative and removes matched entries.
	 */
	public static Object httpNativeLock = new Object();

	// USER INFO
	private static MUserinfo user_info = null;
	/**
	 * Entry time of the lifecycle method now running, set by enterActivityLifeCycleMethod; the
	 * records built in insertActivityLifeCycleMethod use it as timestamp and as the start of their
	 * duration.
	 */
	private static long enter_time = 0;

	public MobileDispatcher() {
	}

	/**
	 * 设置用户信息
	 * 
	 * @param id
	 * @param ext_user_info
	 */
	public static void setCustomUserInfo(String id,
			Map<String, String> ext_user_info) {
		// Replaces any earlier user info object; sendUserInfo posts it after a later successful
		// upload.
		user_info = new MUserinfo();
		user_info.id = id;
		user_info.ext_user_info = ext_user_info;
	}

	/**
	 * 进入所有生命周期替换的方法
	 * 
	 * @param act
	 */
	public static void enterActivityLifeCycleMethod(Activity act) {
		// The first lifecycle call runs the whole SDK startup; later calls only refresh
		// enter_time.
		if (!created) {
			mainActivityOnCreateCaughtException(act);
		}
		// Must run before insertActivityLifeCycleMethod for the same lifecycle method, since the
		// durations there are measured from this time.
		enter_time = IxnodorTimer.getIxnodorTimeMilli();
	}

	/**
	 * 初始化，线程池，生产包含固定数目线程的线程池。
	 */
	public static void initThreadPool() {
		// Creates the 5-thread pool on first use; later calls keep the existing one.
		if (fixedThreadPool == null) {
			fixedThreadPool = Executors.newFixedThreadPool(THREAD_POOL_COUNT);
		}
	}

	/**
	 * 
	 * 将数据写入数据库，存储空间不足时直接发送
	 * 
	 * @param data
	 * @param type
	 */
	public static void dbinsert(String data, String type) {
		// Until startup has created the upload thread and opened the database, records are dropped
		// here without notice.
		if (mobileDispatcher != null && db != null) {
			try {
				/*
				 * 检查磁盘可用空间不能小于5M
				 */
				long diskUnused = EventsHolder.getAvailableInternalMemorySize();
				long memUnused = EventsHolder.getAvailableMemSize();

				if (diskUnused >= DISK_UNUSED_SIZE) {
					// 检查系统可用内存不能小于1M
					if (memUnused >= MEM_UNUSED_SIZE) {
						db.insert(data, type);
						CLog.i("[NIMBUS]", "Data is collected successfully.");
					} else {
						CLog.w("[NIMBUS]",
								"There is not enough available memory.");
					}
				} else {

					if (memUnused >= MEM_UNUSED_SIZE) {
						CLog.w("[NIMBUS]",
								"There is not enough available internal storage.");
						CLog.i("[NIMBUS]", "Send data immediately.");
						// 直接发送数据
						initThreadPool();
						directThread dt = new directThread(type, data);
						fixedThreadPool.execute(dt);
					} else {
						CLog.w("[NIMBUS]",
								"There is not enough available memory and not enough available storage.");
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 所有生命周期插入数据
	 * 
	 * @param act
	 * @param s_start
	 * @param className
	 */
	public static void insertActivityLifeCycleMethod(Activity act,
			boolean s_start, String className) {
		// className carries the lifecycle method name (onCreate, onStart, onStop or onResume), not
		// a class; the class comes from act.
		if (act == null || className == null) {
			return;
		}
		// The slash-separated class name, e.g. com/app/MainActivity, goes to the session observer;
		// the dotted form in className_1 goes into the view records.
		String className_r = "";
		if (act.getClass().getName() != null) {
			className_r = act.getClass().getName().replace('.', '/');
		}
		String className_1 = "N";
		if (act.getClass().getName() == null) {
			className_1 = "N";
		} else {
			className_1 = act.getClass().getName();
		}
		// sessionObserver is created by the first startup call, so this method needs startup to
		// have run first.
		sessionObserver.addActivityLifecycleEvent(act.getApplicationContext(),
				s_start, className_r, className, enter_time);

		// onCreate only prepares a record; the next onStart inserts it, so the measured time
		// covers the span from create to start.
		if (className.equals("onCreate")) {
			MobileDispatcher.currentActivity = act;
			// A record left by an onCreate that never reached onStart is discarded here.
			if (mc_oncreate != null) {
				mc_oncreate = null;
			}
			mc_oncreate = new MViewController();
			mc_oncreate.class_name = className_1;
			mc_oncreate.timestamp = enter_time;
			mc_oncreate.duration = IxnodorTimer.getIxnodorTimeMilli()
					- enter_time;
			// A zero or negative duration, e.g. when entry and now fall in the same millisecond,
			// is stored as 1.
			if (mc_oncreate.duration <= 0) {
				mc_oncreate.duration = 1;
			}
			mc_oncreate.view_class = className_1;
			mc_oncreate.view_class_raw = mc_oncreate.view_class;
			mc_oncreate.view_event = className;
			mc_oncreate.view_event_raw = className;
			mc_oncreate.method_name = className;
			mc_oncreate.page_name = "N";
			if (act.getTitle() == null) {
				mc_oncreate.page_name = "N";
			} else {
				mc_oncreate.page_name = "" + act.getTitle();
			}
		}
		if (className.equals("onStart")) {
			MobileDispatcher.currentActivity = act;
			if (mc_oncreate != null) {
				// Duration is remeasured from the onCreate entry time: onCreate entered at 1000
				// and onStart reached at 1350 gives 350.
				mc_oncreate.duration = IxnodorTimer.getIxnodorTimeMilli()
						- mc_oncreate.timestamp;
				if (mc_oncreate.duration <= 0) {
					mc_oncreate.duration = 1;
				}
				CLog.i("[NIMBUS]",
						"ViewController onStart method Data : "
								+ mc_oncreate.toString());
				dbinsert(mc_oncreate.toString(), "nest_view_tracking");
				// Cleared so a later onStart without a new onCreate builds its own record.
				mc_oncreate = null;
			} else {
				// An onStart with no pending onCreate record, such as a return to an activity,
				// measures only from its own enter_time.
				MViewController mc = new MViewController();
				mc.class_name = className_1;
				mc.timestamp = enter_time;
				mc.duration = IxnodorTimer.getIxnodorTimeMilli()
						- enter_time;
				if (mc.duration <= 0) {
					mc.duration = 1;
				}
				mc.view_class = className_1;
				mc.view_class_raw = mc.view_class;
				mc.view_event = className;
				mc.view_event_raw = className;
				mc.method_name = className;
				mc.page_name = "N";
				if (act.getTitle() == null) {
					mc.page_name = "N";
				} else {
					mc.page_name = "" + act.getTitle();
				}
				CLog.i("[NIMBUS]",
						"ViewController onStart method Data : " + mc.toString());
				dbinsert(mc.toString(), "nest_view_tracking");
			}
		}
		// onStop is recorded on its own, with no pairing to an earlier method.
		if (className.equals("onStop")) {
			MViewController mc = new MViewController();
			mc.class_name = className_1;
			mc.timestamp = enter_time;
			mc.duration = IxnodorTimer.getIxnodorTimeMilli() - enter_time;
			if (mc.duration <= 0) {
				mc.duration = 1;
			}
			mc.view_class = className_1;
			mc.view_class_raw = mc.view_class;
			mc.view_event = className;
			mc.view_event_raw = className;
			mc.method_name = className;
			mc.page_name = "N";
			if (act.getTitle() == null) {
				mc.page_name = "N";
			} else {
				mc.page_name = "" + act.getTitle();
			}
			CLog.i("[NIMBUS]",
					"ViewController onStop method Data : " + mc.toString());
			dbinsert(mc.toString(), "nest_view_tracking");
		}
		/*
		 * 统计启动时间
		 */
		if (s_start) {
			// Startup time is taken at onResume of a call flagged s_start: mainStartedMilli 1000
			// and onResume at 1800 give a durationMicro of 800, the difference of two millisecond
			// values.
			if (className.equals("onResume")) {
				MStartup ms = new MStartup();
				ms.endMilli = IxnodorTimer.getIxnodorTimeMilli();
				ms.startMilli = mainStartedMilli;
				ms.durationMicro = ms.endMilli - ms.startMilli;
				dbinsert(ms.toString(), "nest_startups");
			}
		}
	}

	/**
	 * 初始化APP上下文关系
	 * 
	 * @param act
	 */
	public static void initAppContext(Activity act) {
		// Only the first non-null activity sets the context; later activities never replace it.
		if (mAPPContext == null && act != null) {
			mAPPContext = act.getApplicationContext();
		}
	}

	/**
	 * COMMON
	 * 
	 * @param startTimeMilli
	 * @param durationTimeMilli
	 * @param className
	 * @param methodName
	 * @param eventType
	 */
	public static void insertCommonEvent(long startTimeMilli,
			long durationTimeMilli, String className, String methodName, String eventType) {
		// Builds a traced-call event from the caller's timing and the current thread, then queues
		// it through dbinsert.
		MInteractionEvent event = new MInteractionEvent();
		event.startTimeMilli = startTimeMilli;
		event.durationTimeMilli = durationTimeMilli;
		event.className = className;
		event.methodName = methodName;

		Thread thd = Thread.currentThread();
		event.threadID = thd.getId() + "";
		event.threadName = thd.getName();
		// threadType is 0 only for the thread whose id is 1, and 1 for any other thread.
		event.threadType = thd.getId() == 1 ? 0 : 1;

		// Stored under type t, the same type insetInteractionEvent uses.
		event.eventType = eventType;
		// 加入数据队列
		dbinsert(event.toString(), "t");
	}

	/**
	 * 深度搜索UI元组件，并用文本标识其行为
	 * 
	 * @param parView
	 * @return
	 */
	private static String drillComponents(ViewGroup parView) {
		// Checks only the direct children, in order, trying getText then getTitle on each; the
		// first non-null value wins and null is returned when no child has text. A child whose
		// method returns a CharSequence that is not a String makes the cast throw, so it counts as
		// having no text.
		String text = null;
		for (int i = 0; i < parView.getChildCount(); i++) {
			View child = parView.getChildAt(i);
			try {
				// 反射调用getText()方法获取文本
				Method method = findMethod(child.getClass(), "getText", null);
				text = (String) method.invoke(child, null);
			} catch (Exception e) {
			}
			if (text != null) {
				break;
			}
			try {
				// 反射调用getTitle()方法获取文本
				Method method = findMethod(child.getClass(), "getTitle", null);
				text = (String) method.invoke(child, null);
			} catch (Exception e) {
			}
			if (text != null) {
				break;
			}
		}
		return text;
	}

	/**
	 * 用户自定义事件
	 * 
	 * @param event_class
	 * @param event_method
	 */
	public static void monitorListener(final List<Object> list,
			final String event_class, final String event_method,
			final String view_id) {

		// Nothing is recorded when ViewHelper finds no view for view_id.
		View currentView = ViewHelper.getCurrentView(list, view_id);
		if (currentView != null) {
			String event_value = null;
			String view_id_val = "";
			try {
				view_id_val = (currentView.getId()) + "";
			} catch (Exception ex) {
			}
			try {
				// 反射调用getText()方法获取文本
				Method method = findMethod(currentView.getClass(), "getText",
						null);
				event_value = (String) method.invoke(currentView, null);
			} catch (Exception e) {
			}
			// Text is searched in order: the view's own getText, its getTitle, then its children,
			// or the children of list element 1 when the view is not a group; N marks that no text
			// was found.
			if (event_value == null) {
				try {
					// 反射调用getTitle()方法获取文本
					Method method = findMethod(currentView.getClass(), "getTitle",
							null);
					event_value = (String) method.invoke(currentView, null);
				} catch (Exception e) {
				}
			}
			if (event_value == null) {
				if (currentView instanceof ViewGroup) {
					event_value = drillComponents((ViewGroup) currentView);
				} else {
					if (list.size() > 1 && list.get(1) instanceof ViewGroup) {
						event_value = drillComponents((ViewGroup) list.get(1));
					}
				}
			}
			if (event_value == null) {
				event_value = "N";
			}
			// superviewName stays N when getParent cannot be found or returns null, because
			// superview.getClass() then throws.
			String superviewName = "N";
			try {
				// 反射调用getParent()方法
				Method method = findMethod(currentView.getClass(), "getParent",
						null);
				Object superview = method.invoke(currentView, null);
				superviewName = superview.getClass().getName();
			} catch (Exception e) {
			}

			MUserEvent event = new MUserEvent();
			// 时间-ms
			event.event_type = event_method;
			event.timestamp = IxnodorTimer.getIxnodorTimeMilli();
			/*
			 * 新增字段数据
			 */
			// 行为名称
			event.action_name = event_method;
			// 按钮文本内容
			event.action_tile = event_value;
			// 组件标识
			event.event_tag = event_value.equals("N") ? event_method
					: event_value;
			// event_tag is the view's text, or the method name when no text was found: a button
			// reading Pay gives Pay, an image with no text gives event_method. The latest tag and
			// event are kept in MUserEvent's statics and overwritten by each tap.
			MUserEvent.globalEventTag = event.event_tag;
			// 发送人名称
			event.sender_name = currentView.getClass().getName();
			// 父视图名称
			event.superview_name = superviewName;
			// 目标名称
			event.target_name = event_class == null ? "" : event_class.replace(
					"/", ".");
			MUserEvent.globalUserEvent = event;
			// Screenshot capture and queuing run on a new thread, so this call returns without
			// waiting for them; failures there are swallowed, and the end marker is appended after
			// each record.
			if (ConfManager.mrecord.isRecord) {
				final MActionRecord mar = new MActionRecord();
				mar.event_class = event_class;
				mar.event_method = event_method;
				mar.event_text = event_value;
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								mar.img_data = ViewHelper
										.getScreenImage(currentView);
								String data = mar.toString()
										+ "<IXNODOR_END>";
								SocketClient.getInstance().addListData(data);
							} catch (Exception e) {
							}
						}
					}).start();
				} catch (Exception e) {

				}
			}

			CLog.i("[NIMBUS]", "MonitorListener Data : " + event.toString());
			// 加入数据队列
			dbinsert(event.toString(), "nest_event_tracking");
		}
	}

	/**
	 * 初始化UUID
	 * 
	 * @param app
	 */
	private static void initUUID(Context app) {
		// The factory is made once and reused; uid and dev_val are read from it again on every
		// call.
		if (duf == null) {
			duf = new DeviceUuidFactory(app);
		}
		uid = duf.getDeviceUuid().toString();
		dev_val = duf.getDeviceValue();
	}

	/**
	 * 根据Wifi信息获取本地Mac
	 * 
	 * @return
	 */
	private static String getMacAddrFromWifiInfo(Context mAPPContext) {
		// Can yield 02:00:00:00:00:00, which recent Android versions return in place of the real
		// Wi-Fi address; getLocalMacAddress treats that as no result.
		WifiManager wifi = (WifiManager) mAPPContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 根据系统配置信息获取本地Mac
	 * 
	 * @return
	 */
	private static String getMacAddrFromProperty() {
		Process process = null;
		// Reads the wlan0 address file through a shell process and keeps only the first line,
		// trimmed; no output gives null.
		String l_cmd = ("cat /sys/class/net/wlan0/address ");
		String l_result = null;
		InputStreamReader l_if = null;
		LineNumberReader l_br = null;
		// 执行命令cmd,只取结果中的第一行
		try {
			process = Runtime.getRuntime().exec(l_cmd);
			l_if = new InputStreamReader(process.getInputStream());
			l_br = new LineNumberReader(l_if);
			// The loop body runs once: a null first line returns null, otherwise l_result is set
			// and the condition ends the loop.
			do {
				String ls_temp = l_br.readLine();
				if (ls_temp == null) {
					return null;
				}
				l_result = ls_temp;
			} while (l_result == null);
			l_result = l_result.trim();
			return l_result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reader is closed and the process destroyed on every exit path, including the
			// early returns above.
			try {
				if (l_br != null) {
					l_br.close();
				}
			} catch (Exception e) {
			}
			if (process != null) {
				process.destroy();
			}
		}
		return l_result;
	}

	/**
	 * 根据网络接口获取本地Mac
	 * 
	 * @return
	 */
	private static String getMacAddrFromNetworkInterface(String interfaceName) {
		// Formats each interface's hardware address as colon-separated uppercase hex, e.g. bytes
		// 0A 1B 2C give 0A:1B:2C. Returns the address of the interface named interfaceName if one
		// exists, otherwise that of the last interface with an address, or null if none has one.
		String macSerial = null;
		try {
			Enumeration<NetworkInterface> capital = NetworkInterface
					.getNetworkInterfaces();
			while (capital.hasMoreElements()) {
				NetworkInterface cs = capital.nextElement();
				byte[] by = cs.getHardwareAddress();
				if (by == null || by.length == 0) {
					continue;
				}
				StringBuilder builder = new StringBuilder();
				for (byte b : by) {
					// Each byte gets a trailing colon; the last colon is cut off below.
					builder.append(String.format("%02X:", b));
				}
				if (builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1);
				}
				macSerial = builder.toString();
				String localInterfaceName = cs.getName();
				if (localInterfaceName.equals(interfaceName)) {
					return macSerial;
				}
			}
			return macSerial;
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return macSerial;
	}

	/**
	 * 获取本地MAC地址
	 * 
	 * @return
	 */
	public static String getLocalMacAddress(Context mAPPContext) {
		// Tries Wi-Fi info, then the wlan0 interface, then the address file, moving on whenever a
		// step gives null or 02:00:00:00:00:00; a null or empty final result becomes
		// 00:00:00:00:00:00.
		String ret = getMacAddrFromWifiInfo(mAPPContext);
		if (ret == null || ret.equals("02:00:00:00:00:00")) {
			ret = getMacAddrFromNetworkInterface("wlan0");
			if (ret == null || ret.equals("02:00:00:00:00:00")) {
				ret = getMacAddrFromProperty();
			}
		}
		if (TextUtils.isEmpty(ret)) {
			return "00:00:00:00:00:00";
		} else
			return ret;
	}

	/**
	 * getDeclaredMethod sees only methods declared on that exact class, so on failure the search
	 * repeats on the superclass, and reaching a null superclass returns null. A null
	 * parameterTypes looks up a method with no arguments.
	 */
	private static Method findMethod(Class clazz, String methodName,
			Class[] parameterTypes) {
		Method method = null;
		if (clazz == null)
			return null;
		else {
			try {
				method = clazz.getDeclaredMethod(methodName, parameterTypes);
			} catch (Exception e) {
				method = null;
				method = findMethod(clazz.getSuperclass(), methodName,
						parameterTypes);
			}
		}
		return method;
	}

	/**
	 * APP启动
	 * 
	 * @param act
	 */
	public static void mainActivityOnCreateCaughtException(final Activity act) {
		// Time sync runs on its own thread and may finish after the timestamps below are taken.
		new Thread() {
			@Override
			public void run() {
				if (!IxnodorTimer.isSynecd()) {
					IxnodorTimer.synceIxnodorTime();
				}
			};
		}.start();
		initAppContext(act);
		// get config after context
		ConfManager.init(act.getApplicationContext().getAssets());
		mServerConfig = new MServerConfig(act.getApplicationContext());
		mServerConfig.getSharedPreference();
		EventsHolder.act = act.getApplicationContext();
		// The upload thread, the CPU/memory monitor and the HTTP native collector start only once,
		// guarded by mobileDispatcher; all three are daemons and do not keep the process alive.
		if (mobileDispatcher == null) {
			mobileDispatcher = new MobileDispatcher();
			mobileDispatcher.setDaemon(true);
			mobileDispatcher.setPriority(MIN_PRIORITY);
			mobileDispatcher.start();
			// cpu/memory
			AndroidCpuMemMonitor cpuMonitor = new AndroidCpuMemMonitor();
			cpuMonitor.setDaemon(true);
			cpuMonitor.start();
			// hook http
			HttpNativeCollection mHttpNative = new HttpNativeCollection();
			mHttpNative.setDaemon(true);
			mHttpNative.start();
		}
		// UUID, MAC address and mainStartedMilli are refreshed on every call, so each startup call
		// restarts the startup-time measurement.
		initUUID(act.getApplicationContext());
		mac_addr = getLocalMacAddress(act.getApplicationContext());
		mainStartedMilli = IxnodorTimer.getIxnodorTimeMilli();
		// One-time setup: the database is opened first because the startup event inserted at the
		// end of this block needs db in dbinsert.
		if (!created) {
			db = new EventsDatasource(act.getApplicationContext());
			db.open();
			sessionObserver = new SessionObserver();
			// 新用户标识
			File sdCardDir = Environment.getExternalStorageDirectory();
			/* 判断SD Card是否存在 */
			boolean sdCardExist = sdCardDir.exists();
			// A marker file named after the package on external storage decides newUser: when it
			// is absent it is created and the user counts as new, when present the user counts as
			// returning. When there is no external storage or writing fails, the newUser
			// preference is read instead, defaulting to 1.
			if (sdCardExist) {
				File file = new File(sdCardDir + "/"
						+ act.getApplicationContext().getPackageName() + ".txt");
				if (!file.exists()) {
					try {
						FileOutputStream output = new FileOutputStream(
								sdCardDir + "/"
										+ act.getApplicationContext()
												.getPackageName() + ".txt");
						byte[] buffer = "1".getBytes();// 在这里将数据转换成字节数据。
						try {
							output.write(buffer);// 将字节数组中的数据写入到output流中
						} finally {
							output.close();
						}
						newUser = 1;
					} catch (Exception e) {
						SharedPreferences sp = act
								.getApplicationContext()
								.getSharedPreferences("newUser",
										Context.MODE_PRIVATE);
						newUser = sp.getInt("newUser", 1);
					}
				} else {
					newUser = 0;
				}
			} else {
				SharedPreferences sp = act.getApplicationContext()
						.getSharedPreferences("newUser", Context.MODE_PRIVATE);
				newUser = sp.getInt("newUser", 1);
			}
			// Crash handling is set up after the database exists; native capture may still stay
			// off until the server config enables it.
			InterceptHelper.handleException();
			initNativeCrashAndCurl();
			MUserEvent ume = new MUserEvent();
			ume.timestamp = mainStartedMilli;
			ume.target_name = "StartupPage";
			ume.event_tag = "Startup";
			dbinsert(ume.toString(), "nest_event_tracking");
		}
		// Every startup call records an onCreate session event for this activity, timed now.
		sessionObserver.addActivityLifecycleEvent(act.getApplicationContext(),
				true, act.getClass().getName(), "onCreate",
				IxnodorTimer.getIxnodorTimeMilli());
		// App DOWN CONFIG FROM SERVER
		new Thread() {
			@Override
			public void run() {
				// Server config is requested on every startup call, but only when an app key is
				// configured; the request timestamp is in seconds, e.g. 123456789 ms becomes
				// 123456.
				String appKey = ConfManager.mappInfo.appKey;
				if (appKey != null && !appKey.equals("")) {
					MConfigRequest mcr = new MConfigRequest();
					mcr.appKey = appKey;
					String appver = EventsHolder.versionName();
					mcr.appVer = appver == null ? "null" : appver;
					mcr.timestamp = IxnodorTimer.getIxnodorTimeMilli()
							/ 1000;
					getServerConfig(mcr.toString());
				}
			}
		}.start();
		// Only the first call triggers an immediate upload of whatever the database holds; later
		// uploads come from the dispatcher thread.
		if (!created) {
			// SEND DATA
			new Thread() {
				@Override
				public void run() {
					sendData();
				}
			}.start();
		}

		// Set last; from here on enterActivityLifeCycleMethod no longer runs startup.
		created = true;
		CLog.i("[NIMBUS]", "NIMBUS SDK Started!");
	}

	/**
	 * 初始化原生崩溃捕获模块
	 */
	public synchronized static void initNativeCrashAndCurl() {
		// Synchronized, so the startup call and the config-fetch thread cannot both start a
		// collector; each collector starts at most once and only when mServerConfig enables it,
		// and native crash capture also needs the library loaded.
		if (isLoadLib && mServerConfig != null && mServerConfig.isOpenCrash
				&& !isNativeCrashInit) {
			CLog.d("[NIMBUS]", "Crash collector is start.");
			LoadLibNativeCrash.nativeInit();
			isNativeCrashInit = true;
		}
		if (mServerConfig != null && mServerConfig.isOpenCurl && !isCurlstart) {
			CLog.d("[NIMBUS]", "Curl collector is start.");
			new CurlInfoCollection().start();
			isCurlstart = true;
		}
	}

	/**
	 * 包装http请求时间请求ID/TRACE ID
	 * 
	 * @param transactionState
	 */
	public static void insertHttpEvent(final TransactionState transactionState) {
		// Runs insertHttp on the pool, so its 5-second sleep does not block the caller.
		Runnable insertThread = new Runnable() {
			@Override
			public void run() {
				insertHttp(transactionState);
			}
		};
		initThreadPool();
		fixedThreadPool.execute(insertThread);
	}

	/**
	 * 插入HTTP请求数据
	 * 
	 * @param transactionState
	 */
	public static void insertHttp(TransactionState transactionState) {
		// Builds the record when this runs: response_time is the current Ixnodor milliseconds
		// minus startTimeMicro, taken before the sleep, so 5000 at start and 5320 now give 320.
		MRequest mRequest = new MRequest();
		mRequest.url = transactionState.getUrl();
		mRequest.domain = StringUtil.getDomain(mRequest.url);
		// http method
		mRequest.httpMethod = transactionState.getHttpMethod();
		// 请求时间-毫秒
		mRequest.execute_time = transactionState.startTimeMicro;
		// 请求时间, ms
		mRequest.response_time = (int) (IxnodorTimer
				.getIxnodorTimeMilli() - transactionState.startTimeMicro);
		// header-Id
		mRequest.ixnodor_request_info = transactionState.IXNODOR_REQUEST_INFO;
		mRequest.request_trace = transactionState.getRequestTrace();
		mRequest.request_id = transactionState.getRequestID();
		mRequest.http_body = transactionState.getHttpBody();
		// Any status of 400 or above marks the record as an HTTP error, e.g. 404 gives error_code
		// 404.
		if (transactionState.getStatusCode() >= 400) {
			mRequest.error_code = transactionState.getStatusCode() + "";
			mRequest.error_type = "http";
			mRequest.is_error = 1;
		}
		// 延时获取native信息
		try {
			// Waits so the native timing record for this request can reach mHttpNative before
			// matching.
			Thread.sleep(HTTP_SLEEP_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		getHttpNativeInfo(mRequest);

		// Byte counts come from the transaction data when present; first_packet_time falls back to
		// that data's time only when native data gave none and the request is not an error.
		if (transactionState.getTransactionData() != null) {
			mRequest.receive = (int) transactionState.getTransactionData()
					.getBytesReceived();
			mRequest.send = (int) transactionState.getTransactionData()
					.getBytesSent();
			if (mRequest.first_packet_time <= 0 && mRequest.is_error != 1) {
				mRequest.first_packet_time = (long) transactionState.getTransactionData()
						.getTime();
			}
		}
		CLog.i("[NIMBUS]", "HTTP Data : " + mRequest.toString());
		// 加入数据队列
		dbinsert(mRequest.toString(), "requests");
	}

	/**
	 * 错误HTTP请求
	 * 
	 * @param transactionState
	 * @param e
	 */
	public static void insertHttpEvent(final TransactionState transactionState,
			final Exception e) {
		// Same pool hand-off as the one-argument overload, carrying the exception to the error
		// variant of insertHttp.
		Runnable insertThread = new Runnable() {
			@Override
			public void run() {
				insertHttp(transactionState, e);
			}
		};
		initThreadPool();
		fixedThreadPool.execute(insertThread);
	}

	/**
	 * 错误HTTP请求
	 * 
	 * @param transactionState
	 * @param e
	 */
	public static void insertHttp(TransactionState transactionState, Exception e) {
		MRequest mRequest = new MRequest();
		mRequest.done = true;
		mRequest.url = transactionState.getUrl();
		mRequest.domain = StringUtil.getDomain(mRequest.url);
		// http method
		mRequest.httpMethod = transactionState.getHttpMethod();
		// 请求时间-毫秒
		mRequest.execute_time = transactionState.startTimeMicro;
		// 请求时间, ms
		mRequest.response_time = (int) (IxnodorTimer
				.getIxnodorTimeMilli() - transactionState.startTimeMicro);
		// header-Id
		mRequest.ixnodor_request_info = transactionState.IXNODOR_REQUEST_INFO;
		mRequest.request_trace = transactionState.getRequestTrace();
		mRequest.request_id = transactionState.getRequestID();
		mRequest.http_body = transactionState.getHttpBody();
		// Starts as no error: an HttpResponseException or a positive error code counts as an error
		// only with a status of 400 or above, and any other exception is a network error.
		mRequest.is_error = 0;
		// 是否发生除了http错误以外的错误
		if (e instanceof HttpResponseException
				|| transactionState.getErrorCode() > 0) {
			if (transactionState.getStatusCode() >= 400) {
				mRequest.is_error = 1;
				mRequest.error_code = transactionState.getStatusCode() + "";
				// http错误
				mRequest.error_type = "http";
			}
		} else {
			networkErrorEnum(mRequest, e);
			mRequest.is_error = 1;
			// 网络错误
			mRequest.error_type = "network";
		}
		
		// With no network connection the type becomes nonet, whatever was set above.
		if (!EventsHolder.isNetworkConnected()) {
			mRequest.error_type = "nonet";
		}
		// Recomputes domain as scheme plus host, replacing the StringUtil result when the URL has
		// a path.
		domain(mRequest);
		try {
			Thread.sleep(HTTP_SLEEP_TIME);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		getHttpNativeInfo(mRequest);
		if (transactionState.getTransactionData() != null) {
			mRequest.receive = (int) transactionState.getTransactionData()
					.getBytesReceived();
			mRequest.send = (int) transactionState.getTransactionData()
					.getBytesSent();
			// Here the first packet time is the transaction timestamp minus the start time,
			// whereas the other overload uses the transaction's time value directly.
			if (mRequest.first_packet_time <= 0 && mRequest.is_error != 1) {
				mRequest.first_packet_time = transactionState.getTransactionData()
						.getTimestamp()
						- transactionState.startTimeMicro;
			}
		}
		CLog.i("[NIMBUS]", "Error HTTP Data : " + mRequest.toString());
		// 加入数据队列
		dbinsert(mRequest.toString(), "requests");

	}

	/**
	 * 获取HTTP原生采集数据
	 * 
	 * @param mRequest
	 */
	public static void getHttpNativeInfo(MRequest mRequest) {
		// Matches native timing records captured after the request started by URL domain; the
		// first match supplies the DNS, TCP and SSL durations and is removed, so each native
		// record serves one request at most.
		String url = mRequest.url;
		// The size is read without the lock as a quick empty check; the scan itself runs under
		// httpNativeLock.
		if (mHttpNative.size() > 0) {
			synchronized (httpNativeLock) {
				for (int i = 0; i < mHttpNative.size(); i++) {
					MHttpNative mhn = mHttpNative.get(i);
					// Records whose DNS start, converted to Ixnodor milliseconds, is at or before
					// execute_time are skipped: a request executed at 1000 ignores a record
					// starting at 1000 but can take one starting at 1001.
					if (IxnodorTimer
							.getIxnodorTimeMilli(mhn.dnsStartTime) <= mRequest.execute_time) {
						continue;
					}
					// 判断HTTP请求完整URL是否包含当前记录中的URL
					if (StringUtil.hasDomain(mRequest.url, mhn.url)) {
						mRequest.dnsDuration = mhn.dnsdur;
						mRequest.tcpDuration = mhn.tcpdur;
						mRequest.sslDuration = mhn.ssldur;
						// A positive native first-byte time replaces the value insertHttp would
						// otherwise take from the transaction data.
						if (mhn.firstdur > 0) {
							// 直接放到第一个包时间字段
							mRequest.first_packet_time = (long) mhn.firstdur;
						}
						// 移除信息
						mHttpNative.remove(i);
						// Stopping right after the remove means the shifted list is never indexed
						// again.
						break;
					} else {
						continue;
					}

				}
			}
		}
	}

	/**
	 * 动作事件
	 * 
	 * @param trace
	 */
	public static void insetInteractionEvent(Ixnodor_trace trace) {
		// Duration is exit minus enter time: entered at 200 and exited at 260 gives 60.
		MInteractionEvent event = new MInteractionEvent();
		event.startTimeMilli = trace.enterTimeMilli;
		event.durationTimeMilli = trace.exitTimeMilli - event.startTimeMilli;
		event.threadType = trace.threadType;
		event.threadID = trace.threadId + "";
		event.threadName = trace.threadName;
		event.className = trace.className;
		event.methodName = trace.methodName;
		event.eventType = trace.eventType;
		dbinsert(event.toString(), "t");
	}

	/**
	 * 网络异常状态码确认
	 * 
	 * @param mRequest
	 * @param e
	 */
	private static void networkErrorEnum(MRequest mRequest, Exception e) {
		if (e instanceof BindException) {
			mRequest.error_code = "51";
		} else if (e instanceof ConnectException) {
			mRequest.error_code = "52";
		} else if (e instanceof HttpRetryException) {
			mRequest.error_code = "53";
		} else if (e instanceof MalformedURLException) {
			mRequest.error_code = "54";
		} else if (e instanceof NoRouteToHostException) {
			mRequest.error_code = "55";
		} else if (e instanceof PortUnreachableException) {
			mRequest.error_code = "56";
		} else if (e instanceof ProtocolException) {
			mRequest.error_code = "57";
		} else if (e instanceof SocketException) {
			mRequest.error_code = "58";
		} else if (e instanceof SocketTimeoutException) {
			mRequest.error_code = "59";
		} else if (e instanceof UnknownHostException) {
			mRequest.error_code = "60";
		} else if (e instanceof UnknownServiceException) {
			mRequest.error_code = "61";
		} else if (e instanceof SSLException) {
			mRequest.error_code = "62";
		} else if (e instanceof SSLHandshakeException) {
			mRequest.error_code = "63";
		} else if (e instanceof SSLKeyException) {
			mRequest.error_code = "64";
		} else if (e instanceof SSLPeerUnverifiedException) {
			mRequest.error_code = "65";
		} else if (e instanceof SSLProtocolException) {
			mRequest.error_code = "66";
		} else if (e instanceof FileNotFoundException) {
			mRequest.error_code = "67";
		}
		mRequest.error_code=e.getClass().getSimpleName();
	}

	private static void domain(MRequest mr) {
		try {
			int slashIndex = mr.url.indexOf("/");
			int hostEnd = mr.url.indexOf("/", slashIndex + 2);
			mr.domain = mr.url.substring(0, hostEnd);
		} catch (Exception e) {
		}
	}

	/**
	 * 结束
	 */
	public void destroy() {
		EventsHolder.destory();
	}

	/**
	 * 线程中定时发送数据
	 */
	@Override
	public void run() {
		// Sleeps for the configured submit interval, then uploads; an interval of 30 seconds gives
		// 30000 ms, and any exception is logged and the loop goes on.
		while (true) {
			try {
				Thread.currentThread();
				Thread.sleep(ConfManager.mgeneral.getSubmitIntervalSeconds() * 1000);
				sendData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void sendData() {
		try {
			long memUnused = EventsHolder.getAvailableMemSize();
			// Memory is checked once before the loop, not before each batch.
			if (memUnused >= MEM_UNUSED_SIZE) {
				boolean next = true;
				while (next) {
					// 从数据库中取出数据发送，取满一批时继续发送
					int totalCount = db.getEventsCount();
					next = (totalCount > 0 && immediateSendData() && totalCount >= 20);
				}
			} else {
				CLog.w("[NIMBUS]", "There is not enough available memory.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 即使发送数据
	 * 
	 * @return
	 */
	private static boolean immediateSendData() {
		// Returns whether sendData should try another batch.
		boolean next = false;
		if (ConfManager.mappInfo.appKey == null
				|| ConfManager.mappInfo.appKey.equals("")) {
			CLog.w("[NIMBUS]",
					"Nimbus Appkey is null and data is not sent.");
			// Without an app key nothing is sent; deleteCommentsByTime gets the cutoff of now
			// minus the save interval, and false stops the loop.
			db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli()
					- ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
		} else {
			next = true;
			// 每次收集规定条数
			int max = 20;
			// 基本信息
			MBasic basic = EventsHolder.collectInfo();
			basic.is_new = newUser;
			////////// ACTIVITIES
			long activitiesENd = prepareForSubmit(basic, max);
			if (activitiesENd > 0) {
				basic.is_tracking = true;
				boolean isSend = send(basic);
				if (isSend) {
					// Deletion by the batch's highest id happens only after the server accepted
					// the batch.
					db.deleteCommentsById(activitiesENd);
					// 发送新用户信息
					setNewUser();
					sendUserInfo();
				} else {
					// After three failed attempts, deleteCommentsByTime gets now minus the save
					// interval, e.g. a 600-second interval gives now minus 600000 ms, and the loop
					// stops until the next timer run.
					CLog.w("[NIMBUS]", "Failed to send data.");
					// 失败的直接去掉
					db.deleteCommentsByTime(IxnodorTimer
							.getIxnodorTimeMilli()
							- ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
					next = false;
				}
			}
		}
		return next;
	}

	/**
	 * 直接发送数据
	 * 
	 * @param type
	 * @param data
	 */
	private static boolean directSendData(String type, String data) {
		// Sends one record that was never stored, for the low-storage path of dbinsert; it returns
		// true for empty data and on success, false otherwise, and directThread ignores the
		// result.
		boolean next = true;
		if (data == null || data.equals("")) {
			CLog.w("[NIMBUS]", "Data content is empty.");
		} else {
			if (ConfManager.mappInfo.appKey == null
					|| ConfManager.mappInfo.appKey.equals("")) {
				CLog.w("[NIMBUS]",
						"Nimbus Appkey is null and data is not sent.");
				db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli()
						- ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
				next = false;
			} else {
				next = true;
				// 基本信息
				MBasic basic = EventsHolder.collectInfo();
				basic.is_new = newUser;
				////////// ACTIVITIES
				basic.addList(basic, type, data);
				basic.is_tracking = true;
				boolean isSend = send(basic);
				// A successful direct send also clears the new-user flag and posts pending user
				// info, as a database batch does.
				if (isSend) {
					// 发送新用户信息
					setNewUser();
					sendUserInfo();
				} else {
					CLog.w("[NIMBUS]", "Failed to send data.");
					// 失败的直接去掉
					db.deleteCommentsByTime(IxnodorTimer
							.getIxnodorTimeMilli()
							- ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
					next = false;
				}
			}
		}
		return next;
	}

	/**
	 * 设置新用户
	 */
	private static void setNewUser() {
		// Runs after each successful upload but acts only while newUser is still 1. The preference
		// is set to 0 only when the marker file is absent or there is no external storage; newUser
		// becomes 0 in every case.
		if (newUser == 1) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			/* 判断SD Card是否存在 */
			boolean sdCardExist = sdCardDir.exists();
			if (sdCardExist) {
				File file = new File(sdCardDir + "/"
						+ mAPPContext.getPackageName() + ".txt");
				if (!file.exists()) {
					SharedPreferences sp = mAPPContext.getSharedPreferences(
							"newUser", Context.MODE_PRIVATE);
					sp.edit().putInt("newUser", 0).commit();
				}
			} else {
				SharedPreferences sp = mAPPContext.getSharedPreferences(
						"newUser", Context.MODE_PRIVATE);
				sp.edit().putInt("newUser", 0).commit();
			}
			newUser = 0;
		}
	}

	/**
	 * 发送用户信息
	 */
	private static void sendUserInfo() {
		// Posts only when setCustomUserInfo was called and an app key exists; done stays false
		// after a failed post, so the post is tried again after the next successful upload.
		if (user_info != null && ConfManager.mappInfo.appKey != null
				&& !ConfManager.mappInfo.appKey.equals("")) {
			user_info.app_key = ConfManager.mappInfo.appKey;
			user_info.uid = uid;
			if (!user_info.done) {
				String data = user_info.toString();
				boolean result = sendUserInfo(data);
				user_info.done = result;
			}
		}
	}

	/**
	 * @param data
	 * @return
	 */
	private static boolean sendUserInfo(String data) {
		// Posts the user info as a form body and reads the response to its end; true means no
		// exception was thrown, and getInputStream throws for statuses of 400 or above, so those
		// count as failures.
		HttpURLConnection urlConn = null;
		try {
			// 新建一个URL对象
			URL url = new URL(ConfManager.mappInfo.userInfo);
			// 打开一个HttpURLConnection连接
			urlConn = (HttpURLConnection) url
					.openConnection();
			// 设置连接超时时间
			// 设置是否使用缓存
			// 设置是否从urlConn读入
			// 设置是否向urlConn写出
			urlConn.setRequestMethod("POST");
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setConnectTimeout(8000);
			// 设置通用的请求属性
			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// 得到请求的输出流对象
			OutputStream out = urlConn.getOutputStream();
			BufferedOutputStream bufferOutput = new BufferedOutputStream(out);
			bufferOutput.write(data.getBytes());
			bufferOutput.flush();
			bufferOutput.close();
			out.close();
			// 读取响应
			InputStream is = urlConn.getInputStream();
			int allreadybyte = 0;
			// 取数据
			while ((allreadybyte = is.read()) != -1) {
			}
			is.close();
			urlConn.disconnect();
			CLog.i("[NIMBUS]", "[NIMBUS] User info is submitted successfu."
					+ "\r\n" + data + "===>>");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (urlConn != null) {
				urlConn.disconnect();
			}
			return false;
		}
	}

	/**
	 * @param data
	 * @return
	 */
	private static boolean getServerConfig(String data) {
		// Posts the config request, reads the whole response in 128-byte chunks (1024 / 8), hands
		// it to mServerConfig.parse, then calls initNativeCrashAndCurl so any collectors the new
		// config enables can start.
		HttpURLConnection urlConn = null;
		try {
			// 新建一个URL对象
			URL url = new URL(ConfManager.mappInfo.configUrl);
			// 打开一个HttpURLConnection连接
			urlConn = (HttpURLConnection) url
					.openConnection();
			// 设置连接超时时间
			// 设置是否使用缓存
			// 设置是否从urlConn读入
			// 设置是否向urlConn写出
			urlConn.setRequestMethod("POST");
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setConnectTimeout(8000);
			// 设置通用的请求属性
			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// 得到请求的输出流对象
			OutputStream out = urlConn.getOutputStream();
			BufferedOutputStream bufferOutput = new BufferedOutputStream(out);
			bufferOutput.write(data.getBytes());
			bufferOutput.flush();
			bufferOutput.close();
			out.close();
			// 读取响应
			InputStream is = urlConn.getInputStream();
			/** 取得HTTP响应 */
			byte[] buf = new byte[1024 / 8];
			StringBuilder sb = new StringBuilder();
			while (true) {
				int read = is.read(buf);
				if (read != -1) {
					sb.append(new String(buf, 0, read));
				} else {
					break;
				}
			}
			// 解析配置
			if (mServerConfig != null) {
				mServerConfig.parse(sb.toString());
			}
			is.close();
			urlConn.disconnect();
			initNativeCrashAndCurl();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (urlConn != null) {
				urlConn.disconnect();
			}
			return false;
		}
	}

	private static boolean send(MBasic basic) {
		// Tries resend up to three times and stops at the first success: count runs 1, 2, 3, so a
		// batch that always fails costs three connections.
		int count = 1;
		boolean success = false;
		while (count <= 3 && !success) {
			success = resend(basic);
			count++;
		}
		return success;
	}

	/**
	 * 重新发送数据
	 * 
	 * @param basic
	 * @return
	 */
	private static boolean resend(MBasic basic) {
		boolean success = false;
		// A fresh connection is opened for each attempt, since an HttpURLConnection serves one
		// request; a null connection from getConn makes the attempt fail.
		HttpURLConnection conn = getConn();
		if (conn != null) {
			try {
				// 得到请求的输出流对象
				OutputStream out = conn.getOutputStream();
				BufferedOutputStream bufferOutput = new BufferedOutputStream(
						out);
				// The batch is URL-encoded and sent as the rumData form field.
				String ds = "rumData=" + URLEncoder.encode(basic.toString());
				bufferOutput.write(ds.getBytes());
				bufferOutput.flush();
				bufferOutput.close();
				out.close();

				// Reading the response to its end counts as success; statuses of 400 or above make
				// getInputStream throw and land in the catch.
				InputStream is = conn.getInputStream();
				/** 读取并丢弃HTTP响应 */
				while (is.read() != -1) {
				}
				is.close();
				conn.disconnect();
				success = true;
				CLog.i("[NIMBUS]", "Data is submitted successfully.");
				CLog.i("[NIMBUS]", "Data Info : " + basic.toString());
			} catch (Exception e) {
				e.printStackTrace();
				conn.disconnect();
				success = false;
			}
		}
		return success;
	}

	private static HttpURLConnection getConn() {
		// Prepares but does not connect; the connection is made when resend asks for the output
		// stream. Returns null when the data URL cannot be parsed.
		HttpURLConnection conn = null;
		try {
			// 新建一个URL对象
			URL url = new URL(ConfManager.mappInfo.dataURL);
			// 打开一个HttpURLConnection连接
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			// 设置连接超时时间
			// 设置是否使用缓存
			// 设置是否从urlConn读入
			// 设置是否向urlConn写出
			urlConn.setRequestMethod("POST");
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setConnectTimeout(8000);
			// 设置通用的请求属性
			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn = urlConn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}

	private static long prepareForSubmit(MBasic basic, String type,
			List<String> list) {
		// Loads every stored event of one type into list and returns the highest id among them, or
		// 0 when there are none; basic is not touched.
		long cutOff = 0;
		List<MEvent> eventList = db.getEventsByType(type);
		MEvent mEvent = null;
		for (int j = 0; j < eventList.size(); j++) {
			mEvent = eventList.get(j);
			list.add(mEvent.getEvent());
			if (mEvent.get_id() > cutOff) {
				cutOff = mEvent.get_id();
			}
		}
		return cutOff;
	}

	/**
	 * 准备发送
	 * 
	 * @return
	 */
	private static long prepareForSubmit(MBasic basic, int max) {
		// Adds up to max stored events to basic under their own types and returns the highest id
		// seen, e.g. ids 7, 12 and 9 give 12; 0 means the batch was empty.
		MEvent mEvent = null;
		long cutOff = 0;
		List<MEvent> eventList = db.getEvents(max);
		int n = eventList.size();
		if (n > 0) {
			for (int j = 0; j < n; j++) {
				mEvent = eventList.get(j);
				if (mEvent.get_id() > cutOff) {
					cutOff = mEvent.get_id();
				}
				String type = mEvent.getType();
				basic.addList(basic, type, mEvent.getEvent());
			}
		}
		return cutOff;
	}

	/**
	 * 更新session(会话)时间
	 */
	public static void updateSessionTime() {
		// Before startup sessionObserver is null and the call does nothing.
		if (sessionObserver != null) {
			sessionObserver.updateTime();
		}
	}

	/**
	 * 直接启线程发送数据
	 */
	private static class directThread implements Runnable {
		/**
		 * Carries one record from dbinsert to directSendData on a pool thread; any exception is
		 * swallowed and the send result is ignored.
		 */
		private String type;
		private String value;

		public directThread(String type, String value) {
			this.type = type;
			this.value = value;
		}

		@Override
		public void run() {
			try {
				directSendData(type, value);
			} catch (Exception e) {
			}
		}

	}

}
