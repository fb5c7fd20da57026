/*
 * Writes info-level logcat lines under the tag "tag", with a fixed marker before each one.
 */
package com.pribevo.app.asiptest.utils;

import android.util.Log;

public class LogUtil {
    public static void showLog(String content){
        Log.i("tag","【测试】"+content);
    }
}
