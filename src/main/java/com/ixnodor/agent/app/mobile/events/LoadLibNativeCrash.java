/*
 * Builds native crash reports. When crash collection is enabled, printLog fills an
 * MThreadBreakdown with crash type 2, an ABI guessed from /proc/cpuinfo, free memory, the signal
 * name, the native stack and the Java stacks of all threads. It then stores the report as a
 * "thread_breakdowns" row and finishes the current session. The stack text is kept on one line:
 * "&&" opens each section or thread, and "||" ends each line. nativeInit and MakeNativeCrash are
 * implemented in native code.
 */
package com.ixnodor.agent.app.mobile.events;

import android.os.Build;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

public class LoadLibNativeCrash {
    private static String START_PRE = "&&";
    private static String LINE = "||";

    /**
     * Maps signal numbers to names. A number not listed here leaves crash_name as "-".
     */
    private static Map<Integer, String> mSIG;

    static {
        mSIG = new TreeMap();
        mSIG.put(new Integer(4), "SIGILL");
        mSIG.put(new Integer(5), "SIGTRAP");
        mSIG.put(new Integer(6), "SIGABRT");
        mSIG.put(new Integer(8), "SIGFPE");
        mSIG.put(new Integer(10), "SIGBUS");
        mSIG.put(new Integer(11), "SIGSEGV");
        mSIG.put(new Integer(16), "SIGSTKFLT");
    }
	
	public native static void nativeInit();
    public native static void MakeNativeCrash();

    public static void printLog(String signalInfo, String nativeInfo) {
        Integer id = null;
        if (MobileDispatcher.mServerConfig == null
                || !MobileDispatcher.mServerConfig.isOpenCrash) {
            return;
        }
        MThreadBreakdown report = new MThreadBreakdown();
        report.crash_type = 2;
        report.cpu_arch = LoadLibNativeCrash.getCpuArchitecture();
        report.mem_free = EventsHolder.freeMem();
        String sig = "-";
        if (null != signalInfo) {
            // signalInfo is split on spaces into at most three parts, and the second part is the
            // signal number. For example "signal 6 ..." gives id 6 and crash_name "SIGABRT(6)". A
            // missing or non-numeric second part throws before anything is stored.
            String[] signals = signalInfo.split(" ", 3);
            id = Integer.valueOf(signals[1]);
            if (mSIG.get(id) != null) {
                sig = mSIG.get(id) + "(" + id + ")";
            }
        }
        report.crash_name = sig;
        try {
            report.native_track = LoadLibNativeCrash.getNativeStack(nativeInfo);

            // 在 Android 5、6 上遇到 SIGABRT 时不收集所有线程信息
            String sdkInt = Build.VERSION.RELEASE;
            // This depends on id having been set above. With a null signalInfo, id stays null and
            // all threads are always collected.
            if (id != null && id == 6 && (sdkInt.startsWith("5") || sdkInt.startsWith("6"))) {
                report.track_details = "";
            } else {
                report.track_details = LoadLibNativeCrash.getAllThreadInfo();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Two separate timer calls, so collect_time and timestamp can differ slightly.
        report.collect_time = IxnodorTimer.getIxnodorTimeMilli();
        report.timestamp = IxnodorTimer.getIxnodorTimeMilli();
        CLog.i("[IXNODOR]", "NDK Crash Data Info : " + report.toString());
        MobileDispatcher.dbinsert(report.toString(), "thread_breakdowns");

		if (MobileDispatcher.sessionObserver != null) {
			MobileDispatcher.sessionObserver.finishSession();
		}
	}
	
	public static String getNativeStack(String nativeInfo) throws IOException {
        if (null == nativeInfo) {
            return "";
        }

        // The text is re-read as UTF-8 lines. For example "  #00 pc 1a\n\n  #01 pc 2b" gives
        // "&&native stacktrace:||#00 pc 1a||#01 pc 2b||", with blank lines dropped and the rest
        // trimmed.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new ByteArrayInputStream(nativeInfo.getBytes(Charset.forName("utf8"))), Charset
                .forName("utf8")));

        StringBuffer info = new StringBuffer(START_PRE + "native stacktrace:" + LINE);
        String line;
        while ((line = reader.readLine()) != null) {
            // 去除没用的空行和空格
            if (line.trim().equals("")) {
                continue;
            }
            info.append(line.trim() + LINE);
        }
        return info.toString();
    }
	
