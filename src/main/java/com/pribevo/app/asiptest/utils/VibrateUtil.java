/*
 * Vibrates the device with alarm-usage audio attributes, either once for a duration or with a
 * pattern. A static switch can turn both calls off, and a stored Vibrator lets a pattern vibration
 * be cancelled later.
 */
package com.pribevo.app.asiptest.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Vibrator;

import org.linphone.MyLogUtil;

/**
 * 震动工具类
 */
public class VibrateUtil {

    /**
     * When false, both vibrate methods do nothing; it does not stop a vibration already running.
     */
    public static boolean userVibrate = true;//是否允许震动
    /**
     * Set only by the pattern method, so virateCancle can stop a pattern but not a vibration
     * started by the single-duration method.
     */
    public static Vibrator mvib=null;
    public static void vibrate(Context context, long milliseconds) {
        try {
            if (userVibrate){//如果允许震动
                //配置震动属性
                AudioAttributes VIBRATION_ATTRIBUTES = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                Vibrator vib = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
                if (vib.hasVibrator()) {
                    // The call is skipped on devices without a vibrator, and any exception is
                    // silently ignored.
                    vib.vibrate(milliseconds, VIBRATION_ATTRIBUTES);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * pattern alternates wait and vibrate times in milliseconds; repeat is the index to loop back
     * to, or -1 to play once, per Vibrator.
     */
    public static void vibrate(Context context, long[] pattern, int repeat) {
        try {
            if (userVibrate){//如果允许震动
                //配置震动属性
                AudioAttributes VIBRATION_ATTRIBUTES = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                mvib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (mvib.hasVibrator()) {//如果支持震动
                    mvib.vibrate(pattern, repeat, VIBRATION_ATTRIBUTES);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void virateCancle(Context context) {
        try {
            if (mvib!=null)
                mvib.cancel();
            // This log is written even when mvib is null and nothing was cancelled.
            MyLogUtil.showLog("【关闭震动完成】");
        } catch (Exception e) {
            MyLogUtil.showLog("【关闭震动出现异常】"+e.getMessage());
        }
    }
}
