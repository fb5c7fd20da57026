/*
 * Keeps two static Socket.IO connections to Constant.SocketAddress: one on the /im/agent namespace
 * for agent chat, and one on /callcenter/event for the phone agent. Listeners on each socket turn
 * server events into local work: saving chat messages through LitePal, raising unread counters in
 * SpUtils, filling NowCallInfo and MyApplication.callrecordObj, and broadcasting intents that
 * other screens react to. Outgoing traffic goes through sendTextMsg on the chat socket and command
 * on the phone socket. Each does nothing until the matching init method has created its socket.
 * Several handlers are throttled by static timestamps, and release disconnects both sockets.
 */
package com.pribevo.app.asiptest.utils;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import com.pribevo.app.asiptest.activity.CallRecordDetailActivity;
import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.CallRecordListBean;
import com.pribevo.app.asiptest.bean.MessageBean;
import com.pribevo.app.asiptest.bean.req.ContactUpdateReq;
import com.pribevo.app.asiptest.bean.resp.AgentuserResp;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;
import io.socket.engineio.client.transports.WebSocket;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;
import org.linphone.MyLogUtil;
import org.litepal.LitePal;

// socket 工具类
public class SocketTools {
    static final String TAG = "SocketTools";

    // im会话
    public static Socket imSocket;

    // 电话座席
    static Socket PhoneSocket;

    // 电话座席状态
    public static String PhoneStatus = "logout";

    /**
     * Time in milliseconds when the last connect-timeout check was scheduled. 0 means none yet.
     * The chat timeout listener uses it to allow at most one scheduled check per 60 seconds.
     */
    public static long time_ACTION_EVENT_CONNECT_TIMEOUT = 0;

    public static long lastDateLong;

    /**
     * Passes each check to the platform default hostname verifier. initImSocket and
     * initPhoneSocket build their own local verifier the same way and do not read this field.
     */
    public static HostnameVerifier myHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Despite the name, every check is forwarded to the platform's default X509 trust manager, so
     * a chain is accepted only if that manager accepts it. Any CertificateException it raises
     * reaches the caller unchanged.
     */
    public final static TrustManager[] trustAllCerts = new TrustManager[]{
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(
                        X509Certificate[] chain, String authType)
                        throws CertificateException {
                    platformTrustManager().checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(
                        X509Certificate[] chain, String authType)
                        throws CertificateException {
                    platformTrustManager().checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    try {
                        // If no platform trust manager can be obtained, an empty issuer list is
                        // returned instead of an error, because this interface method declares no
                        // checked exception.
                        return platformTrustManager().getAcceptedIssuers();
                    } catch (CertificateException e) {
                        return new X509Certificate[]{};
                    }
                }
            }};

