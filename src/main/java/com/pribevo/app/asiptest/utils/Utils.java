/*
 * Stateless static helpers: toasts and keyboard hiding, a local IPv4 lookup, duration formatting,
 * a chart axis limit, random digit strings, pulling an image address out of HTML, and a foreground
 * check. None of them keep state, so any caller holding the needed Context can use them in any
 * order.
 */
package com.pribevo.app.asiptest.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    public static void hiddenKeybord(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If either the service or the view is missing, the call silently does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 本机局域网IPv4地址，取不到时为""
     */
    public static String getIPAddress(Context context) {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addresses = nis.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // The first non-loopback IPv4 address in interface enumeration order wins, so
                    // with several networks up the result depends on that order. IPv6 addresses
                    // are always skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A socket error and having no suitable address both end here with the same empty result.
        return "";
    }

    public static boolean isNumeric(String str) {
        // This accepts one or more ASCII digits only, so "", "-1" and "1.5" all give false.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * 秒数转为 00:01:05
     */
    public static String getTalkTime(int seconds) {
        // Hours are not capped at 24. For example, 3905 gives 01:05:05 and 90000 gives 25:00:00.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 毫秒时长转为 1天2小时3分4秒，略去为0的前导单位
     */
    public static String longTimeToDay2(long ms) {
        // Any sub-second remainder is dropped.
        long seconds = ms / 1000;
        long day = seconds / 86400;
        long hour = seconds % 86400 / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append("天");
        }
        // Once a larger unit has been written, smaller units are written even when zero. So
        // 86,405,000 ms gives 1天0小时0分5秒, while 3,723,000 ms gives 1小时2分3秒.
        if (sb.length() > 0 || hour > 0) {
            sb.append(hour).append("小时");
        }
        if (sb.length() > 0 || minute > 0) {
            sb.append(minute).append("分");
        }
        return sb.append(second).append("秒").toString();
    }

    /**
     * 时长转为 HH:mm:ss；type为1时time以秒计，否则以毫秒计
     */
    public static String getGapTime(long time, int type) {
        // For example, (65000, 0) and (65, 1) both give 00:01:05.
        long seconds = type == 1 ? time : time / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 折线图纵轴上限：两组数据的最大值再留出一成余量，至少为5
     */
    public static float getVTop(int[] inList, int[] outList) {
        // Because max starts at 0, negative values never lower the top, and two empty arrays give
        // 5.
        int max = 0;
        for (int i : inList) {
            max = Math.max(max, i);
        }
        for (int i : outList) {
            max = Math.max(max, i);
        }
        // A peak of 47 gives ceil(51.7) = 52. A peak of 4 gives ceil(4.4) = 5, the same as the
        // floor.
        return Math.max(5, (float) Math.ceil(max * 1.1f));
    }

    /**
     * n位随机数字串
     */
    public static String getFourRandom(int n) {
        // Each digit is drawn independently from 0 to 9, so leading zeros can occur and the result
        // always has exactly n characters. An n of zero or less gives "".
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 取html中第一个img的src，没有时为""
     */
    public static String getImgSrc(String html) {
        // Only a quoted src value matches, so an img with an unquoted src is not found. A null
        // html is treated as empty.
        Matcher m = Pattern.compile("<img[^>]*?src\\s*=\\s*['\"]([^'\"]+)['\"]").matcher(html == null ? "" : html);
        return m.find() ? m.group(1) : "";
    }

    /**
     * 应用是否不在前台
     */
    public static boolean isBackground(Context context) {
        // Only importance exactly equal to IMPORTANCE_FOREGROUND counts as foreground, so visible
        // or service importance reports true. The result is also true when the package's process
        // is not listed or the list is null.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }
}
