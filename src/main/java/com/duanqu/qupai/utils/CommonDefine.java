/*
 * Gathers unrelated static helpers for a UI layer. These turn second or millisecond timestamps
 * into relative or calendar labels, partly from string resources, and check network type, the
 * preferred APN and foreground state through system services. Others filter characters outside
 * fixed Unicode ranges, produce MD5 and hex strings, convert dip to pixels, format distances and
 * resize views to squares. No state is shared beyond the lowercase hex digit table. Most parsing
 * helpers catch exceptions, print the stack trace and return a default such as false, 0 or null
 * instead of throwing.
 */
package com.duanqu.qupai.utils;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.common.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class CommonDefine {

    /**
     * Returns true when time1 is numerically at least time2. Returns false when either value fails
     * to parse, including null.
     */
    public static boolean ComTime(String time1, String time2) {
        boolean flag = false;
        try {
            long ts1 = Long.parseLong(time1);
            long ts2 = Long.parseLong(time2);
            if (ts1 - ts2 >= 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean IsLogin() {
        return true;
    }

    /**
     * Both inputs are treated as seconds and multiplied by 1000. Only the first ten characters,
     * the dd/MM/yyyy part in the default time zone, are compared. So "0" and "3600" give the same
     * day string "01/01/1970" in UTC.
     */
    public static boolean IsSameDay(String time1, String time2) {
        SimpleDateFormat formate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        boolean flag = false;
        try {
            long ts1 = Long.parseLong(time1) * 1000;
            long ts2 = Long.parseLong(time2) * 1000;
            String date1 = formate.format(ts1).substring(0, 10);
            String date2 = formate.format(ts2).substring(0, 10);
            if (date1.equalsIgnoreCase(date2)) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * True only when the absolute numeric difference is strictly below 180. A difference of
     * exactly 180 returns false, and so does any parse failure.
     */
    public static boolean IsSameTwt(String time1, String time2) {
        boolean flag = false;
        try {
            long ts1 = Long.parseLong(time1);
            long ts2 = Long.parseLong(time2);
            if (Math.abs(ts1 - ts2) < 180) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static void SetBold(TextView textview) {
        textview.getPaint().setFakeBoldText(true);
    }

    /**
     * Nothing is set when time1 is null. Otherwise the text is the relative label from
     * getInterval.
     */
    public static void SetTime(Long time1, Long time2, TextView textview) {
        if (time1 != null) {
            textview.setText(getInterval(time1, time2));
        }
    }

    public static void SetTime1(int time, TextView textview) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Multiplying by 1000L widens to long before the product, so second values above about 2.1
        // million do not overflow int.
        String ntime = format.format(new Date(time * 1000L));
        textview.setText(ntime);
    }

    /**
     * Expects milliseconds and shows only month and day, using the pattern with Chinese month and
     * day markers.
     */
    public static void longToDate(long currentTime, TextView textview) {
        Date date = new Date(currentTime);
        String sDateTime = dateToString(date, "MM月dd日");
        textview.setText(sDateTime);
    }

    /**
     * 将时间格式化
     *
     * @param data       时间
     * @param formatType 格式
     * @return
     */
    public static String dateToString(Date data, String formatType) {
        return new SimpleDateFormat(formatType).format(data);
    }

    /**
     * Returns 0 for null without logging, and 0 with a printed stack trace for text that does not
     * parse.
     */
    public static int StringToInt(String str) {
        int result = 0;
        try {
            if (str != null) {
                result = Integer.parseInt(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 时间戳转换为年月日
     *
     * @param timestamp
     * @return yyyy-MM-dd
     */
    public static String getDataFormat(long timestamp) {
        String format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    /**
     * 判断是否显示新条目
     *
     * @param timestamp
     * @return
     */
    public static boolean isShowNearItem(long timestamp) {
        // Compares calendar dates in the default time zone. Returns true when the timestamp falls
        // on any day other than today.
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String sp_time = sf.format(timestamp);
        String current_time = sf.format(currentTime);
        return !sp_time.equals(current_time);
    }

    /**
     * 将时间戳转换为具体时间格式
     *
     * @param time
     */
    public static String getIsOtherYearTime(long time) {
        // Shows month and day only when the timestamp's calendar year matches the current year.
        // Otherwise the year is included too.
        String yearSDF = "MM月dd日";
        String otherSDF = "yyyy年MM月dd日";
        Date date = new Date(time);
        Date now = new Date(System.currentTimeMillis());
        Calendar dateCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        nowCalendar.setTime(now);
        String time2 = "";
        int year1 = dateCalendar.get(Calendar.YEAR);
        int year2 = nowCalendar.get(Calendar.YEAR);
        if (year2 == year1) {
            SimpleDateFormat sfd = new SimpleDateFormat(yearSDF);
            time2 = sfd.format(date);
        } else {
            SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
            time2 = sfd.format(date);
        }
        return time2;
    }

    /**
     * 将时间戳转换为具体时间格式
     *
     * @param time
     */
    public static String getTime(long time) {
        Date date = new Date(time);
        String todySDF = "HH:mm";
        String yesterDaySDF = "昨天 HH:mm";
        String otherSDF = "yyyy年MM月dd日 HH:mm";
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        Date now = new Date();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(now);
        // Hour, minute, second and millisecond are cleared to mark the start of today.
        targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
        targetCalendar.set(Calendar.MINUTE, 0);
        targetCalendar.set(Calendar.SECOND, 0);
        targetCalendar.set(Calendar.MILLISECOND, 0);
        String time2 = "";
        // after() is strict, so a time exactly at today's midnight fails this test and is labelled
        // as yesterday.
        if (dateCalendar.after(targetCalendar)) {
            SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
            time2 = sfd.format(date);
        } else {
            // Moves the boundary back to the start of yesterday. Times after it get the yesterday
            // label, and earlier ones get the full date.
            targetCalendar.add(Calendar.DATE, -1);
            if (dateCalendar.after(targetCalendar)) {
                SimpleDateFormat sfd = new SimpleDateFormat(yesterDaySDF);
                time2 = sfd.format(date);
            } else {
                SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
                time2 = sfd.format(date);
            }
        }
        return time2;
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG compression reads the pixels, so recycling must come after it. The array is taken
        // from the stream, which already holds the encoded data.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lowercase hex digits, indexed by a nibble value from 0 to 15.
     */
    final protected static char[] hexArray = "0123456789abcdef".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF stops sign extension, so byte -81 becomes 175 (0xAF) and is
            // written as "af", high nibble first.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static int dip2px(Context context, double dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to the nearest pixel. At density 2.0, 10.3 dip gives
        // 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dipValue * scale + 0.5);
    }

    //将固定路径转换为图片
    public static Bitmap getBitmap(String url) {
        // Returns null if the file cannot be opened or decoded. inJustDecodeBounds=false asks for
        // full pixel data, not just dimensions.
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(fis, null, opts);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String getInterval(long time1, long time2) {
        return getInterval_(time1, time2);
    }

    /**
     * Both values are milliseconds, and the difference is cut to whole seconds. A delta of 125000
     * ms is 125 s, so time1M = 2 and the minutes label "2分钟前" is chosen. Zero or negative deltas
     * give the just-now label. Gaps of 30 days or more fall through to the yyyy-MM-dd date.
     */
    public static String getInterval_(long time1, long time2) {
        long timestamp = time1;
        long currenttime = time2;
        long delta_time = (currenttime - timestamp) / 1000;
        long time1M = delta_time / 60;
        long time1H = delta_time / (3600);
        long time1D = delta_time / (3600 * 24);
        String time = "";
        if (delta_time <= 0) {
            time = "刚刚";
        } else if (delta_time < 60) {
            time = delta_time + "秒前";
        } else if (time1M < 60 && time1M > 0) {
            time = time1M + "分钟前";
        } else if (time1H < 24 && time1H > 0) {
            time = time1H + "小时前";
        } else if (time1D < 30 && time1D > 0) {
            time = time1D + "天前";
        } else {
            time = getDataFormat(timestamp);
        }
        return time;
    }

    /**
     * Here the timestamp is in seconds, because current time is divided by 1000. Under one hour
     * uses the just-now resource, under a day the hours resource, and one to three days the days
     * resource. Older values become MM-dd after multiplying back to milliseconds.
     */
    public static String setLiveMessageTime(Context mContext, long timestamp) {
        long current_time = System.currentTimeMillis() / 1000;
        long delt_time = current_time - timestamp;
        long time2H = delt_time / 3600;
        long time2D = delt_time / (3600 * 24);
        String str = "";
        if (time2H < 1) {
            str = mContext.getString(R.string.time_only_just);
        } else if (time2D < 1 && time2H >= 1) {
            String format = mContext.getString(R.string.time_hour_ago);
            str = String.format(format, time2H);
        } else if (time2D >= 1 && time2D <= 3) {
            String format = mContext.getString(R.string.time_day_ago);
            str = String.format(format, time2D);
        } else {
            str = getDayFormat(timestamp * 1000);
        }
        return str;
    }

    /**
     * 时间戳到时间天
     *
     * @param timestamp
     * @return 天
     */
    public static String getDayFormat(long timestamp) {
        String format = "MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    /**
     * Returns the yyyy/MM/dd date, or the today resource string when that date equals today's.
     */
    public static String setLiveListTime(Context mContext, long timestamp) {
        String current_str = getLiveFormatTime(System.currentTimeMillis());
        String setTime_str = getLiveFormatTime(timestamp);
        if (current_str.equals(setTime_str)) {
            setTime_str = mContext.getString(R.string.time_only_today);
        }
        return setTime_str;
    }

    private static String getLiveFormatTime(long timestamp) {
        String format = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    /**
     * 直播时长时间展示
     */
    public static String getLiveTimeFormat(long millis) {
        // Hours are not wrapped at 24. 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5
        // seconds, shown as "01:02:05".
        long time = millis / 1000;
        long hour = time / 3600;
        long minutues = (time % 3600) / 60;
        long second = (time % 3600) % 60;
        return getTwoLength(hour) + ":" + getTwoLength(minutues) + ":" + getTwoLength(second);
    }

    private static String getTwoLength(long data) {
        if (data < 10) {
            return "0" + data;
        } else {
            return data + "";
        }
    }

    /**
     * Expects milliseconds. Any gap under one whole hour, including future timestamps, gives the
     * just-now string; otherwise it gives the count of whole hours.
     */
    public static String getPublishTime(Context mContext, long timestamp) {
        long current_time = System.currentTimeMillis();
        long time2H = (current_time - timestamp) / 1000 / 3600;
        String str = "";
        if (time2H < 1) {
            str = mContext.getString(R.string.time_only_just);
        } else {
            String format = mContext.getString(R.string.time_hour_ago);
            str = String.format(format, time2H);
        }
        return str;
    }

    public static String getLineInfo(StackTraceElement ste) {
        return ste.getFileName() + ": Line " + ste.getLineNumber();
    }

    /**
     * 计算两个日期相差的天数
     *
     * @param st 时间
     * @param end 时间
     * @return
     */
    public static long getTwoDay(String st, String end) {
        // Both strings must match yyyy-MM-dd. The millisecond gap is divided by 86400000 with
        // truncation, and a parse failure leaves 0.
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        long day = 0;
        try {
            Date startTime = myFormatter.parse(st);
            Date endTime = myFormatter.parse(end);
            day = (endTime.getTime() - startTime.getTime()) / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    public static boolean isHostUser(String host_uid) {
        return false;
    }

    /**
     * Returns 0 for null or unparsable input, after printing the stack trace.
     */
    public static Long parseLong(String string) {
        Long l = (long) 0;
        try {
            l = Long.parseLong(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    public static void setImageStyle(ImageView img, int width) {
    }

    /**
     * Makes the image a width-by-width square with center crop. The view's layout params must be
     * FrameLayout.LayoutParams, or the cast throws ClassCastException.
     */
    public static void setVideoPicStyle(ImageView img, int width) {
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) img.getLayoutParams();
        mLayoutParams.width = width;
        mLayoutParams.height = width;
        img.setLayoutParams(mLayoutParams);
    }

    public static void setVideoStyle(View view, int width) {
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        mLayoutParams.width = width;
        mLayoutParams.height = width;
        view.setLayoutParams(mLayoutParams);
    }

    public static void startUserActivity(String uid, Context mContext) {
    }

    /**
     * 验证response
     *
     * @param response
     * @return 字段data
     */
    public static String checkResponse(String response) throws JSONException {
        // Returns the "data" field only when "code" equals 200. Returns null for a null response,
        // for text that fastjson cannot parse, or for any other code.
        String string = null;
        if (null != response) {
            JSONObject object = null;
            try {
                object = JSONObject.parseObject(response);
            } catch (Exception e) {
                e.printStackTrace();
                return string;
            }
            if (object.getInteger("code") == 200) {
                string = object.getString("data");
            }
        }
        return string;
    }

    /**
     * 程序是否在前台运行
     *
     * @return
     */
    public static boolean isApplicationAlive(Context mContext) {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // get the info from the currently running task
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : taskList) {
            if (info.topActivity.getPackageName().equals(mContext.getPackageName())
                    || info.baseActivity.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 程序是否在前台运行
     *
     * @return
     */
    public static boolean isApplicationAliveAndTop(Context mContext) {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // get the info from the currently running task
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : taskList) {
            // Stricter than isApplicationAlive: only the top activity of a task is matched against
            // this package.
            if (info.topActivity.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测是否有emoji表情
     *
     * @param source
     * @return
     */
    public static boolean containsEmoji(String source) {
        // isEmojiCharacter returns true for characters inside its listed ranges. So this returns
        // true on the first character outside them, such as a UTF-16 surrogate half or a control
        // character other than NUL, tab, LF or CR.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isEmojiCharacter(codePoint)) {
                // 如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为非Emoji的普通字符
     *
     * @param codePoint 比较的单个字符
     * @return
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Accepts NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Surrogates 0xD800 to
        // 0xDFFF and 0xFFFE to 0xFFFF are rejected.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * 过滤emoji 或者 其他非文字类型的字符
     *
     * @param source
     * @return
     */
    public static String filterEmoji(String source) {

        // Skips copying when every character is already accepted.
        if (!containsEmoji(source)) {
            return source;// 如果不包含，直接返回
        }
        // 到这里铁定包含
        StringBuilder buf = null;

        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            // Keeps only accepted characters. The builder is created lazily, so input with none of
            // them returns an empty string.
            if (isEmojiCharacter(codePoint)) {
                if (buf == null) {
                    buf = new StringBuilder(source.length());
                }

                buf.append(codePoint);
            }
        }

        if (buf == null) {
            return "";// 如果全部是emoji表情，则返回空字符串
        } else {
            if (buf.length() == len) {// 这里的意义在于尽可能少的toString，因为会重新生成字符串
                return source;
            } else {
                return buf.toString();
            }
        }
    }

    /**
     * @param ctx
     * @return true 有网络， false无网络
     * @brief 是否有网络
     */
    public static boolean hasNetwork(Context ctx) {
        ConnectivityManager con = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = con.getActiveNetworkInfo();
        if (workinfo == null || !workinfo.isConnected()) {
            return false;
        } else
            return true;

    }

    /**
     * 当前网络状态 没有网络:-2, 网络断开:-1, 移动数据网络:0, WIFI上网:1, 其他网络:2
     */
    public static int getNetWorkState(Context ctx) {
        int netWorkState;
        ConnectivityManager con = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = con.getActiveNetworkInfo();
        if (workinfo == null) {
            netWorkState = -2;
        } else {
            // States other than DISCONNECTED, such as connecting, still go on to the type check.
            // Any type besides mobile and Wi-Fi maps to 2.
            NetworkInfo.State state = workinfo.getState();
            if (state == NetworkInfo.State.DISCONNECTED) {
                netWorkState = -1;
            } else {
                int nType = workinfo.getType();
                // 其他网络
                netWorkState = 2;
                if (nType == ConnectivityManager.TYPE_MOBILE)
                    // 移动数据网络
                    netWorkState = 0;
                else if (nType == ConnectivityManager.TYPE_WIFI)
                    // WiFi网络
                    netWorkState = 1;
            }
        }
        return netWorkState;
    }

    public static String getAPN(Context ctx) {
        String apn = "unknown";
        // Wi-Fi wins. Otherwise the preferred APN is looked up, and "unknown" is used when none is
        // available.
        if (!isNotViaWIFI(ctx)) {
            apn = "wifi";
        } else {
            ApnNode apnNode = getDefaultAPN(ctx);
            if (apnNode == null) {
                apn = "unknown";
            } else {
                apn = apnNode.getApn();
            }
        }
        return apn;
    }

    public static ApnNode getDefaultAPN(Context context) {
        ApnNode node = null;

        // The preferred APN provider is only queried below API 17. On newer versions this returns
        // null, so getAPN reports "unknown".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) { //android 4.2
            String name = "";
            String apn = "";

            ApnNode apnNode = new ApnNode();
            Uri PREFERRED_APN_URI = Uri
                    .parse("content://telephony/carriers/preferapn");
            Cursor c = context.getContentResolver().query(PREFERRED_APN_URI,
                    null, null, null, null);
            if (c != null) {
                // If there are several rows, the last one wins. With zero rows the node still
                // exists, but its name and apn are empty strings.
                while (c.moveToNext()) {
                    name = c.getString(c.getColumnIndex("name"));
                    apn = c.getString(c.getColumnIndex("apn")).toLowerCase();
                }
                c.close();
                apnNode.setName(name);
                apnNode.setApn(apn);
                node = apnNode;
            }
        }

        return node;
    }

    /**
     * 如果网络未开启 默认启用WIFI联网<br>
     * 如果用wifi网络,false<br>
     * 否则，true<br>
     */
    public static boolean isNotViaWIFI(Context context) {
        boolean notViaWIFI = true;
        ConnectivityManager mConnectivityMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取当前连接对象
        NetworkInfo localNetworkInfo = mConnectivityMgr.getActiveNetworkInfo();
        // 若未开启网络则启用WIFI模式
        if (localNetworkInfo == null) {
            notViaWIFI = true;
        } else {
            // 侦测当前是否为 WIFI网络
            notViaWIFI = localNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI;
        }
        return notViaWIFI;
    }

    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        // Each of the 16 digest bytes becomes two lowercase hex characters, giving 32 in total.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        if (hash.length > 0) {
            for (int i = 0; i < hash.length; i++) {
                int fv = hash[i] & 0x0FF;
                // toHexString drops leading zeros, so 0x0a would become "a". The extra "0" keeps
                // it two characters wide, as "0a".
                if (fv < 0x10) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(fv));
            }

        }
        return hex.toString();
    }

    // 复制到剪切板
    @SuppressWarnings("deprecation")
    public static void copy2Clipboard(String text, Context context) {

        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    //格式化距离
    public static String distanceCal(int distance) {

        String count = "";
        // Rounds to the nearest 10 metres: 94 becomes 90 and shows "<100m", while 95 becomes 100
        // and shows "100m".
        int number = Math.round(distance / 10f) * 10;
        if (number < 1000) {
            if (number < 100) {
                count = "<100m";
            } else {
                count = number + "m";
            }
        } else if (number >= 1000 && number <= 100000) {
            // The "###.0" pattern keeps one decimal. 1234 rounds to 1230, which is 1.23 km, shown
            // as "1.2km". The value 100000 itself still gives "100.0km", and only larger rounded
            // values give ">100km".
            DecimalFormat df2 = new DecimalFormat("###.0");
            count = df2.format((Math.round(number) / (double) 1000)) + "km";
        } else {
            count = ">100km";
        }
        return count;
    }
}
