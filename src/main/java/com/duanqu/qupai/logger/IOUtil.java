/*
 * Static helpers that write single lines to a file or an open writer and read typed values from
 * the app's manifest meta-data. Each reader asks the PackageManager for this package's
 * ApplicationInfo with GET_META_DATA. It keeps its fallback when the lookup fails or the app
 * declares no meta-data, and otherwise uses the Bundle getter. Write errors are caught and
 * dropped, so a failed write returns normally.
 */
package com.duanqu.qupai.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class IOUtil {
    public static void writeToFile(String filePath, String stream) {

    }

    public static void writeToFileSingleLine(String filePath, String value) {
        File outputFile = new File(filePath);
        try {

            // A new writer is opened for each call and, when the write succeeds, flushed and
            // closed before returning.
            BufferedWriter out = new BufferedWriter(new FileWriter(outputFile));
            out.write(value);
            out.write('\n');
            out.flush();
            out.close();
        } catch (IOException e) {

        }
    }


    // note the \n is a single character
    public static void writeToStreamSingleLine(BufferedWriter bufferedWriter, String value) {
        // Nothing is flushed here; the caller's writer decides when lines reach the file.
        if (bufferedWriter != null) {
            try {
                bufferedWriter.write(value);
                bufferedWriter.write('\n');

            } catch (IOException e) {

            }
        }

    }

    /**
     * Returns null when the lookup fails, the app has no meta-data, the key is absent, or the
     * stored value is not a String.
     */
    public static String readStringMetaData(Context context, String key) {
        String result = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                result = appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * def applies when the lookup fails, the app has no meta-data, or the key is missing.
     */
    public static boolean readBooleanMetaData(Context context, String key, boolean def) {
        boolean result = def;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                // Bundle.getBoolean also returns def when the key holds a value of another type.
                result = appInfo.metaData.getBoolean(key, def);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * As with the boolean reader, a missing key in an existing bundle yields def.
     */
    public static long readLongMetaData(Context context, String key, long def) {
        long result = def;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                // Bundle.getLong returns def when the stored value is not a Long.
                result = appInfo.metaData.getLong(key, def);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * A missing key in an existing bundle yields def.
     */
    public static int readIntMetaData(Context context, String key, int def) {
        int result = def;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                // Bundle.getInt returns def when the stored value is not an Integer.
                result = appInfo.metaData.getInt(key, def);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }
}
