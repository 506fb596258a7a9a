/*
 * Watches the path given to the constructor for files closed after writing, then asks the activity
 * manager for a process that is not responding. If that process is this app and ANR reporting is
 * on in MobileDispatcher.mServerConfig, it builds one ANR record and stores it in the nest_anr
 * table. onEvent starts a background thread that calls getLogcatErrorInfo until an error entry
 * appears. That method gathers the system's long message, the stacks of all live threads, this
 * process's section of the trace file and a short thread summary, escapes double quotes in each,
 * and hands them to anrInfo. The processid field is shared between onEvent and that thread and
 * decides whether a new check may start. As a FileObserver, it receives events only after
 * startWatching() is called on it.
 */
package com.ixnodor.agent.app.mobile.g2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FileObserver;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.AndroidCpuMemMonitor;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.events.MAnrEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class AnrListener extends FileObserver {
    private static final String TAG = "AnrListener";

    public static String ANR_TRACE_PATH = "";
    /**
     * Directory prefix that onEvent joins to the file name it receives, giving the path of the
     * trace file to read.
     */
    private static String ANR_PATH = "/data/anr/";

    /**
     * Marks the start of each thread block in the strings built here; anrThread splits on it to
     * find the first thread.
     */
    private static String START_PRE = "&&";
    /**
     * Stands in for newlines in every string placed in the record; anrInfo splits on it to cut the
     * short description.
     */
    private static String LINE = "<br>";

    // 一般检测到ANR,需要一段时间来生成trace文件,当文件检测到ANR时,要等待trace文件生成

    // Activity管理
    private ActivityManager mActivityManager = null;
    // Context
    private Context mContext = null;
    // ANR进程ID
    private int processid = -100;

    /**
     * Registers for CLOSE_WRITE only, so a file is examined after its writer has closed it; the
     * activity manager is kept for getProcessErrorStateInfo.
     */
    public AnrListener(Context context, String path) {
        // 监测文件或文件夹.
        super(path, FileObserver.CLOSE_WRITE);
        mContext = context;
        this.mActivityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
    }

    // 当事件发生时,此方法会被调用.
    // event:监测的事件类型. anrpath:事件发生的文件或文件夹名
    @Override
    public void onEvent(int event, final String anrpath) {
        CLog.i("[IXNODOR]", "ANR FileObserver type : " + event);
        // Only CLOSE_WRITE starts a check; any other event type is just logged above.
        switch (event) {
            case FileObserver.CLOSE_WRITE:
                // 关闭,有写入情况下
                CLog.i("[IXNODOR]", "ANR FileObserver CLOSE_WRITE.");
                // processid starts at -100 and is set to the own pid, so later writes are ignored
                // while the thread below waits, and for good once it has found an error entry.
                if (processid != android.os.Process.myPid()) {
                    processid = android.os.Process.myPid();
                    // The polling runs on a new thread, so this callback returns at once instead
                    // of blocking for up to 20 seconds.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 开始获取anr的所有数据
                                boolean tag = getLogcatErrorInfo(ANR_PATH
                                        + anrpath);

                                // The error state may not be published yet when the trace file
                                // closes, so this polls every 50 ms for up to 20 s, the time the
                                // system allows itself to write all ANR traces; if no error entry
                                // appears by then, processid is cleared so the next trace is checked.
                                int polls = 0;
                                // Example: if the error entry first shows on the third retry,
                                // about 150 ms of sleeping pass, tag becomes true and processid
                                // keeps this app's pid.
                                while (tag == false && ++polls <= 400) {
                                    // An interrupt only ends this 50 ms wait early; polling goes
                                    // on.
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {

                                    }
                                    tag = getLogcatErrorInfo(ANR_PATH + anrpath);
                                }
                                if (tag == false) {
                                    processid = -100;
                                }
                            } catch (Exception e) {
                                // Any exception from the checks is logged here and ends this
                                // thread.
                                e.printStackTrace();
                                CLog.e("[IXNODOR]",
                                        "ANR Exception : " + e.toString());
                            }
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds the current time, free memory and CPU usage to the prepared strings, stores the event's
     * string form in nest_anr, then ends the current session if an observer is set.
     */
    public void anrInfo(String anrID, String anrLogcat, String allThread,
                        String anrThread, String anrTrace) {
        MAnrEvent anrLog = new MAnrEvent();
        anrLog.anrID = anrID;
        anrLog.submitTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        anrLog.mem_free = EventsHolder.freeMem();
        anrLog.cpu_used = AndroidCpuMemMonitor.cpuUsedPercent.get();
        // With a limit of 3, the rest of the summary stays in the third piece and the short
        // description is the first two lines: "msg<br>  at p.A.f<br>  at p.B.g<br>" gives "msg<br>
        // at p.A.f<br>".
        String[] shortMsgTmp = anrThread.split(LINE, 3);

        anrLog.shortDesc = shortMsgTmp[0] + LINE + shortMsgTmp[1] + LINE;
        anrLog.anrType = "";

        anrLog.anrLogcat = anrLogcat;
        anrLog.allThread = allThread;
        anrLog.anrThread = anrThread;
        anrLog.anrTrace = anrTrace;
        CLog.i("[IXNODOR]", "Anr Data Info : " + anrLog.toString());
        MobileDispatcher.dbinsert(anrLog.toString(), "nest_anr");

        if(MobileDispatcher.sessionObserver != null){
            MobileDispatcher.sessionObserver.finishSession();
        }
    }

    // ANR感测以及获取相应的数据
    public boolean getLogcatErrorInfo(String anrPath) {
        // Returns false when no process is listed as not responding. Any such entry returns true,
        // even one for another process or with reporting off, and so stops the polling in onEvent.
        boolean result = false;

        ActivityManager.ProcessErrorStateInfo errorInfo = getProcessErrorStateInfo();

        if (errorInfo == null) {
            return result;
        } else {
            // A record is built only when the not-responding process is this one.
            if (errorInfo.pid == android.os.Process.myPid()) {
                if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenAnr) {
                    CLog.i("[IXNODOR]", "Anr begin...");
                    String anrID = StringUtil.getUniqueID();
                    // An empty longMsg is compared by contents and becomes null, so no record is
                    // stored for it.
                    String longMsg = "".equals(errorInfo.longMsg) ? null
                            : errorInfo.longMsg.replace("\n", LINE);
                    String allthread = getAllThreadInfo();
                    // processid holds this app's pid here, set by onEvent, so only this process's
                    // section of the trace file is read. The traces are escaped before anrThread
                    // reads them.
                    String traces = replaceString(readTraces(anrPath, processid + ""));
                    String anrthread = anrThread(traces, errorInfo.shortMsg);
                    longMsg = replaceString(longMsg);
                    allthread = replaceString(allthread);
                    anrthread = replaceString(anrthread);
                    // Of the four, only longMsg can be null at this point, when the system message
                    // was empty; then nothing is stored.
                    if (longMsg != null && allthread != null && traces != null && anrthread != null) {
                        anrInfo(anrID, longMsg, allthread, anrthread, traces);
                    }
                }else{
                    // With ANR reporting off or no server config, the session is still ended but
                    // no record is stored.
                    if(MobileDispatcher.sessionObserver != null){
                        MobileDispatcher.sessionObserver.finishSession();
                    }
                }

            }
            result = true;
        }
        return result;
    }

    /**
     * 从shortMsg中取出原因：去掉"ANR "前缀以及"("之后的内容
     */
    private static String splitShortMsg(String shortMsg) {
        String abnaormalReason = "";
        try {
            if (shortMsg.startsWith("ANR ")) {
                abnaormalReason = shortMsg.substring(4);
            } else {
                abnaormalReason = shortMsg;
            }
            if (abnaormalReason.indexOf("(") >= 0) {
                abnaormalReason = abnaormalReason.substring(0,
                        abnaormalReason.indexOf("("));
            }
        } catch (Exception e) {
            abnaormalReason = shortMsg;
        }
        return abnaormalReason;
    }

    /**
     * 获取处于无响应(ANR)状态的进程信息
     */
    public ActivityManager.ProcessErrorStateInfo getProcessErrorStateInfo() {
        // Returns the first listed process whose condition is NOT_RESPONDING, passing over crashed
        // ones. It returns null when the list is null or holds no such entry.
        List<ActivityManager.ProcessErrorStateInfo> processes = this.mActivityManager
                .getProcessesInErrorState();

        if (processes != null) {
            for (ActivityManager.ProcessErrorStateInfo info : processes) {
                if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 遍历所有线程,拼接各线程的堆栈信息
     */
    public String getAllThreadInfo() {
        String ThreadInfo = "";
        // Takes a snapshot of every live thread's stack in this process; the output order follows
        // the map's iteration.
        Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
        if(traces == null){
            return ThreadInfo;
        }
        StringBuilder strBuilder = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> stackTrace : traces.entrySet()) {
            // Threads with no frames are left out, and blank frames are skipped below. Example
            // output for one thread: "&&main:<br>  at p.A.f(A.java:10)<br>".
            if (stackTrace.getValue() != null
                    && stackTrace.getValue().length != 0) {
                strBuilder.append(START_PRE + stackTrace.getKey().getName()
                        + ":" + LINE);
                for (StackTraceElement stackTraceElement : stackTrace
                        .getValue()) {
                    if (!stackTraceElement.toString().trim().equals("")) {
                        strBuilder.append("  at " + stackTraceElement.toString())
                                .append(LINE);
                    }
                }
            }
        }
        ThreadInfo = strBuilder.toString();
        return ThreadInfo;
    }

    /**
     * 读取Traces文件中指定进程的线程堆栈（从"pid "行之后的第一个线程开始,到"end "行结束） <br>
     * <ol>
     * <li>Traces文件一般出现在/data/anr/.</li>
     * </ol>
     */
    @SuppressWarnings({"resource"})
    public String readTraces(String traceSrcPath, String appPid) {
        // Returns an empty string when the file does not exist; after an I/O error it returns
        // whatever was collected up to that point.
        String traceInfos = "";
        StringBuilder strBuilder = new StringBuilder();
        File traceFilePath = new File(traceSrcPath);
        if (traceFilePath.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(
                        traceFilePath);
                InputStreamReader inputStreamReader = new InputStreamReader(
                        fileInputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(
                        inputStreamReader);

                // NOPID lasts until this pid's header line, PIDTHREAD until the first thread
                // header (a line starting with a quote), and THREAD while lines are copied up to
                // this pid's end line.
                final int NOPID = 1;
                final int PIDTHREAD = 2;// pid is ok！but thread is a dirty data
                final int THREAD = 3;

                String pidPrefix = "pid " + appPid;
                String pidSuffix = "end " + appPid;
                String readLine = "";
                int lineState = NOPID;
                while ((readLine = bufferedReader.readLine()) != null) {
                    // Blank lines are dropped in every state.
                    if (readLine.trim().equals(""))
                        continue;

                    if (lineState == NOPID) {

                        // Matched with a trailing space, so "pid 12" does not match a line for pid 123.
                        if (readLine.contains(pidPrefix + " ")) {
                            lineState = PIDTHREAD;
                        }

                    } else if (lineState == PIDTHREAD) {

                        // Lines between the pid header and the first thread header are not copied.
                        if (readLine.trim().startsWith("\"")) {
                            strBuilder.append(START_PRE + readLine).append(LINE);
                            lineState = THREAD;
                        }

                    } else if (lineState == THREAD) {

                        // Copying stops at the first line containing "end <pid>"; if none appears,
                        // lines run to the end of the file.
                        if (!readLine.contains(pidSuffix)) {
                            // Each thread header gets the START_PRE prefix, so anrThread can split
                            // the text into thread blocks.
                            if (readLine.trim().startsWith("\"")) {
                                strBuilder.append(START_PRE + readLine).append(
                                        LINE);
                            } else {
                                strBuilder.append(readLine + LINE);
                            }
                        } else {
                            break;
                        }

                    }
                }
                fileInputStream.close();
                inputStreamReader.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            traceInfos = strBuilder.toString();
        }

        return traceInfos;
    }

    /**
     * Builds the summary: shortMsg on its own line, then frames from the first thread block of
     * traces. Frames are copied from the first one naming this app's package onward, or all frames
     * of the block if none does. Example: frames a.X.f, com.app.Y.g, a.Z.h with package com.app
     * yield the last two.
     */
    private String anrThread(String traces, String shortMsg) {
        String anrthread = "";
        if(traces == null && shortMsg == null){
            return anrthread;
        }
        StringBuilder mBuilder = new StringBuilder();
        if(shortMsg != null){
            mBuilder.append(shortMsg + LINE);
        }

        if(traces == null){
            anrthread = mBuilder.toString();
            return anrthread;
        }
        boolean IS_OWN_THREAD = false;
        // Text from readTraces begins with START_PRE, so element 0 is empty and element 1 is the
        // first thread block. split takes a regex, and "&&" matches literally.
        String[] arrThread = traces.split(START_PRE);
        if (arrThread.length > 1) {
            String[] arrOneThread = arrThread[1].toString().split(LINE);
            for (int i = 0; i < arrOneThread.length; i++) {
                String contentTrim = arrOneThread[i].toString().trim();
                if (contentTrim.equals("")) {
                    continue;
                }
                // Thread header and state lines do not start with "at" and are never copied.
                if (contentTrim.startsWith("at")) {
                    if (IS_OWN_THREAD) {
                        mBuilder.append(arrOneThread[i].toString() + LINE);
                    } else {
                        if (contentTrim.contains(this.mContext.getPackageName())) {
                            mBuilder.append(arrOneThread[i].toString() + LINE);
                            IS_OWN_THREAD = true;
                        }

                    }
                }
            }
            if (IS_OWN_THREAD == false) {
                for (int i = 0; i < arrOneThread.length; i++) {
                    String contentTrim = arrOneThread[i].toString().trim();
                    if (contentTrim.equals("")) {
                        continue;
                    }
                    if (contentTrim.startsWith("at")) {
                        mBuilder.append(arrOneThread[i].toString() + LINE);
                    } else {
                        continue;
                    }
                }
            }
        } else {
            // Without any START_PRE marker, as with an empty traces string, the whole string is
            // appended as it is.
            mBuilder.append(arrThread[0].toString());
        }
        anrthread = mBuilder.toString();
        return anrthread;
    }

    /**
     * Puts a backslash before each double quote, so a"b becomes a\"b. null passes through
     * unchanged, and getLogcatErrorInfo relies on that to skip a record.
     */
    private String replaceString(String datastring) {
        String dataBuilder = "";
        if (datastring != null) {
            dataBuilder = datastring.replace("\"", "\\\"");
        } else {
            dataBuilder = null;
        }
        return dataBuilder;
    }
}
