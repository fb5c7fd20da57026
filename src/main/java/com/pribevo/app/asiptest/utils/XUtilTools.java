/*
 * Sends asynchronous xUtils HTTP requests with a ten-second connect timeout and an authorization
 * header taken from MyApplication. The string requests choose their headers from a type tag, while
 * the file and voice requests always send a token. Results are delivered through the caller's
 * callback.
 */
package com.pribevo.app.asiptest.utils;

import android.util.Log;

import com.pribevo.app.asiptest.application.MyApplication;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Descrip: XUtil网络加载类
 *
 */
public class XUtilTools {
    static final String TAG = "XUtilTools";

    /**
     * 网络加载
     *
     * @param httpMethod
     * @param requestParams
     * @param commonCallback
     */
    public static void doNet(HttpMethod httpMethod, RequestParams requestParams, Callback.CommonCallback<String> commonCallback) {
        doNet(httpMethod, requestParams, commonCallback, null);
    }

    /**
     * 网络加载
     *
     * @param httpMethod
     * @param requestParams
     * @param commonCallback
     */
    public static void doNet(HttpMethod httpMethod, RequestParams requestParams, Callback.CommonCallback<String> commonCallback, String type) {
        // "login" gets no authorization header; "imlogin" and "searchKnowledge" get a
        // form-urlencoded Content-Type plus authorization; null or any other type gets
        // authorization only.
        if (type != null && type.equals("login")) {
            //登录请求不加authorization头
        } else if (type != null && type.equals("imlogin") || (type != null && type.equals("searchKnowledge"))) {
            requestParams.addHeader("Content-Type", "application/x-www-form-urlencoded");
            requestParams.addHeader("authorization", MyApplication.access_token);
        } else {
            requestParams.addHeader("authorization", MyApplication.access_token);
        }
        // Connect timeout is 10000 ms; only connecting is limited here, not reading.
        requestParams.setConnectTimeout(10 * 1000);//10秒联网时长
        // Logs only whether a token is present, masking its value.
        Log.i(TAG, "【测试】【authorization】=" + (MyApplication.access_token != null ? "***" : "null"));
        // Returns immediately; the outcome arrives later on commonCallback.
        x.http().request(httpMethod, requestParams, commonCallback);

    }

    /**
     * type is unused; the header and timeout match the default path of doNet, with the response
     * delivered as a File.
     */
    public static void doNetFile(HttpMethod httpMethod, RequestParams requestParams, Callback.CommonCallback<File> commonCallback, String type) {
        requestParams.addHeader("authorization", MyApplication.access_token);
        requestParams.setConnectTimeout(10 * 1000);
        x.http().request(httpMethod, requestParams, commonCallback);
    }


    public static void doNetVoice(HttpMethod httpMethod, RequestParams requestParams, Callback.CommonCallback<String> commonCallback) {
        doNetVoice(httpMethod, requestParams, commonCallback, null);
    }

    public static void doNetVoice(HttpMethod httpMethod, RequestParams requestParams, Callback.CommonCallback<String> commonCallback, String type) {
        // Uses the separate voice token instead of access_token; type is unused.
        requestParams.addHeader("authorization", MyApplication.voice_access_token);
        requestParams.setConnectTimeout(10 * 1000);
        x.http().request(httpMethod, requestParams, commonCallback);
    }


}
