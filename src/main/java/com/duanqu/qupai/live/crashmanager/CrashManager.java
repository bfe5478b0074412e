/*
 * registerHandler installs a handler that wraps the current default uncaught exception handler. On
 * a crash it writes a report through saveReport, then passes the exception on. Reports are written
 * only after CrashManagerConstants.loadFromContext has set the report directory.
 */
package com.duanqu.qupai.live.crashmanager;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes an uncaught exception to a report file in CrashManagerConstants.FILES_PATH, then lets the
 * previous handler (normally the system one, which ends the process) handle it.
 */
public final class CrashManager {

    private static final String TAG = "CrashManager";

    private CrashManager() {
    }

    public static void registerHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Registering twice would chain the handler to itself and write every report twice.
        if (previous instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(previous));
    }

    private static final class Handler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler mPrevious;

        Handler(Thread.UncaughtExceptionHandler previous) {
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            saveReport(thread, ex);
            // With no previous handler, nothing more is done after the report.
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, ex);
            }
        }
    }

    private static void saveReport(Thread thread, Throwable ex) {
        // Null until CrashManagerConstants.loadFromContext runs, so earlier crashes leave no
        // report.
        if (CrashManagerConstants.FILES_PATH == null) {
            return;
        }
        PrintWriter writer = null;
        try {
            // The file is named by the current time in milliseconds followed by ".stacktrace".
            File file = new File(CrashManagerConstants.FILES_PATH, System.currentTimeMillis() + ".stacktrace");
            writer = new PrintWriter(new FileWriter(file));
            writer.println("Package: " + CrashManagerConstants.APP_PACKAGE);
            writer.println("Version: " + CrashManagerConstants.APP_VERSION + " (" + CrashManagerConstants.APP_VERSION_NAME + ")");
            writer.println("Android: " + CrashManagerConstants.ANDROID_VERSION);
            writer.println("Manufacturer: " + CrashManagerConstants.PHONE_MANUFACTURER);
            writer.println("Model: " + CrashManagerConstants.PHONE_MODEL);
            writer.println("Thread: " + thread.getName());
            writer.println("Date: " + new Date());
            writer.println();
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "could not save crash report", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
