package com.pribevo.app.asiptest.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class IPUtil {
    // 返回纯文本公网IP的查询服务，依次尝试
    private static final String[] SERVICES = {"https://api.ipify.org", "https://ifconfig.me/ip"};

    /**
     * 公网IP，从第index个查询服务起依次尝试，都失败时为""。会阻塞，须在子线程调用
     */
    public static String getOutNetIP(Context context, int index) {
        if (index >= SERVICES.length) {
            return "";
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(SERVICES[index]).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String ip = reader.readLine();
            reader.close();
            if (ip != null && ip.trim().matches("[0-9a-fA-F.:]+")) {
                return ip.trim();
            }
        } catch (Exception e) {
            Log.i("tag", "【测试】公网IP查询失败：" + e);
        }
        return getOutNetIP(context, index + 1);
    }
}
