/*
 * Static logger that sends each message to Logcat, to an append-only file on external storage, or
 * to both, according to printEnabled and writeEnabled. init reads these flags from optional
 * logger_print and logger_write boolean resources and opens the file writers. Without init,
 * printing stays on and file writing stays off. Any write or close failure turns file writing off
 * until init runs again.
 */
package com.zenteno.core.log;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
    private static final String levelInfo = "INFO";
    private static final String levelDebug = "DEBUG";
    private static final String levelWarning = "WARNING";
    private static final String levelError = "ERROR";

    /**
     * Filled in order with the timestamp, level, tag and message.
     */
    private static String logFormat = "[%s][%s][%s] [%s]";
    private static String dateFormat = "yyyy-MM-dd kk:mm:ss";

    private static FileWriter fileWriter = null;
    private static BufferedWriter bufferedWriter = null;

    private static boolean printEnabled = true;
    private static boolean writeEnabled = false;

    public static void init(Context context) {
        try {
            int writeResId = context.getResources().getIdentifier("logger_write", "bool", context.getPackageName());
            int printResId = context.getResources().getIdentifier("logger_print", "bool", context.getPackageName());
            // getIdentifier returns 0 when the app defines no such resource, so the flag keeps its
            // default.
            if (writeResId != 0) {
                writeEnabled = context.getResources().getBoolean(writeResId);
            }
            if (printResId != 0) {
                printEnabled = context.getResources().getBoolean(printResId);
            }

            // File output needs mounted external storage. Otherwise writeEnabled is forced off
            // even when the resource asked for it.
            if (writeEnabled && Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String sdCard = Environment.getExternalStorageDirectory().getPath();
                File logFile = new File(sdCard, "app.log");
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // The writers are created only once, so repeated init calls keep appending through
                // the already open stream.
                if (fileWriter == null)
                    fileWriter = new FileWriter(logFile, true);
                if (bufferedWriter == null)
                    bufferedWriter = new BufferedWriter(fileWriter);
            } else {
                writeEnabled = false;
            }


        } catch (Exception ex) {
            // Any failure, such as being unable to create the file, turns file writing off but
            // leaves printing as configured.
            Log.e("ERROR", "instance logger error!!!!!" + " \n stop write log file!!!!!", ex);
            writeEnabled = false;
        }
    }

    /**
     * Formats one line with the current time and writes it at once. Flushing both writers on every
     * call puts each line in the file immediately, at the cost of one disk write per message.
     */
    public static void writeToFile(String level, String tag, String message) {
        if (message == null) {
            message = "null";
        }
        String logMessage = String.format(logFormat, DateFormat.format(dateFormat, System.currentTimeMillis()).toString(), level, tag, message);
        try {
            bufferedWriter.write(logMessage);
            bufferedWriter.newLine();
            bufferedWriter.flush();
            fileWriter.flush();
        } catch (Exception e) {
            Log.e("ERROR", "write log error!!!" + " \n stop write!!!!!!! ", e);
            writeEnabled = false;
        }
    }

    /**
     * Appends the throwable's stack trace to the message after a CRLF, then writes the result like
     * writeToFile. The finally block closes only the in-memory string writers, not the file
     * writers.
     */
    public static void writeToFileWithTrace(String level, String tag, String message, Throwable e) {
        if (message == null) {
            message = "null";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String temp = sw.getBuffer().toString();
        message = message + "\r\n" + temp;

        String logMessage = String.format(logFormat, DateFormat.format(dateFormat, System.currentTimeMillis()).toString(), level, tag, message);

        try {
            bufferedWriter.write(logMessage);
            bufferedWriter.newLine();
            bufferedWriter.flush();
            fileWriter.flush();
        } catch (Exception e1) {
            Log.e("ERROR", "write log error!!!!! \n stop write!!!!! ", e1);
            writeEnabled = false;
        } finally {
            closeQuietly(sw);
            closeQuietly(pw);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
            writeEnabled = false;
        }
    }

    /**
     * Gate used by the level methods without a throwable, so file I/O happens only while
     * writeEnabled is set.
     */
    private static void writeIfEnabled(String level, String tag, String message) {
        if (writeEnabled) {
            if (message == null) {
                message = "null";
            }
            writeToFile(level, tag, message);
        }
    }

    public static void info(String msg) {
        // The one-argument forms use the level name as the tag, so info("x") logs with tag INFO.
        Logger.info(levelInfo, msg);
    }

    public static void info(String tag, String msg) {
        if (printEnabled) {
            // A null message is replaced by the text null because Android Log methods reject a
            // null msg.
            if (msg == null) {
                msg = "null";
            }
            Log.i(tag, msg);
        }
        writeIfEnabled(levelInfo, tag, msg);
    }

    public static void verbose(String msg) {
        // Verbose messages reach the file under the INFO level name, since no separate verbose
        // level exists.
        Logger.verbose(levelInfo, msg);
    }

    public static void verbose(String tag, String msg) {
        if (printEnabled) {
            if (msg == null) {
                msg = "null";
            }
            Log.v(tag, msg);
        }
        writeIfEnabled(levelInfo, tag, msg);
    }

    public static void debug(String msg) {
        Logger.debug(levelDebug, msg);
    }

    public static void debug(String tag, String msg) {
        if (printEnabled) {
            if (msg == null) {
                msg = "null";
            }
            Log.d(tag, msg);
        }
        writeIfEnabled(levelDebug, tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void warning(String msg) {
        Logger.warning(levelWarning, msg);
    }

    public static void warning(String tag, String msg) {
        if (printEnabled) {
            if (msg == null) {
                msg = "null";
            }
            Log.w(tag, msg);
        }
        writeIfEnabled(levelWarning, tag, msg);
    }

    public static void error(String msg) {
        Logger.error(levelError, msg);
    }

    public static void error(String tag, String msg) {
        if (printEnabled) {
            if (msg == null) {
                msg = "null";
            }
            Log.e(tag, msg);
        }
        writeIfEnabled(levelError, tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void error(String msg, Throwable throwable) {
        Logger.error(levelError, msg, throwable);
    }

    public static void error(String tag, String msg, Throwable e) {
        if (printEnabled) {
            if (msg == null) {
                msg = "null";
            }
            Log.e(tag, msg, e);
        }
        // The stack trace reaches the file only through writeToFileWithTrace, and this
        // writeEnabled check guards that call.
        if (writeEnabled) {
            writeToFileWithTrace(levelError, tag, msg, e);
        }
    }
}
