/*
 * Exposes the external storage root, read once at class load, and whether that storage is mounted
 * read-write. When it is not mounted, getSDCardPath returns an empty string instead of the path.
 */
package com.duanqu.qupai.logger;

import android.os.Environment;

public class FileUtil {

    public final static String DEFAULT_SD_PATH;

    static {
        DEFAULT_SD_PATH = Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 获取SD卡路径
     */
    static public String getSDCardPath() {
        return isReadWrite() ? DEFAULT_SD_PATH : "";
    }

    public static boolean isReadWrite() {
        // 判断sd卡是否存在
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
