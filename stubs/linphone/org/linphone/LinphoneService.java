/*
 * Stand-in for a class of the linphone-android app, used only by the SIP test screens
 * (HomeTest, ATestActivity0): a plain version with the members they call.
 */
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns the LinphoneManager while it runs, and iterates its core on the main thread every 20 ms.
 */
public class LinphoneService extends Service {
    private static LinphoneService instance;
    private Timer timer;

    public static boolean isReady() {
        return instance != null;
    }

    public static LinphoneService instance() {
        if (instance == null) {
            throw new RuntimeException("LinphoneService not instantiated yet");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.create();
        final Handler handler = new Handler(Looper.getMainLooper());
        timer = new Timer("linphone iterate");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                            LinphoneManager.getLc().iterate();
                        }
                    }
                });
            }
        }, 0, 20);
        instance = this;
    }

    /**
     * Does nothing; the app's service hides its status-bar notification here.
     */
    public void hideServiceNotification() {
    }

    @Override
    public void onDestroy() {
        instance = null;
        timer.cancel();
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
