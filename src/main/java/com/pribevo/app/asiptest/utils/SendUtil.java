/*
 * Sends broadcasts through the application context, either as a bare action or on an intent the
 * caller supplies.
 */
package com.pribevo.app.asiptest.utils;

import android.content.Intent;

import com.pribevo.app.asiptest.application.MyApplication;

public class SendUtil {
    public static void sendAction(String string) {
        Intent intent = new Intent();
        //自定义的Intent
        intent.setAction(string);
        //发送
        MyApplication.instance.sendBroadcast(intent);

    }
    /**
     * This overwrites any action already on the caller's intent and changes that object in place.
     */
    public static void sendAction(String string,Intent intent) {
        //自定义的Intent
        intent.setAction(string);
        //发送
        MyApplication.instance.sendBroadcast(intent);

    }
}
