/*
 * Gathers figures about the device, the network and the current process. Most methods are static
 * and read the system fresh on each call. getProcessCpuUtilization keeps the previous CPU counters
 * in static fields, so every caller in the process shares one baseline. calculateFps and
 * calculateFlowVelocity keep their previous sample per instance, so each SystemCalculateUtil
 * tracks its own rates. The int constants are the codes that getNetworkType and getPhoneOperator
 * return and that DataUtils turns into labels.
 */
package com.duanqu.qupai.live.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.duanqu.qupai.utils.MobileUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Device, network and process figures for the debug panel and the statistics reports.
 */
public class SystemCalculateUtil {

    /** Values of getNetworkType. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;

    /** Values of getPhoneOperator. */
    public static final int OPERATOR_UNKNOWN = 0;
    public static final int OPERATOR_CHINA_MOBILE = 1;
    public static final int OPERATOR_CHINA_UNICOM = 2;
    public static final int OPERATOR_CHINA_TELECOM = 3;

    /**
     * -1 means no sample has been taken yet, which makes the first rate 0.
     */
    private long mLastFrameCount = -1;
    private long mLastFlowSize = -1;

    /**
     * Static and updated on every successful call, so a call from one place moves the baseline for
     * all other callers.
     */
    private static long sLastCpuTotal;
    private static long sLastProcessCpu;

    /**
     * 0 none, 1 Wi-Fi, 2 2G, 3 3G, 4 4G.
     */
    public static int getNetworkType(Context context) {
        switch (MobileUtil.getNetworkTypeClass(context)) {
            case MobileUtil.NETWORK_CLASS_WIFI:
                return NETWORK_WIFI;
            case MobileUtil.NETWORK_CLASS_4G:
                return NETWORK_4G;
            case MobileUtil.NETWORK_CLASS_3G:
                return NETWORK_3G;
            case MobileUtil.NETWORK_CLASS_2G:
                return NETWORK_2G;
            // Any class from MobileUtil not listed above maps to NETWORK_NONE.
            default:
                return NETWORK_NONE;
        }
    }

    /**
     * 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or unknown (from the SIM's MCC+MNC).
     */
    public static int getPhoneOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a SIM the operator string can be empty, which matches no code and gives
        // OPERATOR_UNKNOWN.
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return OPERATOR_UNKNOWN;
        }
        if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
            return OPERATOR_CHINA_MOBILE;
        }
        if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
            return OPERATOR_CHINA_UNICOM;
        }
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return OPERATOR_CHINA_TELECOM;
        }
        return OPERATOR_UNKNOWN;
    }

    /**
     * First non-loopback IPv4 address of the device, "" when there is none.
     */
    public static String getIp() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces.
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    // IPv6 and loopback addresses are skipped, and the first match in enumeration
                    // order wins.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getCurrentPID() {
        return Process.myPid();
    }

    /**
     * CPU share in percent (0..100) the process used since the previous call, from /proc; 0 on the
     * first call, -1 when /proc cannot be read.
     */
    public static synchronized float getProcessCpuUtilization(int pid) {
        long total = readCpuTotal();
        long process = readProcessCpu(pid);
        // A failed read of either file gives -1 and leaves the stored baseline unchanged.
        if (total <= 0 || process < 0) {
            return -1;
        }
        float usage = 0;
        // The result is the rise in process ticks over the rise in total ticks: total going from
        // 10000 to 10400 and process from 500 to 540 gives 100 * 40 / 400 = 10. Requiring total to
        // grow also avoids dividing by zero.
        if (sLastCpuTotal > 0 && total > sLastCpuTotal) {
            usage = 100f * (process - sLastProcessCpu) / (total - sLastCpuTotal);
        }
        // Stored even on the first call, so the second call already returns a real share.
        sLastCpuTotal = total;
        sLastProcessCpu = process;
        return usage;
    }

    private static long readCpuTotal() {
        String line = readFirstLine("/proc/stat");
        if (line == null) {
            return -1;
        }
        // The first line of /proc/stat is the all-CPU line. parts[0] is its "cpu" label, and the
        // remaining tick counts are summed.
        String[] parts = line.trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < parts.length; i++) {
            try {
                total += Long.parseLong(parts[i]);
            } catch (NumberFormatException ignored) {
            }
        }
        return total;
    }

    private static long readProcessCpu(int pid) {
        String line = readFirstLine("/proc/" + pid + "/stat");
        if (line == null) {
            return -1;
        }
        // Fields after the ")" of the command name: utime and stime are the 12th and 13th.
        String[] parts = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
        try {
            return Long.parseLong(parts[11]) + Long.parseLong(parts[12]);
        } catch (Exception e) {
            return -1;
        }
    }

    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Proportional set size of the process in bytes.
     */
    public static long getPssMemory(int pid, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infos = am == null ? null : am.getProcessMemoryInfo(new int[]{pid});
        if (infos == null || infos.length == 0 || infos[0] == null) {
            return 0;
        }
        // getTotalPss is in kilobytes; multiplying by 1024L gives bytes as a long, so 150000 KB
        // becomes 153,600,000 bytes.
        return infos[0].getTotalPss() * 1024L;
    }

    /**
     * Byte count as text: "512B", "1.50KB", "2.25MB", "1.00GB".
     */
    public static String flowUnitTrans(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            // Locale.US keeps the decimal point a "." in any device language; 1536 bytes gives
            // "1.50KB".
            return String.format(Locale.US, "%.2fKB", bytes / 1024f);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024f * 1024 * 1024));
    }

    /**
     * Frames per second from a running frame count sampled every interval seconds; 0 on the first
     * sample.
     */
    public long calculateFps(long frameCount, float interval) {
        // A previous count of 300 frames, a new count of 450 and an interval of 2 s give (450 -
        // 300) / 2 = 75 fps. When interval is zero or less, 0 is returned, but the stored count is
        // still updated.
        long fps = mLastFrameCount < 0 || interval <= 0 ? 0 : (long) ((frameCount - mLastFrameCount) / interval);
        mLastFrameCount = frameCount;
        return fps;
    }

    /**
     * Bytes per second from a running byte count sampled every interval seconds; 0 on the first
     * sample.
     */
    public long calculateFlowVelocity(long flowSize, float interval) {
        // Same scheme for bytes: 1,000,000 then 1,512,000 over 2 s gives 256,000 bytes per second.
        long velocity = mLastFlowSize < 0 || interval <= 0 ? 0 : (long) ((flowSize - mLastFlowSize) / interval);
        mLastFlowSize = flowSize;
        return velocity;
    }
}