    /**
     * Builds a fresh TrustManagerFactory on every call; initialising it with a null KeyStore loads
     * the system default CA set. Returns the first X509TrustManager offered. Setup failures, and
     * the case where none exists, both become a CertificateException that the trust-manager
     * methods can rethrow.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    // 最近一次收到的电话事件
    public static String fsevent;

    /**
     * 初始化socket
     */
    public static void initImSocket() {
        try {
            SSLContext mySSLContext = SSLContext.getInstance("TLS");
            // Passing null key managers, trust managers and random source makes the context use
            // the JSSE default for each.
            mySSLContext.init(null, null, null);

            HostnameVerifier myHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

            String uri = Constant.SocketAddress;
            IO.Options options = new IO.Options();
            options.sslContext = mySSLContext;
            options.hostnameVerifier = myHostnameVerifier;
            // Only the WebSocket transport is allowed, so no HTTP long-polling fallback is tried.
            options.transports = new String[]{
                    WebSocket.NAME
            };


            // Up to 10 reconnection attempts, starting from a 1000 ms delay, with a 1000 ms
            // connect timeout. A server that answers slowly therefore trips EVENT_CONNECT_TIMEOUT
            // quickly.
            options.reconnection = true;
            options.reconnectionAttempts = 10;

            options.reconnectionDelay = 1000;
            options.timeout = 1000;
            // The query carries MyApplication.orgi, userid and admin as read at this moment. They
            // must already hold the logged-in values, because later changes do not reach this
            // socket.
            options.query = "orgi=" + MyApplication.orgi + "&userid=" + MyApplication.userid + "&admin=" + MyApplication.admin;
            Log.i(TAG, "【测试】【初始化im会话】uri=" + uri + "  options.query = " + options.query);
            // The static field is overwritten on every call, and sendTextMsg and releaseIM act
            // only on the socket stored last.
            imSocket = IO.socket(uri+"/im/agent", options);
            imSocket.on(Socket.EVENT_CONNECTING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(TAG, "【测试】EVENT_CONNECTING");
                }
            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        // The error argument is cast to Exception. Any other type, or an empty
                        // argument list, is caught and logged instead.
                        Exception exception = (Exception) args[0];
                        String str = exception.getMessage();
                        Log.i(TAG, "【测试】ImSocket EVENT_CONNECT_ERROR 【str】=" + str);
                    } catch (Exception an) {
                        Log.i(TAG, "【测试】ImSocket EVENT_CONNECT_ERROR 【Exception】=" + an.getMessage());
                    }
                }
            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(Object[] objects) {
                    Log.i(TAG, "【测试】EVENT_CONNECT_TIMEOUT");
                    // Marks the chat socket as down. EVENT_CONNECT sets it back to 1, and the
                    // delayed check below reads it.
                    Constant.socketSta = -1;
                    // Throttles to one scheduled check per 60 seconds. A timeout at t=0 schedules
                    // a check, a second one at t=30 s is ignored, and one at t=61 s schedules
                    // again.
                    if (time_ACTION_EVENT_CONNECT_TIMEOUT == 0 || (new Date().getTime() - time_ACTION_EVENT_CONNECT_TIMEOUT) > 60 * 1000) {
                        time_ACTION_EVENT_CONNECT_TIMEOUT = new Date().getTime();
                        try {
                            // Posts to the main looper, so the check runs 3500 ms later on the UI
                            // thread. The broadcast goes out only if no EVENT_CONNECT arrived in
                            // between to reset socketSta to 1.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Constant.socketSta == -1) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction("ACTION_EVENT_CONNECT_TIMEOUT");
                                            MyApplication.instance.sendBroadcast(intent);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }, 3 * 1000 + 500);
                        } catch (Exception e) {
                        }
                    }
                }
            }).on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(TAG, "【测试】EVENT_CONNECT");
                    // Once this is 1, a pending delayed timeout check skips its
                    // ACTION_EVENT_CONNECT_TIMEOUT broadcast.
                    Constant.socketSta = 1;
                }
            }).on("event", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(TAG, "【测试】event");
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(TAG, "【测试】EVENT_DISCONNECT");
                }
            }).on("end", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        // The payload's id is passed on as the extra "id" of ACTION_USER_LEAVE. A
                        // missing id or a non-JSON payload is caught and only printed.
                        JSONObject mObject = (JSONObject) args[0];
                        Log.i(TAG, "【测试】end 访客离线 " + mObject.toString());
                        Intent intent = new Intent();
                        intent.setAction("ACTION_USER_LEAVE");
                        intent.putExtra("id", mObject.getString("id"));
                        MyApplication.instance.sendBroadcast(intent);
                    } catch (Exception an) {
                        an.printStackTrace();
                    }
                }
            }).on("new", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject mObject = (JSONObject) args[0];
                        Log.i(TAG, "【测试】访客接入：" + mObject.toString());
                        // Builds a placeholder MessageBean for the newly joined user, with this
                        // agent's userid as agentno. It is broadcast without being saved to the
                        // database.
                        MessageBean messageBean = new MessageBean();
                        messageBean.setAppid(mObject.getString("appid"));
                        messageBean.setUserid(mObject.getString("userid"));
                        messageBean.setUsername(mObject.getString("username"));
                        messageBean.setMessage("[访客接入]");
                        messageBean.setAgentserviceid(mObject.getString("agentserviceid"));
                        messageBean.setAgentuser(mObject.getString("id"));
                        messageBean.setAgentno(MyApplication.userid);
                        Intent intent = new Intent();
                        intent.setAction("ACTION_NEW_FANGKE");
                        intent.putExtra("MessageBean", messageBean);
                        if (MyApplication.instance != null) {
                            MyApplication.instance.sendBroadcast(intent);
                        }
                    } catch (Exception an) {
                        an.printStackTrace();
                    }
                }
            }).on("status", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject mObject = (JSONObject) args[0];
                        // inquene is the queue count handed to HomeActivity's badge. Nothing
                        // happens when that activity is not alive or the field is missing.
                        int inquene = mObject.getInt("inquene");
                        if (HomeActivity.instance != null) {
                            HomeActivity.instance.updatePaiDuiRed(inquene);
                        }
                    } catch (Exception an) {
                    }
                }
            }).on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject mObject = (JSONObject) args[0];
                        Log.i(TAG, "【测试】新消息内容：" + mObject.toString());
                        String userid = mObject.getString("userid");
                        String username = mObject.getString("username");
                        // A message whose sender userid equals MyApplication.userid is handled as
                        // the agent's own echo. Any other sender goes to the incoming path further
                        // down.
                        boolean isOtherPeople = false;
                        if (userid != null && !userid.equals(MyApplication.userid)) {
                            isOtherPeople = true;
                        }
                        if (userid != null && !userid.equals(MyApplication.userid) && username != null && username.equals(MyApplication.uname)) {
                            isOtherPeople = true;
                        }
                        if (!isOtherPeople) {
                            // 是自己发的
                            MessageBean messageBean = new MessageBean();
                            try {
                                // The echo is stored with touser as its userid, so it files under
                                // the conversation partner, and with MyApplication.agentuser as
                                // its conversation. A missing field stops the filling at that
                                // point and skips save. The broadcast below still carries the
                                // partly filled bean.
                                messageBean.setNewId(mObject.getString("id"));
                                messageBean.setAppid(mObject.getString("appid"));
                                messageBean.setUserid(mObject.getString("touser"));
                                messageBean.setUsername(mObject.getString("username"));
                                messageBean.setTouser(mObject.getString("touser"));
                                messageBean.setMessage(mObject.getString("message"));
                                messageBean.setCalltype(mObject.getString("calltype"));
                                messageBean.setUpdatetime(mObject.getString("updatetime"));
                                messageBean.setAgentserviceid(mObject.getString("agentserviceid"));
                                messageBean.setUsession(mObject.getString("usession"));
                                messageBean.setOrgi(mObject.getString("orgi"));
                                messageBean.setAgentuser(MyApplication.agentuser);
                                messageBean.setAgentno(MyApplication.userid);
                                messageBean.save();
                            } catch (Exception e) {
                            }

                            Intent intent = new Intent();
                            intent.setAction("ACTION_SEND_NEW_MESSAGE");
                            intent.putExtra("MessageBean", messageBean);
                            if (MyApplication.instance != null) {
                                MyApplication.instance.sendBroadcast(intent);
                            }

                            try {
                                // Refreshes the last message and time of the local conversation
                                // row whose newId is the current MyApplication.agentuser, and only
                                // if such a row exists.
                                List<AgentuserResp> dataList = LitePal.where("newId = ?", MyApplication.agentuser).find(AgentuserResp.class);
                                if (dataList != null && dataList.size() > 0) {
                                    AgentuserResp updateData = new AgentuserResp();
                                    updateData.setLastmsg(mObject.getString("message"));
                                    updateData.setUpdatetime(mObject.getString("updatetime"));
                                    updateData.setOrgi(mObject.getString("orgi"));
                                    updateData.setUserid(mObject.getString("touser"));
                                    updateData.setSnsuser(mObject.getString("usession"));
                                    updateData.updateAll("newId = ?", MyApplication.agentuser);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Own echoes end here, so they never raise the unread count or trigger
                            // alerts.
                            return;
                        }

                        String type;
                        // A payload without a type is treated as a plain message. Any other
                        // explicit type is dropped by the check below.
                        try {
                            type = mObject.getString("type");
                        } catch (Exception e) {
                            type = "message";
                        }

                        if (type == null || !type.equals("message")) {
                            return;
                        }

                        MessageBean messageBean = new MessageBean();
                        try {
                            messageBean.setNewId(mObject.getString("id"));
                            messageBean.setAppid(mObject.getString("appid"));
                            messageBean.setUserid(mObject.getString("userid"));
                            messageBean.setUsername(mObject.getString("username"));
                            messageBean.setTouser(mObject.getString("touser"));
                            String messgae = mObject.getString("message");
                            messageBean.setMessage(messgae);
                            // isNull is true both for a missing key and for JSON null, so either
                            // case stores null instead of throwing.
                            messageBean.setFilename(mObject.isNull("filename") ? null : mObject.getString("filename"));
                            messageBean.setCalltype(mObject.getString("calltype"));
                            messageBean.setUpdatetime(mObject.getString("updatetime"));
                            messageBean.setAgentserviceid(mObject.getString("agentserviceid"));
                            // agentuser is optional here. Without it the bean is still saved, just
                            // with no conversation id.
                            try {
                                messageBean.setAgentuser(mObject.getString("agentuser"));
                            } catch (Exception e) {
                            }
                            messageBean.setUsession(mObject.getString("usession"));
                            messageBean.setAgentno(MyApplication.userid);
                            messageBean.save();
                        } catch (Exception e) {
                        }

                        try {
                            // The unread counter is keyed per sender and agent, e.g.
                            // UnReadNum_u1_a9. If it held 2 it becomes 3 before
                            // ACTION_UPDATE_UNREADNUM is sent. A failure in this block also skips
                            // the conversation-row update that follows.
                            int unReadNum = SpUtils.getInt(MyApplication.instance, "UnReadNum_" + mObject.getString("userid") + "_" + MyApplication.userid);
                            SpUtils.setInt(MyApplication.instance, "UnReadNum_" + mObject.getString("userid") + "_" + MyApplication.userid, unReadNum + 1);

                            Intent intent1 = new Intent();
                            intent1.setAction("ACTION_UPDATE_UNREADNUM");
                            MyApplication.instance.sendBroadcast(intent1);

                            // Unlike the echo path, the conversation row is looked up by the
                            // agentuser from the payload, not by MyApplication.agentuser.
                            List<AgentuserResp> dataList = LitePal.where("newId = ?", mObject.getString("agentuser")).find(AgentuserResp.class);
                            if (dataList != null && dataList.size() > 0) {
                                AgentuserResp updateData = new AgentuserResp();
                                updateData.setLastmsg(mObject.getString("message"));
                                updateData.setUpdatetime(mObject.getString("updatetime"));
                                updateData.setOrgi(mObject.getString("orgi"));
                                updateData.setUserid(mObject.getString("userid"));
                                updateData.setSnsuser(mObject.getString("usession"));
                                updateData.updateAll("newId = ?", mObject.getString("agentuser"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent();
                        intent.setAction("ACTION_NEW_MESSAGE");
                        intent.putExtra("MessageBean", messageBean);
                        if (MyApplication.instance != null) {
                            MyApplication.instance.sendBroadcast(intent);
                        }

                        // A system notification is raised only when the app is in the background
                        // and notices are enabled. The AgentuserResp built here carries the
                        // conversation fields handed to NoticeTools.sendTopNotice, with blank
                        // agentno, login date, email and phone.
                        if (Utils.isBackground(MyApplication.instance) && MyApplication.NoticeSetNotice) {
                            AgentuserResp data = new AgentuserResp();
                            data.setAppid(mObject.getString("appid"));
                            data.setUsername(mObject.getString("username"));
                            data.setUserid(mObject.getString("userid"));
                            data.setOrgi(mObject.getString("orgi"));
                            data.setAgentserviceid(mObject.getString("agentserviceid"));
                            try {
                                data.setNewId(mObject.getString("agentuser"));
                            } catch (Exception an) {
                            }
                            data.setSnsuser(mObject.getString("usession"));
                            data.setAgentno("");
                            data.setChannel(mObject.getString("channel"));
                            data.setLogindate("");
                            data.setEmail("");
                            data.setPhone("");
                            NoticeTools.sendTopNotice(1, mObject.getString("username"), mObject.getString("message"), 0, data);
                        }

                        // Vibration (300 ms) and the default notification sound each need their
                        // own setting on top of NoticeSetNotice. They run whether the app is in
                        // the foreground or the background.
                        if (!MyApplication.NoticeSetNotice) {
                            return;
                        } else {
                            try {
                                // 震动提醒
                                if (MyApplication.NoticeSetVibrate) {
                                    try {
                                        Vibrator vibrator = (Vibrator) MyApplication.instance.getSystemService(Service.VIBRATOR_SERVICE);
                                        vibrator.vibrate(300);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // 提示音提醒
                                if (MyApplication.NoticeSetVoice) {
                                    try {
                                        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                        Ringtone rt = RingtoneManager.getRingtone(MyApplication.instance, uri);
                                        rt.play();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ee) {
                        Log.i("tag", "【测试】【出现异常】【新消息】" + ee.getMessage());
                        ee.printStackTrace();
                    }
                }
            });
            // connect is called only after every listener is registered, so events arriving right
            // after connecting already have handlers.
            imSocket.connect();
        } catch (Exception an) {
            an.printStackTrace();
            Log.i(TAG, "【测试】Exception：" + an.getMessage());
        }
    }

    /**
     * Emits one chat message over the IM socket; if initImSocket has not run, nothing is sent and
     * no error is reported. sign and session both carry the sender userid, nickname repeats
     * username, and orgi is read from MyApplication.orgi.
     */
    public static void sendTextMsg(String text, String appid, String userid, String touser, String username, String orgi, String agentuser) {
        try {
            if (imSocket != null) {
                JSONObject obj = new JSONObject();
                obj.put("appid", appid);
                obj.put("userid", userid);
                obj.put("sign", userid);
                obj.put("touser", touser);
                obj.put("session", userid);
                obj.put("orgi", MyApplication.orgi);
                obj.put("username", username);
                obj.put("nickname", username);
                obj.put("message", text);
                obj.put("agentuser", agentuser);
                obj.put("type", "message");

                imSocket.emit("message", obj);

                Log.i(TAG, "【测试】发送消息 text=" + text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化电话座席socket
     */
    public static void initPhoneSocket() {
        // The no-argument form passes 0.
        initPhoneSocket(0);
    }

    /**
     * Sets up the call-center socket with the same TLS and transport settings as the chat socket.
     * Connecting triggers the login command. The server's later status events then drive call
     * handling and agent status changes.
     */
    public static void initPhoneSocket(int type) {
        try {
            SSLContext mySSLContext = SSLContext.getInstance("TLS");
            mySSLContext.init(null, null, null);

            HostnameVerifier myHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

            String uri = Constant.SocketAddress;
            IO.Options options = new IO.Options();
            options.sslContext = mySSLContext;
            options.hostnameVerifier = myHostnameVerifier;
            options.transports = new String[]{
                    WebSocket.NAME
            };

            options.reconnectionAttempts = 10;
            options.reconnectionDelay = 1000;
            options.timeout = 1000;
            // forceNew makes the client build a separate connection manager instead of reusing the
            // one behind the chat socket on the same address.
            options.forceNew = true;
            // The query carries org, call-center name, user, organ, the SIP server address and
            // way=app, all read from MyApplication at this moment.
            options.query = "orgi=" + MyApplication.orgi + "&ccname=" + MyApplication.ccname + "&userid=" + MyApplication.userid +
                    "&organ=" + MyApplication.organ + "&inip=" + MyApplication.superIpAddress + "&way=app";

            Log.i(TAG, "【测试】【初始化电话socket】options.query = " + options.query);

            PhoneSocket = IO.socket(uri + "/callcenter/event", options);
            PhoneSocket.on(Socket.EVENT_CONNECTING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(TAG, "【测试】PhoneSocket EVENT_CONNECTING");
                }
            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        // Cast to EngineIOException. Other error types land in the catch and are
                        // logged there.
                        EngineIOException exception = (EngineIOException) args[0];
                        String str = exception.getMessage();
                        Log.i(TAG, "【测试】PhoneSocket EVENT_CONNECT_ERROR 【str】=" + str);
                    } catch (Exception an) {
                        Log.i(TAG, "【测试】PhoneSocket EVENT_CONNECT_ERROR 【Exception】=" + an.getMessage());
                    }
                }
            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(Object[] objects) {
                    Log.i(TAG, "【测试】PhoneSocket EVENT_CONNECT_TIMEOUT");

                }
            }).on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(TAG, "【测试】PhoneSocket EVENT_CONNECT");

                    // 发送签入消息
                    try {
                        // Logging in on every connect event sends the current ccagent and
                        // callrecord state. command clears callrecordObj once the login has been
                        // sent.
                        command("login");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).on("status", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject mObject = (JSONObject) args[0];
                        try {
                            Log.i(TAG, "【测试】PhoneSocket 收到status= " + mObject.toString());
                        } catch (Exception an) {
                            an.printStackTrace();
                            Log.i(TAG, "【测试】PhoneSocket 收到status【出现异常】 = " + an.getMessage());
                        }

                        try {
                            // getBoolean throws when ccagentstatuschange is missing. That sends
                            // the event to the catch below, where fsevent is reset to null.
                            boolean ccagentstatuschange = mObject.getBoolean("ccagentstatuschange");
                            if (ccagentstatuschange) {
                                // 坐席状态主动改变
                                String status = mObject.getString("status");
                                // An agent-side status change is forwarded only when it is
                                // non-empty, and then it still passes through the 2-second
                                // throttle in dealDianHuaZuoXiStatus.
                                if (!Utils.isEmpty(status)) {
                                    dealDianHuaZuoXiStatus(status);
                                }
                            } else {
                                // 状态改变的事件
                                fsevent = mObject.getString("fsevent");
                                // CHANNEL_CREATE starts a new call: its callid and the caller and
                                // callee numbers go into NowCallInfo.
                                if (fsevent != null && fsevent.equals("CHANNEL_CREATE")) {
                                    Log.i(TAG, "【测试】PhoneSocket status：CHANNEL_CREATE 打电话过来了");
                                    Log.i(TAG, "【测试】【新来电】object = " + mObject.toString());
                                    try {
                                        NowCallInfo.callid = mObject.getString("callid");
                                        MyLogUtil.showLog("【电话过来了】【callid】=" + NowCallInfo.callid);
                                        NowCallInfo.orgcallernumber = mObject.getString("orgcallernumber");
                                        NowCallInfo.orgcalleenumber = mObject.getString("orgcalleenumber");

                                        // Location fields are optional. If province is missing,
                                        // city and isp are skipped too, but the rest of the call
                                        // setup still runs.
                                        try {
                                            NowCallInfo.province = mObject.getString("province");
                                            NowCallInfo.city = mObject.getString("city");
                                            NowCallInfo.isp = mObject.getString("isp");
                                        } catch (Exception an) {

                                        }

                                        // For outbound calls (iscallOut preference true) the
                                        // remote party is the callee, otherwise the caller. A call
                                        // from A to B stores A as NowCallInfo.mobile when inbound
                                        // and B when outbound.
                                        boolean isCallOut = SpUtils.getBoolean(MyApplication.instance, "iscallOut", false);
                                        String phoneNumber = NowCallInfo.orgcallernumber;
                                        if (isCallOut) {
                                            phoneNumber = NowCallInfo.orgcalleenumber;
                                        }
                                        NowCallInfo.mobile = phoneNumber;
                                        // After the server confirms deleting the voiceprint file
                                        // for that number, every file in the local AiAgentDownload
                                        // folder on external storage is deleted, not only files
                                        // for this number.
                                        NetWorkTools.deleteVocalPrintFile(phoneNumber, new NetWorkTools.RespListener() {
                                            @Override
                                            public void onResp(boolean isSuccess, Object object) {
                                                if (isSuccess) {
                                                    try {
                                                        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AiAgentDownload" + File.separator;
                                                        File fileList = new File(dir);
                                                        if (fileList.exists()) {
                                                            File[] files = fileList.listFiles();
                                                            File file;
                                                            for (int i = 0; i < files.length; i++) {
                                                                file = files[i];
                                                                file.delete();
                                                            }
                                                            if (files.length == 0) {
                                                                Log.i("tag", "【测试】【File】本地录音文件已清空");
                                                            }
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        });
                                    } catch (Exception e) {

                                    }
                                    // The raw event becomes MyApplication.callrecordObj, which
                                    // command sends back to the server with each phone command.
                                    MyApplication.callrecordObj = mObject;
                                    NetWorkTools.getPhoneInfo(NowCallInfo.callid);
                                } else if (fsevent != null && fsevent.equals("CHANNEL_ANSWER")) {
                                    Log.i(TAG, "【测试】PhoneSocket status：CHANNEL_ANSWER 接听电话");
                                    // Replaces the stored call record with the answered-state
                                    // event before telling screens the call was answered.
                                    MyApplication.callrecordObj = mObject;
                                    Intent intent1 = new Intent();
                                    intent1.setAction("ACTION_CHANNEL_ANSWER");
                                    MyApplication.instance.sendBroadcast(intent1);
                                } else if (fsevent != null && fsevent.equals("CHANNEL_HANGUP_COMPLETE")) {
                                    Log.i(TAG, "【测试】PhoneSocket status：CHANNEL_HANGUP_COMPLETE 电话挂机");
                                    // Hang-up handling is throttled in endAction, so duplicate
                                    // hang-up events within 3 seconds run only once.
                                    endAction();
                                } else {
                                    Log.i(TAG, "【测试】PhoneSocket status：" + mObject.toString());
                                }
                            }
                        } catch (Exception e) {
                            // After any parsing failure, fsevent is null rather than holding the
                            // previous event's value.
                            fsevent = null;
                            Log.i(TAG, "【测试】PhoneSocket status：" + mObject.toString());
                            e.printStackTrace();
                        }
                    } catch (Exception an) {
                        an.printStackTrace();
                    }
                }
            }).on("event", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(TAG, "【测试】PhoneSocket event");
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(TAG, "【测试】PhoneSocket EVENT_DISCONNECT");
                }
            }).on("login", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        // The login reply is an integer code. 200 registers the SIP contact
                        // user/<Constant.fenjihao> for MyApplication.ccagentid, and the result is
                        // ignored. A non-integer argument is caught and logged.
                        int type = (int) args[0];
                        Log.i(TAG, "【测试】PhoneSocket login " + type);
                        if (type == 200) {
                            ContactUpdateReq req = new ContactUpdateReq();
                            req.ccagentid = MyApplication.ccagentid;
                            req.sipcontact = "user/" + Constant.fenjihao;
                            NetWorkTools.contactupdate(new NetWorkTools.RespListener() {
                                @Override
                                public void onResp(boolean isSuccess, Object object) {

                                }
                            }, req);
                        }
                    } catch (Exception ee) {
                        Log.i(TAG, "【测试】PhoneSocket login Exception=" + ee.getMessage());
                    }
                }
            }).on("error", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    try {
                        String erorr = (String) objects[0];
                        Log.i(TAG, "【测试】PhoneSocket EVENT_ERROR " + erorr);
                    } catch (Exception ee) {
                        Log.i(TAG, "【测试】PhoneSocket EVENT_ERROR Exception=" + ee.getMessage());
                    }
                }
            }).on("forceDisconnect", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    try {
                        Log.i(TAG, "【测试】PhoneSocket forceDisconnect ");
                        // A forced disconnect from the server is passed on as
                        // ACTION_PHONE_LOGINOUT for the UI to handle.
                        Intent intent = new Intent();
                        intent.setAction("ACTION_PHONE_LOGINOUT");
                        MyApplication.instance.sendBroadcast(intent);
                    } catch (Exception ee) {
                        Log.i(TAG, "【测试】PhoneSocket forceDisconnect Exception=" + ee.getMessage());
                    }
                }
            }).on("agentDisconnect", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    try {
                        Log.i(TAG, "【测试】PhoneSocket agentDisconnect ");
                        // Status "2" is sent as a forced agent status change, subject to the same
                        // 2-second throttle as the status event path.
                        dealDianHuaZuoXiStatus("2");
                    } catch (Exception ee) {
                        Log.i(TAG, "【测试】PhoneSocket agentDisconnect Exception=" + ee.getMessage());
                    }
                }
            });
            PhoneSocket.connect();
        } catch (Exception an) {
            an.printStackTrace();
            Log.i("tag", "【测试】PhoneSocket Exception：" + an.getMessage());
        }
    }

    /**
     * Shared by reContentPhoneSocket and dealDianHuaZuoXiStatus: a call to either one inside the
     * 2-second window is ignored by both.
     */
    static long lastDealDianHuaZuoXiStatusTime = 0;

    public synchronized static void reContentPhoneSocket() {
        if (new Date().getTime() - lastDealDianHuaZuoXiStatusTime > 2 * 1000) {
            lastDealDianHuaZuoXiStatusTime = new Date().getTime();
            MyLogUtil.showLog("【电话socket重连】");
        }
    }

    /**
     * Synchronized and throttled. A status change at t=0 is sent through SendUtil as
     * ACTION_DEAL_DIAN_HUA_ZUO_XI_STATUS, another at t=1.5 s is dropped silently, and one at t=2.1
     * s goes through.
     */
    public synchronized static void dealDianHuaZuoXiStatus(String status) {
        if (new Date().getTime() - lastDealDianHuaZuoXiStatusTime > 2 * 1000) {
            lastDealDianHuaZuoXiStatusTime = new Date().getTime();
            MyLogUtil.showLog("【处理电话坐席状态强制改变】status=" + status);
            Intent intent = new Intent();
            intent.putExtra("status", status);
            SendUtil.sendAction("ACTION_DEAL_DIAN_HUA_ZUO_XI_STATUS", intent);
        }
    }

    /**
     * Time of the last handled hang-up in milliseconds. 0 lets the first call through.
     */
    public static long endTime = 0;

    // 通话结束要的操作
    public synchronized static void endAction() {
        Log.i(TAG, "【测试】endTime=" + endTime + " , nowTime=" + new Date().getTime());
        // Only one hang-up per 3 seconds is processed. Events at t=0 and t=1 s produce a single
        // ACTION_CALL_END and ACTION_CALLLIST.
        if (new Date().getTime() - endTime > 3 * 1000) {
            endTime = new Date().getTime();

            Intent intent = new Intent();
            intent.setAction("ACTION_CALL_END");
            MyApplication.instance.sendBroadcast(intent);

            Intent intent2 = new Intent();
            intent2.setAction("ACTION_CALLLIST");
            MyApplication.instance.sendBroadcast(intent2);

            // When NowCallInfo.isContent is set, the call-record detail screen opens with the id,
            // callid and numbers from NowCallInfo. FLAG_ACTIVITY_NEW_TASK is needed because it is
            // started from the application context, not from an activity.
            if (NowCallInfo.isContent) {
                Intent intent1 = new Intent(MyApplication.instance, CallRecordDetailActivity.class);
                CallRecordListBean bean = new CallRecordListBean();
                bean.setId(NowCallInfo.id);
                bean.setCallid(NowCallInfo.callid);
                bean.setCallernumber(NowCallInfo.orgcallernumber);
                bean.setCalleenumber(NowCallInfo.orgcalleenumber);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("CallRecordListBean", bean);
                intent1.putExtra("isEndCall", true);
                intent1.putExtra("isCallOut", NowCallInfo.isCallOut);
                MyApplication.instance.startActivity(intent1);
            }
        }
    }

    /**
     * 发送电话命令
     */
    public static void command(String str) {
        try {
            // Does nothing before initPhoneSocket has created the socket. PhoneStatus takes the
            // command string even if building or sending the JSON fails afterwards.
            if (PhoneSocket != null) {
                JSONObject obj = new JSONObject();
                PhoneStatus = str;
                obj.put("command", str);
                // Writes the SIP contact into the shared MyApplication.ccagentObj itself, so the
                // change stays for every later command. A null ccagentObj throws here, and the
                // exception is only printed.
                MyApplication.ccagentObj.put("sipcontact", "user/" + Constant.fenjihao);
                obj.put("ccagent", MyApplication.ccagentObj);
                obj.put("callrecord", MyApplication.callrecordObj);
                obj.put("dial", null);

                PhoneSocket.emit("command", obj);
                // After login the stored call record is cleared, so later commands carry no
                // callrecord until a new call event sets one.
                if (str != null && str.equals("login")) {
                    MyApplication.callrecordObj = null;
                }
                Log.i(TAG, "【测试】command 发送消息 " + str + " , " + MyApplication.superIpAddress + ":" + MyApplication.superPort +
                        " , MyApplication.callrecordObj = " + MyApplication.callrecordObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects the chat socket and then the phone socket. Each step catches its own errors, so
     * a failure on the first does not stop the second.
     */
    public static void release() {
        try {
            releaseIM();
            releasePhone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releaseIM() {
        try {
            // Only disconnects; the static field still holds the socket afterwards.
            if (imSocket != null) {
                imSocket.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releasePhone() {
        try {
            if (PhoneSocket != null) {
                PhoneSocket.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
