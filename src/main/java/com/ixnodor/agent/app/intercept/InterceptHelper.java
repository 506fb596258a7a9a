/*
 * Captures Java exceptions as thread-breakdown records and keeps per-thread exception and
 * connection state in static maps. handleException installs a default uncaught-exception handler.
 * While the crash switch is on, that handler turns the throwable into an MThreadBreakdown, inserts
 * it under "thread_breakdowns", and ends the current session. It then always passes the exception
 * on to the handler it replaced. caughtException builds the same record for an exception the app
 * caught, without checking the switch. joinStackTrace turns a throwable and its causes into one
 * "||"-separated text capped near 10240 characters, and records the first frame whose class is in
 * ConfManager.userClassNames as the crash location.
 */
package com.ixnodor.agent.app.intercept;

import android.graphics.Bitmap;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.AndroidCpuMemMonitor;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.events.MThreadBreakdown;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class InterceptHelper {

	public static Random rand = new Random(System.nanoTime());
	/**
	 * Keyed by thread, so each thread holds at most one entry.
	 */
	public static Map<Thread, Object> intermediates = new ConcurrentHashMap<Thread, Object>();
	
	/**
	 * Each list is created and appended to only by its own thread in handleUnthrownException.
	 */
	public static Map<Thread, List<Throwable>> unThrownExceptions = new ConcurrentHashMap<Thread, List<Throwable>>();

	public static void handleUnthrownException(final Object e) {
		// Values that are not Throwables are ignored.
		if (e instanceof Throwable) {
			final Throwable ee = (Throwable) e;
			List<Throwable> thrownpList = unThrownExceptions.get(Thread.currentThread());
			if(null == thrownpList){
				thrownpList = new ArrayList<Throwable>();
				unThrownExceptions.put(Thread.currentThread(), thrownpList);
			}
			thrownpList.add(ee);
		}
	}

	/**
	 * HttpURLConnection拦截
	 * @param intermediate
	 */
	public static void httpURLConnection(final HttpURLConnection intermediate) {
		// A later call on the same thread replaces the connection stored earlier.
		InterceptHelper.intermediates.put(Thread.currentThread(), intermediate);
	}
	
	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	public static void handleException() {
		// Read before the new handler is installed, so the new handler can pass the exception on
		// to it.
		final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

		// 设置自定义异常处理器
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				try {
					// A null config means the server settings are not yet known; this is treated
					// as crash off, and only the session is finished.
					if(null != MobileDispatcher.mServerConfig &&
							MobileDispatcher.mServerConfig.isOpenCrash) {
						final InterceptHelper.StackTraceInfo ee = new StackTraceInfo();
						CLog.i("[IXNODOR]", "Java Crash begin...");
						InterceptHelper.joinStackTrace(e, ee);
						StackTraceElement[] stackElements = e.getStackTrace();
						// If no frame matched a user class, the top frame of the throwable is used
						// as the location.
						if (ee.lineNum == null && stackElements.length > 0) {
							StackTraceElement stackElement = stackElements[0];
							ee.lineNum = "" + stackElement.getLineNumber();
							ee.userClassName = stackElement.getClassName();
							ee.userMethodName = stackElement.getMethodName();
						}

						String logDetail = ee.printer.toString();
						MThreadBreakdown mThreadBreak = new MThreadBreakdown();
						mThreadBreak.class_name = ee.userClassName;
						mThreadBreak.method_name = ee.userMethodName;
						mThreadBreak.lineNum = ee.lineNum;
						mThreadBreak.mem_free = EventsHolder.freeMem();
						mThreadBreak.cpu_used = AndroidCpuMemMonitor.cpuUsedPercent.get();
						mThreadBreak.collect_time = IxnodorTimer.getIxnodorTimeMilli();
						mThreadBreak.timestamp = IxnodorTimer.getIxnodorTimeMilli();
						// Double quotes in the trace are replaced with single quotes before the
						// record is built.
						mThreadBreak.track_details = logDetail == null ? "" : logDetail.replace("\"", "'");
						// The crash name is the full class name here, whereas caughtException
						// prefers the message.
						mThreadBreak.crash_name = e.getClass().getName() == null ? "-" : e.getClass().getName();

						// 将数据提交给 MobileDispatcher 处理
						MobileDispatcher.dbinsert(mThreadBreak.toString(), "thread_breakdowns");

						// 先结束会话，再开启下一个会话
						if (MobileDispatcher.sessionObserver != null) {
							MobileDispatcher.sessionObserver.finishSession();
						}

						CLog.i("[IXNODOR]", "Java Crash Data Info : " + mThreadBreak.toString());
					} else { // 当crash开关未打开时，上一个session还是会立即结束
						if (MobileDispatcher.sessionObserver != null) {
							MobileDispatcher.sessionObserver.finishSession();
						}
					}
				} catch (Exception ex) {
				} finally {
					// Running in finally means the previous handler still gets the exception even
					// if recording throws.
					if(null != oldHandler) {
						oldHandler.uncaughtException(thread, e);
					}
				}
			}});
	}

	static class BitmapHolder {
		Bitmap bmp;
	}

	static class StackTraceInfo {
		StringBuilder printer = new StringBuilder();
		String lineNum; // crash发生的行号，
		String userClassName; // crash位置的上层类名
		String userMethodName; // crash位置的上层类方法名
	}
	
	/**
	 * Unlike the uncaught path, no memory or CPU values are filled in. If the message is null the
	 * simple class name is used, so a NullPointerException without a message is named
	 * "NullPointerException".
	 */
	public static void caughtException(final Throwable se) {
		final InterceptHelper.StackTraceInfo ee = new InterceptHelper.StackTraceInfo();
		CLog.e("[IXNODOR]", "Try-catch begin...");
		InterceptHelper.joinStackTrace(se, ee);
		StackTraceElement[] stackElements = se.getStackTrace();
		if (ee.lineNum == null && stackElements.length > 0) {
			StackTraceElement stackElement = stackElements[0];
			ee.lineNum = ""+stackElement.getLineNumber();
			ee.userClassName = stackElement.getClassName();
			ee.userMethodName = stackElement.getMethodName();
		}
		
		String logDetail = ee.printer.toString();
		MThreadBreakdown mThreadBreak = new MThreadBreakdown();
		mThreadBreak.class_name = ee.userClassName;
		mThreadBreak.method_name = ee.userMethodName;
		mThreadBreak.lineNum = ee.lineNum;
		mThreadBreak.collect_time = IxnodorTimer.getIxnodorTimeMilli();
		mThreadBreak.timestamp = IxnodorTimer.getIxnodorTimeMilli();
		mThreadBreak.track_details = logDetail.replace("\"", "'");
		mThreadBreak.crash_name = null == se.getMessage()?null:se.getMessage().replace("\"", "'");
		if(mThreadBreak.crash_name == null){
			mThreadBreak.crash_name = se.getClass().getSimpleName();
		}

		// 将数据提交给 MobileDispatcher 处理
		CLog.i("[IXNODOR]", "Try-catch Data Info : " + mThreadBreak.toString());
		MobileDispatcher.dbinsert(mThreadBreak.toString(), "thread_breakdowns");
	}

	public static void joinStackTrace(final Throwable e, InterceptHelper.StackTraceInfo ee) {
		Throwable q = e;
		InterceptHelper.StackTraceInfo t = ee;
		// The length is checked before each append, so the text can end up to one 200-character
		// entry past 10240.
		while (q != null && (t == null || t.printer == null || t.printer.length() <= 10240)) {
			if (t == null) {
				t = new StackTraceInfo();
			}
			t.printer.append(q.toString() + "||");
			StackTraceElement[] stackTrace = q.getStackTrace(); // 获取java异常输出栈跟踪数据
			for (int i = 0; i < stackTrace.length; i++) {
				// At most 101 frames, indices 0 to 100, are written per throwable.
				if (i > 100) {
					break;
				}
				if (t.printer.length() > 10240) {
					// This return stops the remaining frames and also skips all causes.
					return;
				}
				StackTraceElement element = stackTrace[i];
				String s = "  at " + element + "||";
				if (s.length() > 200) { // 单条能够打印的条目长度不能大于200
					// An overlong frame stops this throwable's frames, but its cause is still
					// written.
					break;
				}
				t.printer.append(s);
				// Frames run from the throw point outward and only the first match is kept, so the
				// recorded location is the user frame nearest the throw.
				if (t.userClassName == null) {
					// 只有在获取crash行号未被赋值时，才进行循环赋值
					Iterator<String> iterator = ConfManager.userClassNames.iterator();
					while (iterator.hasNext()) {
						String className = iterator.next();
						if (element.getClassName().equals(className)) {
							t.lineNum = "" + element.getLineNumber();
							t.userClassName = element.getClassName();
							t.userMethodName = element.getMethodName();
							break;
						}
					}
				}
			}
			q = q.getCause();
			if (q != null) {
				// 抛出异常中的 cause 内容不为空
				t.printer.append("Caused by:||");
				joinStackTrace(q, t);
				// cause 已由递归调用输出
				break;
			}
		}
	}
	
	/**
	 * Uses the same format as joinStackTrace, but with no per-throwable frame cap and a
	 * 1024-character limit per frame line. The unconditional break makes the loop run once, and
	 * causes are handled only by the recursion.
	 */
	public static void joinStackTrace1(final Throwable e, InterceptHelper.StackTraceInfo ee) {
		Throwable q = e;
		InterceptHelper.StackTraceInfo t = ee;
		while (q != null && (t == null || t.printer == null || t.printer.length() <= 10240)) {
			if (t == null) {
				t = new InterceptHelper.StackTraceInfo();
			}
			t.printer.append(q.toString() + "||");
			StackTraceElement[] stackTrace = q.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				if (t.printer.length() > 10240) { // 10240:打印内容最大设定为10k
					return;
				}
				StackTraceElement element = stackTrace[i];
				String s = "  at " + element +"||";
				if (s.length() > 1024) { // 单条能够打印的条目长度不能大于1024
					break;
				}
				t.printer.append(s);
				if (t.userClassName == null) {
					Iterator<String> titerator = ConfManager.userClassNames.iterator();
					while(titerator.hasNext()) { 
						String classNameString = titerator.next();
						if (element.getClassName().equals(classNameString)) {
							t.lineNum = ""+element.getLineNumber();
							t.userClassName = element.getClassName();
							t.userMethodName = element.getMethodName();
							break;
						}
					}
				}
			}
			Throwable thwcause = q.getCause();
			if (thwcause != null) {
				t.printer.append("Caused by:||");
				joinStackTrace1(thwcause, t);
			}
	        break;
		}
	}
}
