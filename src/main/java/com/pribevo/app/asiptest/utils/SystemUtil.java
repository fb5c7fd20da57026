/*
 * Builds identifiers for the device. getDeviceId derives a value once from IMEI, MAC and Android
 * ID, caches it in the default SharedPreferences, and returns the cached value on later calls.
 * getCustomId hashes the package name together with that id. getNickname builds a label from the
 * last eight characters of a custom id. currentTimeMillis sleeps for a millisecond before reading
 * the clock.
 */
package com.pribevo.app.asiptest.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class SystemUtil {
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = prefs.getString("deviceId", null);
        // Hardware values are read only when no id is cached, so the first stored id stays in use
        // even if those values change later.
        if (deviceId == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = "";
            // Without READ_PHONE_STATE the IMEI part stays "".
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei = tm != null ? tm.getDeviceId() : "";
            }

            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = "";
            if (wm != null) {
                // A null MAC or IMEI is joined in as the text "null".
                mac = wm.getConnectionInfo().getMacAddress();
            }

            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes returns the same UUID for the same bytes, so identical parts
            // always give the same id.
            UUID uuid = UUID.nameUUIDFromBytes((imei + mac + androidId).getBytes());
            deviceId = MD5Util.encrypt(uuid.toString());
            prefs.edit().putString("deviceId", deviceId).apply();
        }

        return deviceId;
    }

    public static String getCustomId(Context context) {
        // The package name goes before the id, so each app on the same device gets a different
        // custom id.
        String key = context.getPackageName() + getDeviceId(context);
        return MD5Util.encrypt(key);
    }

    public static String getNickname(Context context, String customId) {
        // This takes the characters from length minus 8 to the end, and throws
        // StringIndexOutOfBoundsException if customId is shorter than 8 characters.
        String lastWord = customId.substring(customId.length() - 8);
        return lastWord + "_" + "Android_SDK" + "_" + context.getPackageName();
    }
    public static long currentTimeMillis() {
        try  {
            // The 1 ms sleep spaces out back-to-back calls on one thread, so the values they
            // return tend to differ.
            Thread.sleep(1);
            return System.currentTimeMillis();
        }catch(InterruptedException e) {
            e.printStackTrace();
            // Keeps the interrupt for the caller to see.
            Thread.currentThread().interrupt();
        }
        return System.currentTimeMillis();
    }
}
