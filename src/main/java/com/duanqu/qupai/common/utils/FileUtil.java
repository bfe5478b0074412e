package com.duanqu.qupai.common.utils;

import android.content.Context;

import java.io.File;

public final class FileUtil {

    private static final String USERINFO_FILE = "userinfo";

    private FileUtil() {
    }

    /**
     * The file in the app's private files dir where the shared (non-live) login data is kept.
     */
    public static String getDEFAULT_SAVE_USERINFO_PATH(Context context) {
        return new File(context.getFilesDir(), USERINFO_FILE).getAbsolutePath();
    }
}
