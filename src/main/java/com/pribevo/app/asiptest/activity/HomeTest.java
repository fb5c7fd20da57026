/*
 * A test screen that, when its button is tapped, registers one SIP account with the Linphone core
 * and reacts to that account's registration and call events. A tap sets Constant.fenjihao and
 * Constant.freeswitch. If LinphoneService is ready, onServiceReady runs at once; otherwise the
 * service is started and ServiceWaitThread polls until it is ready, then posts onServiceReady back
 * through mHandler. onServiceReady sets audio and video preferences, builds a new core listener,
 * replaces every stored account with one built from the server string, and attaches the listener.
 * Permissions are requested at creation, and the listener is detached in onDestroy.
 */
package com.pribevo.app.asiptest.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pribevo.app.asiptest.utils.Constant;

import java.util.ArrayList;

import org.linphone.CallIncomingActivity;
import org.linphone.CallOutgoingActivity;
import org.linphone.ContactsManager;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.MyLogUtil;
import org.linphone.R;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

public class HomeTest extends Activity implements View.OnClickListener {
    Button bt01;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hometest);

        initView();

        initPermission();
    }

    public void initView(){
        // mHandler must exist before any tap, because ServiceWaitThread uses it once the service
        // is ready; creating it here on the main thread binds it to the main looper.
        mHandler = new Handler();
        bt01 = findViewById(R.id.bt01);

        bt01.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only bt01 has an action; clicks from any other view id fall through the switch and do
        // nothing.
        switch (view.getId()) {
            case R.id.bt01:
                registerPhoneUser();
                break;
        }
    }



    /**
     * Both globals are set before either branch runs, because onServiceReady reads them to build
     * the account's username and server address.
     */
    public void registerPhoneUser() {
        try {

            //添加分机号 和freeswitch地址
            Constant.fenjihao="1703";
            Constant.freeswitch="pbx.example:6060";

            if (LinphoneService.isReady()) {
                MyLogUtil.showLog("服务就绪");
                // When the service is already running, the whole setup runs right here on the main
                // thread, inside this try block.
                onServiceReady();
            } else {
                MyLogUtil.showLog("准备开启服务");
                // 运行service
                startService(new Intent(Intent.ACTION_MAIN).setClass(getThis(),
                        LinphoneService.class));
                // startService returns before the service is up, so readiness is awaited on a
                // separate thread instead of blocking the main thread.
                mThread = new ServiceWaitThread();
                mThread.start();
            }
        } catch (Exception e) {
            // This catches failures from startService and from the synchronous onServiceReady
            // call, but not from the one that ServiceWaitThread posts later.
            Toast.makeText(getThis(), "分机注册失败", Toast.LENGTH_SHORT).show();
        }
    }


    protected void onServiceReady() {
        MyLogUtil.showLog("服务启动完毕 onServiceReady !!!");
        LinphoneService.instance().hideServiceNotification();
        // Echo cancellation is turned on, every video option is turned off, and the device
        // ringtone is enabled in both the preferences and the manager.
        LinphonePreferences.instance().setEchoCancellation(
                true);// AEC 开关
        LinphonePreferences.instance().enableVideo(false);
        LinphonePreferences
                .instance()
                .setAutomaticallyAcceptVideoRequests(
                        false);
        LinphonePreferences.instance().setInitiateVideoCall(false);
        LinphonePreferences.instance().enableDeviceRingtone(true);
        LinphoneManager.getInstance().enableDeviceRingtone(true);

        // A second ready event (bt01 tapped again) replaces the listener instead of adding one.
        LinphoneCore old = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (old != null && mListener != null) {
            old.removeListener(mListener);
        }
        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void messageReceived(LinphoneCore lc,
                                        LinphoneChatRoom cr,
                                        LinphoneChatMessage message) {
            }

            @Override
            public void registrationState(LinphoneCore lc,
                                          LinphoneProxyConfig proxy,
                                          final LinphoneCore.RegistrationState state,
                                          final String smessage) {
                // Only events for the core's current default proxy are handled; events for any
                // other proxy, or those that arrive before the service is ready, are dropped.
                if (LinphoneService.isReady()) {
                    if (lc.getDefaultProxyConfig() != null
                            && lc.getDefaultProxyConfig().equals(proxy)) {
                        try {
                            boolean defaultAccountConnected = false;
                            if (lc != null
                                    && lc.getDefaultProxyConfig() != null
                                    && lc.getDefaultProxyConfig()
                                    .isRegistered()) {
                                defaultAccountConnected = true;
                            }
                            // Success needs both the RegistrationOk state and isRegistered() on
                            // the default proxy. For example, RegistrationOk with isRegistered()
                            // false falls through to the final "not logged in" branch.
                            if (state == LinphoneCore.RegistrationState.RegistrationOk
                                    && defaultAccountConnected) {
                                Log.i("tag","【测试】【分机】登陆成功！");
                            } else if (state == LinphoneCore.RegistrationState.RegistrationProgress) {
                                Log.i("tag","【测试】【分机】登陆中......");
                            } else if (state == LinphoneCore.RegistrationState.RegistrationFailed) {
                                Log.i("tag","【测试】【分机】登陆出错！！！【smessage】="+smessage);
                            } else {
                                Log.i("tag","【测试】【分机】未登录");
                            }
                        } catch (Exception e) {
                            Log.i("tag","【测试】【分机】出现异常"+e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void callState(LinphoneCore lc, LinphoneCall call,
                                  LinphoneCall.State state, String message) {
                // Incoming calls open CallIncomingActivity; OutgoingInit or OutgoingProgress open
                // CallOutgoingActivity with linphoneCallOut set to true. End, Error and Released
                // are logged as a finished call.
                if (state == LinphoneCall.State.IncomingReceived) {
                    MyLogUtil.showLog("【通话】打进");
                    Intent intent = new Intent(getThis(), CallIncomingActivity.class);
                    startActivity(intent);
                } else if (state == LinphoneCall.State.OutgoingInit
                        || state == LinphoneCall.State.OutgoingProgress) {
                    MyLogUtil.showLog("【通话】打出");
                    Intent intent = new Intent(getThis(), CallOutgoingActivity.class);
                    intent.putExtra("linphoneCallOut", true);
                    startActivity(intent);
                } else if (state == LinphoneCall.State.CallEnd
                        || state == LinphoneCall.State.Error
                        || state == LinphoneCall.State.CallReleased) {
                    MyLogUtil.showLog("【通话】结束");
                } else if (LinphoneCall.State.Connected == state) {
                    MyLogUtil.showLog("【通话】接通");
                } else if (state == LinphoneCall.State.Error) {
                    MyLogUtil.showLog("【通话】异常");
                } else if (state == LinphoneCall.State.CallUpdatedByRemote) {
                    MyLogUtil.showLog("【通话】对方更新呼叫");
                } else {
                    // States with no branch of their own are logged by name.
                    MyLogUtil.showLog("【通话】【state】" + state);
                }

                LinphoneManager.getLc().getMissedCallsCount();
            }

        };

        // These defaults stay in use when Constant.freeswitch is null or has no colon.
        // "pbx.example:6060" splits into server "pbx.example" and port "6060", while "a:b:c" gives
        // server "a" and port "b".
        String serverStr = "203.0.113.10";
        String portStr = "6060";
        try {
            if(Constant.freeswitch!=null){
                String[] s = Constant.freeswitch.split(":");
                if(s.length>1){
                    serverStr=s[0];
                    portStr=s[1];
                }
            }
        }catch (Exception e){

        }
        Log.i("tag","【测试】【注册账号】"+serverStr+":"+portStr+" , 分机号："+Constant.fenjihao);

        ContactsManager.getInstance().initializeSyncAccount(this.getApplicationContext(),
                this.getContentResolver());
        // Every stored account is deleted and replaced by the new one. With none, the new account
        // is saved.
        if (LinphonePreferences.instance().getAccountCount() > 0) {
            // The count is read once, before the loop, because each deleteAccount(0) shifts the
            // list down. With 3 accounts, index 0 is deleted three times and the count ends at 0.
            int num = LinphonePreferences.instance().getAccountCount();
            MyLogUtil.showLog("num = " + num);
            for (int i = 0; i < num; i++) {
                LinphonePreferences.instance().deleteAccount(0);
            }
            // The new account is saved only if the loop really emptied the list.
            if (LinphonePreferences.instance().getAccountCount() == 0) {
                // save user
                saveCreatedAccount(Constant.fenjihao, "YOUR_SIP_PASSWORD", null,serverStr+":"+portStr);
            }
        } else {
            // save user
            saveCreatedAccount(Constant.fenjihao, "YOUR_SIP_PASSWORD", null, serverStr+":"+portStr);
        }

        LinphoneManager.getLc().setDeviceRotation(0);

        // The listener is attached only after the account is saved. If the core is gone, mListener
        // stays assigned but unattached, and a toast reports it.
        LinphoneCore lc = LinphoneManager
                .getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            MyLogUtil.showLog("创建监听");
            lc.addListener(mListener);
        } else {
            Toast.makeText(getThis(), "LinphoneCore为null 未创建监听", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * A rejected account leaves nothing saved and shows a message.
     */
    public void saveCreatedAccount(String username, String password, String ha1,
                                   String domain) {
        // The domain carries the host and port together, as "server:port", in the form
        // onServiceReady builds.
        LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(LinphoneManager.getLc())
                .setUsername(username).setDomain(domain).setPassword(password);
        try {
            builder.saveNewAccount();
        } catch (LinphoneCoreException e) {
            Toast.makeText(getThis(), "账号保存失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Holds the one listener this screen registers, so onServiceReady can remove the previous one
     * and onDestroy can detach it. It is null until the first ready event.
     */
    private LinphoneCoreListenerBase mListener;
    /**
     * Carries onServiceReady from the polling thread to the main thread.
     */
    private Handler mHandler;
    /**
     * Set only when the service has to be started, and cleared by the thread itself after it posts
     * onServiceReady.
     */
    private ServiceWaitThread mThread;

    /**
     * 动态权限（Android 6.0以上）
     */
    private void initPermission() {
        String[] permissions = {
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.SYSTEM_ALERT_WINDOW
        };

        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            // Only permissions not yet granted are collected, so already granted ones are not
            // asked for again.
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
            }
        }
        String[] tmpList = new String[toApplyList.size()];
        // No request is made when everything is already granted; 123 is the request code that the
        // results will carry.
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    /**
     * Anonymous classes such as the core listener call this to get the activity as a Context,
     * since inside them "this" refers to the listener.
     */
    public Activity getThis() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No call event reaches a screen that is gone.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // The listener is removed only while the manager still has a core to remove it from.
        if (lc != null) {
            lc.removeListener(mListener);
        }
    }

    /**
     * Waiting thread class for handling service ready status.
     * 等待处理服务已准备就绪状态的线程
     */
    private class ServiceWaitThread extends Thread {
        @Override
        public void run() {
            // Polls the service every 30 ms. An interrupt ends the thread with a RuntimeException,
            // so onServiceReady is never posted.
            while (!LinphoneService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException(
                            "waiting thread sleep() has been interrupted");
                }
            }
            // onServiceReady touches preferences, toasts and listeners, so it is posted to the
            // main thread rather than called from this thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
            // Cleared after posting, so the field no longer refers to a thread that has finished
            // its work.
            mThread = null;
        }
    }
}