	public static String getAllThreadInfo() {
        StringBuilder stackInfo = null;
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        if (null == threads) {
            return null;
        }

        stackInfo = new StringBuilder(START_PRE + "AllThreadInfo:" + LINE);

        // Threads with empty stacks are skipped. Each remaining thread adds "&&name:||" and then
        // one "  at frame||" for each frame, in the map's iteration order.
        for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
            if (null == entry.getValue() || entry.getValue().length == 0) {
                continue;
            }

            stackInfo.append(START_PRE + entry.getKey().getName() + ":" + LINE);
            for (StackTraceElement stackTraceElem : entry.getValue()) {
                if (stackTraceElem.toString().trim().equals("")) {
                    continue;
                }
                stackInfo.append("  at " + stackTraceElem.toString()).append(LINE);
            }
        }

        return stackInfo.toString();
    }
	
	public static String getCurThreadInfo() {
        boolean flag = true;
        StringBuilder stackInfo = null;
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        if (null == threads) {
            return null;
        }
        stackInfo = new StringBuilder();

        for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
            stackInfo.append(START_PRE + "java stacktrace:" + LINE);
            // flag lets frames come only from the first thread with a non-empty stack, and which
            // thread that is depends on the map's iteration order.
            if (null != entry.getValue() && entry.getValue().length != 0 && flag) {
                for (StackTraceElement stackTraceElem : entry.getValue()) {
                    if (stackTraceElem.toString().trim().equals("")) {
                        continue;
                    }
                    stackInfo.append("  at " + stackTraceElem.toString()).append(LINE);
                }

                flag = false;
            }
        }

        return stackInfo.toString();
    }
	
	public static String getCpuArchitecture() {
        String[] cpuInfo = { "", "", "" };

        try {
            FileInputStream fileInputStream = new FileInputStream("/proc/cpuinfo");
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                String str = "";
                while ((str = bufferedReader.readLine()) != null) {
                    // Only lines with exactly one ':' are looked at. Later matching lines
                    // overwrite earlier values, so a "cpu family" line after "Processor" replaces
                    // the ARM version.
                    String[] info = str.split(":");
                    if (info.length == 2) {
                        String key = info[0].trim();
                        String value = info[1].trim();
                        if (key.compareTo("Processor") == 0) {
                            String arch = "";
                            // The version is the run of digits right after "ARMv". For "ARMv7
                            // Processor rev 1 (v7l)", scanning starts at index 4 and yields "7",
                            // with bitness 32 because "64" is absent. If "ARMv" is missing,
                            // indexOf gives -1, so scanning starts at index 3.
                            int startIndex = value.indexOf("ARMv") + 4;
                            for (int i = startIndex; i < value.length(); i++) {
                                String tmp = value.charAt(i) + "";
                                if (tmp.matches("\\d")) {
                                    arch += tmp;
                                } else {
                                    break;
                                }
                            }
                            cpuInfo[0] = "ARM";
                            cpuInfo[1] = arch;
                            if (value.contains("64")) {
                                cpuInfo[2] = "64";
                            } else {
                                cpuInfo[2] = "32";
                            }
                            continue;
                        }
                        if (key.compareToIgnoreCase("model name") == 0) {
                            if (value.contains("Intel")) {
                                cpuInfo[0] = "INTEL";
                            }
                            continue;
                        }
                        if (key.compareToIgnoreCase("cpu family") == 0) {
                            cpuInfo[1] = value;
                            continue;
                        }
                    }
                }
            } finally {
                // Readers are closed in reverse order of creation even when parsing throws. Any
                // failure is caught below and leaves the fields empty.
                bufferedReader.close();
                inputStreamReader.close();
                fileInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String osArchitecture = "";
        // Only three results are possible: "armeabi-v7a" for ARM version 7, "armeabi" for any
        // other ARM value, and "" for Intel, unknown CPUs or an unreadable file.
        if (cpuInfo[0].equals("ARM") && cpuInfo[1].equals("7")) {
            osArchitecture = "armeabi-v7a";
        } else if (cpuInfo[0].equals("ARM")) {
            osArchitecture = "armeabi";
        }

        return osArchitecture;
    }
}
