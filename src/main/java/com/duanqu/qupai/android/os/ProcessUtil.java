/*
 * Finds the name of the calling process by trying three sources in order. It first looks for this
 * pid in the ActivityManager's running-process list, then uses Application.getProcessName on
 * Android P and later, and finally reads /proc/<pid>/cmdline; null means every source failed.
 */
package com.duanqu.qupai.android.os;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public final class ProcessUtil {

    private ProcessUtil() {
    }

    /**
     * Name of the calling process, or null when it cannot be found.
     */
    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system service or its process list can be null, and then the lookup falls through to
        // the next source.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Application.getProcessName only exists from API 28, so older releases skip straight to
        // /proc.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        return readCmdline(pid);
    }

    private static String readCmdline(int pid) {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int len = 0;
            // The cmdline file separates its arguments with NUL bytes, so the name ends at the
            // first zero; a name longer than 256 bytes is cut off. A read returning -1 leaves len
            // at 0.
            while (len < n && buf[len] != 0) {
                len++;
            }
            return len > 0 ? new String(buf, 0, len, "UTF-8") : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
