/*
 * Writes info-level log lines under a fixed tag and a fixed prefix.
 */
package org.linphone;

import android.util.Log;

public class MyLogUtil {
    public static void showLog(String content){
        Log.i("tag","【测试】"+content);
    }
}
