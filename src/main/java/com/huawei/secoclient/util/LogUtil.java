package com.huawei.secoclient.util;

import android.util.Log;

import com.huawei.secoclient.app.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log: every line goes to android.util.Log, and the lines the current file level allows are
 * also appended to a file under AppConfig.logDir, so the feedback screen has logs to collect.
 * File levels: error lines have level 3, debug and info lines level 4. The feedback switch sets
 * level 4 (on: everything is written) or 3 (off: only errors are written).
 */
public class LogUtil {

    private static final int LEVEL_ERROR = 3;
    private static final int LEVEL_DEBUG = 4;
    private static final String LOG_FILE_NAME = "vpn_app.log";

    /**
     * Highest line level written to the file; errors only until the feedback switch says otherwise.
     */
    private static int fileLogLevel = LEVEL_ERROR;

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * Sets the file level: 4 writes debug, info and error lines, 3 only error lines.
     */
    public static void nativeSetLogLevel(int level) {
        fileLogLevel = level;
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
        writeToFile(LEVEL_ERROR, "E", tag, msg);
    }

    /**
     * Logs the message at error level followed by the throwable's stack trace.
     */
    public static void logErrorWithThrowable(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
        writeToFile(LEVEL_ERROR, "E", tag, msg + "\n" + Log.getStackTraceString(throwable));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
        writeToFile(LEVEL_DEBUG, "D", tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
        writeToFile(LEVEL_DEBUG, "I", tag, msg);
    }

    /**
     * Appends "time priority/tag: msg" to the log file when the line's level is allowed. Nothing
     * is written before AppConfig has set the log folder. Synchronized because the service, the
     * native callbacks and the screens log from different threads.
     */
    private static synchronized void writeToFile(int level, String priority, String tag, String msg) {
        if (level > fileLogLevel || AppConfig.logDir == null) {
            return;
        }
        File dir = new File(AppConfig.logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, LOG_FILE_NAME), true);
            writer.write(TIME_FORMAT.format(new Date()) + " " + priority + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e("LogUtil", "log file write failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e("LogUtil", "log file close failed: " + e);
                }
            }
        }
    }
}
