/*
 * Keeps one linphone Core alive for the lifetime of this Android service and publishes it through
 * static accessors that other classes poll. The Timer thread only schedules ticks, and every Core
 * call happens on the main thread. isReady and getCore reflect a window that opens only after the
 * Core is started and the ticks are scheduled, and closes first on destroy.
 */
package com.pribevo.app.asiptest.utils.atest;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.linphone.core.Core;
import org.linphone.core.Factory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 持有linphone的Core：创建、每20毫秒在主线程iterate一次，服务停止时释放
 */
public class ATestLinphoneService extends Service {

    /**
     * This is non-null only from the end of onCreate until the start of onDestroy. Callers that
     * get null must treat the Core as unavailable.
     */
    private static ATestLinphoneService sInstance;
    private Core mCore;
    private Timer mTimer;

    public static boolean isReady() {
        return sInstance != null;
    }

    public static Core getCore() {
        return sInstance == null ? null : sInstance.mCore;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String basePath = getFilesDir().getAbsolutePath();
        // Both configuration files live in the app's private files directory, and the service
        // itself is passed as the Context.
        mCore = Factory.instance().createCore(basePath + "/.linphonerc", basePath + "/linphonerc", this);
        mCore.start();
        final Handler handler = new Handler(Looper.getMainLooper());
        mTimer = new Timer("Linphone scheduler");
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks posted before onDestroy can still run after it. onDestroy nulls
                        // mCore on this same main thread, so those ticks find null and skip.
                        if (mCore != null) {
                            mCore.iterate();
                        }
                    }
                });
            }
        }, 0, 20);
        // This is assigned last, so getCore never returns a Core before start() has run.
        sInstance = this;
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        // The timer is cancelled before stopping the Core so that no further ticks are queued for
        // it.
        mTimer.cancel();
        mCore.stop();
        mCore = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started service only, so binding yields no interface.
        return null;
    }
}
