/*
 * Static crash report facts. loadFromContext fills them from Build and the PackageManager and
 * creates the "crash" directory under the app's files dir. Until it runs every field is null, and
 * CrashManager then writes no reports.
 */
package com.duanqu.qupai.live.crashmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * App and device facts written into crash reports, loaded once at startup.
 */
public final class CrashManagerConstants {

    /** Directory where crash reports are written. */
    public static String FILES_PATH = null;
    public static String APP_PACKAGE = null;
    public static String APP_VERSION = null;
    public static String APP_VERSION_NAME = null;
    public static String ANDROID_VERSION = null;
    public static String PHONE_MODEL = null;
    public static String PHONE_MANUFACTURER = null;

    private CrashManagerConstants() {
    }

    public static void loadFromContext(Context context) {
        ANDROID_VERSION = Build.VERSION.RELEASE;
        PHONE_MODEL = Build.MODEL;
        PHONE_MANUFACTURER = Build.MANUFACTURER;
        APP_PACKAGE = context.getPackageName();
        File dir = new File(context.getFilesDir(), "crash");
        // Creates the directory and any missing parents.
        dir.mkdirs();
        FILES_PATH = dir.getAbsolutePath();
        try {
            // If the package is not found, the version fields keep their earlier values, null on
            // the first load.
            PackageInfo info = context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            // The integer version code is stored as a decimal string, e.g. 12 becomes "12".
            APP_VERSION = String.valueOf(info.versionCode);
            APP_VERSION_NAME = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
