/*
 * Owns one static FileLogger shared with the native side. createLoggerFile opens a new timestamped
 * file and passes FileLogger.sDebug to native code, log appends timestamped lines, and
 * closeLoggerFile flushes and closes the file. mFileLogger starts null, so log and closeLoggerFile
 * need createLoggerFile to run first.
 */
package com.duanqu.qupai.logger;

import android.util.Log;

import com.duanqu.qupai.jni.ANativeObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordLoggerManager extends ANativeObject {

    /**
     * Timestamp, six spaces, then the message.
     */
    private static final String LoggerFormat = "%s      %s";

    private static FileLogger mFileLogger = null;

    /**
     * HH is a 24-hour clock. SimpleDateFormat is not thread-safe, so log formats only while
     * holding lock.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("[ yyyy-MM-dd HH:mm:ss: +SSS ]");
    private static final Object lock = new Object();

    public static void createLoggerFile() {
        // This local formatter hides the static sdf and lives for one call only, so it needs no
        // lock. The file becomes ali_live/<year>_<month>_<day>_<hour>_<minute>_<second>_logger.txt
        // under the storage root.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

        StringBuilder fileLoggerPath = new StringBuilder(FileUtil.getSDCardPath());
        fileLoggerPath.append(File.separator)
                .append("ali_live")
                .append(File.separator)
                .append(sdf.format(new Date(System.currentTimeMillis())))
                .append("_")
                .append("logger.txt");

        mFileLogger = new FileLogger(fileLoggerPath.toString());
        mFileLogger.start();

        _createLoggerFile(FileLogger.sDebug);
    }

    public static void log(String message) {
        synchronized (lock) {
            Log.i("buffer count", "=====buffer count-- print log");
            String content = String.format(LoggerFormat, sdf.format(new Date(System.currentTimeMillis())), message);
            // FileLogger.d is the one stream level that writes regardless of sDebug.
            mFileLogger.d(content);
        }
    }

    public static void closeLoggerFile() {
        // Buffered lines are flushed before native code closes its side.
        mFileLogger.stop();
        _closeLoggerFile();
    }

    public static native void _initialize();

    public static native void _createLoggerFile(boolean debug);

    public static native void _closeLoggerFile();
}
