/*
 * Drives a SIP calling test screen. The user saves an extension number and starts LinphoneService;
 * once the service reports ready, onServiceReady enables video and the device ringtone, replaces
 * all stored accounts with one for that number, and adds a call-state listener to the
 * LinphoneCore. The listener shows the incoming-call panel on IncomingReceived, hides it when a
 * call ends or connects, and opens CallActivity on connect. The answer and decline buttons act on
 * the first call found in IncomingReceived state. Both entered numbers persist in private
 * preferences, and finishing the screen removes the listener and stops the service.
 */
package org.linphone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

/**
 * 测试Activity
 */
public class ATestActivity0 extends Activity {

    /**
     * Created in onCreate; ServiceWaitThread posts onServiceReady through it so that the setup,
     * which touches views, runs on the thread that created the activity.
     */
    private Handler mHandler;
    /**
     * Non-null while a wait thread is polling; bt1 checks it so repeated presses before the
     * service is ready start only one thread, and the thread clears it after posting.
     */
    private ServiceWaitThread mThread;
    /**
     * The single listener this screen adds to the core, kept so it can be removed when setup runs
     * again, on quit and on destroy.
     */
    private LinphoneCoreListenerBase mListener;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at the activity being
     * destroyed, so an older instance's destroy cannot wipe a newer one.
     */
    private static ATestActivity0 instance;

    /**
     * Loaded from preferences in onCreate with "" as the default when nothing was saved, then
     * overwritten from the text fields on each bt1 or bt2 press.
     */
    String myNum, otherNum;
    EditText et1, et2;
    CheckBox cb1, cb2;
    LinearLayout ll_checkbox;
    RelativeLayout rl_incall;
    Button bt_answer, bt_decline;
    SharedPreferences sp;

    private static final int PERMISSIONS_REQUEST_CAMERA = 202;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atest0);
        instance = this;
        // Asks only for permissions not yet granted; onRequestPermissionsResult does nothing, so
        // onCreate carries on whatever the user answers.
        initPermission();
        mHandler = new Handler();
        // Holds the two saved numbers under the keys myNum and otherNum, private to this app.
        sp = getSharedPreferences("linphone_test", Context.MODE_PRIVATE);

        myNum = sp.getString("myNum", "");
        otherNum = sp.getString("otherNum", "");

        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        cb1 = (CheckBox) findViewById(R.id.cb1);
        cb2 = (CheckBox) findViewById(R.id.cb2);
        ll_checkbox = (LinearLayout) findViewById(R.id.ll_checkbox);
        rl_incall = (RelativeLayout) findViewById(R.id.rl_incall);
        bt_answer = (Button) findViewById(R.id.bt_answer);
        bt_decline = (Button) findViewById(R.id.bt_decline);


        bt_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the first call in IncomingReceived state; if the core is gone or no call
                // matches, mCall keeps whatever it held from an earlier click.
                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                    for (LinphoneCall call : LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc())) {
                        if (LinphoneCall.State.IncomingReceived == call.getState()) {
                            mCall = call;
                            break;
                        }
                    }
                }

                if (mCall != null) {
                    // Call parameters come from the matched call; low bandwidth is enabled
                    // whenever LinphoneUtils does not report a high-bandwidth connection, e.g.
                    // false from isHighBandwidthConnection gives enableLowBandwidth(true).
                    LinphoneCallParams params = LinphoneManager.getLc().createCallParams(mCall);
                    boolean isLowBandwidthConnection = !org.linphone.LinphoneUtils.isHighBandwidthConnection(LinphoneService.instance().getApplicationContext());

                    // With null params nothing is enabled and the accept below is skipped as well.
                    if (params != null) {
                        params.enableLowBandwidth(isLowBandwidthConnection);
                    }

                    // 接受呼叫
                    if (params != null && !LinphoneManager.getInstance().acceptCallWithParams(mCall, params)) {
                    }

                }
            }
        });

        bt_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                    for (LinphoneCall call : LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc())) {
                        if (LinphoneCall.State.IncomingReceived == call.getState()) {
                            mCall = call;
                            break;
                        }
                    }
                }
                // Ending the call in IncomingReceived state declines it; the listener then hides
                // the panel when CallEnd or CallReleased arrives.
                if (mCall != null) {
                    LinphoneManager.getLc().terminateCall(mCall);
                }
            }
        });

        cb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap writes the checkbox state straight to the initiate-video preference,
                // with no confirm step.
                LinphonePreferences.instance().setInitiateVideoCall(cb1.isChecked());
            }
        });

        cb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap writes the auto-accept-video preference from the checkbox state.
                LinphonePreferences.instance().setAutomaticallyAcceptVideoRequests(cb2.isChecked());
            }
        });


        et1.setText("" + myNum);
        et2.setText("" + otherNum);
        findViewById(R.id.bt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myNum = et1.getText().toString();
                // Empty input shows a toast and returns before anything is saved or the service is
                // started.
                if (myNum == null || "".equals(myNum)) {
                    Toast.makeText(ATestActivity0.this, "请输入分机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // apply() writes the preference in the background; the number is also kept in
                // myNum for onServiceReady.
                sp.edit().putString("myNum", "" + myNum).apply();
                // If the service is already up, setup runs at once. Otherwise the service is
                // started and a polling thread calls onServiceReady later, unless one already
                // waits.
                if (LinphoneService.isReady()) {
                    MyLogUtil.showLog("服务就绪");
                    onServiceReady();
                } else if (mThread == null) {
                    MyLogUtil.showLog("准备开启服务");
                    startService(new Intent(Intent.ACTION_MAIN).setClass(ATestActivity0.this, LinphoneService.class));
                    mThread = new ServiceWaitThread();
                    mThread.start();
                }
            }
        });

        findViewById(R.id.bt2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otherNum = et2.getText().toString();
                if (otherNum == null || "".equals(otherNum)) {
                    Toast.makeText(ATestActivity0.this, "请输入要拨打的号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                sp.edit().putString("otherNum", "" + otherNum).apply();
                try {
                    // A true result from acceptCallIfIncomingPending means no outgoing call is
                    // made; only a false result dials otherNum and shows the dialing toast.
                    if (!LinphoneManager.getInstance().acceptCallIfIncomingPending()) {
                        LinphoneManager.getInstance().newOutgoingCall(otherNum, null);
                        Toast.makeText(ATestActivity0.this, "正在拨打", Toast.LENGTH_SHORT).show();
                    }
                } catch (LinphoneCoreException e) {
                    // A dialing failure is only printed; the user sees no toast.
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.bt3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ATestActivity0.this, Atest2.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.bt4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the three video preferences so their stored values can be checked against
                // the checkboxes.
                boolean b1 = LinphonePreferences.instance().isVideoEnabled();
                boolean b2 = LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests();
                boolean b3 = LinphonePreferences.instance().shouldInitiateVideoCall();
                MyLogUtil.showLog("b1=" + b1 + " , b2=" + b2 + " , b3=" + b3);
            }
        });

    }

    /**
     * Runs on the UI thread, called directly by bt1 or posted by ServiceWaitThread, and may run
     * more than once. It sets preferences, builds a fresh listener, resets the account, and
     * attaches the listener only if the core exists.
     */
    protected void onServiceReady() {
        MyLogUtil.showLog("服务启动完毕 onServiceReady !!!");


        LinphonePreferences.instance().enableVideo(true);//默认启用视频

        LinphonePreferences.instance().enableDeviceRingtone(true);//默认开启系统铃声
        LinphoneManager.getInstance().enableDeviceRingtone(true);//启用系统铃声

        // A second ready event (bt1 pressed again) replaces the listener instead of adding one.
        LinphoneCore old = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (old != null && mListener != null) {
            old.removeListener(mListener);
        }
        // Only callState reacts; message and registration events are received and ignored.
        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {
            }

            @Override
            public void registrationState(LinphoneCore lc, LinphoneProxyConfig proxy, LinphoneCore.RegistrationState state,
                                          String smessage) {

            }

            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                if (state == LinphoneCall.State.IncomingReceived) {
                    MyLogUtil.showLog("【通话】打进");
                    // Remote video on, local video off, auto-accept off and no conference selects
                    // the confirm-dialog log; any other mix selects the other log. Both branches
                    // only log, and the panel is shown either way.
                    boolean remoteVideo = call.getRemoteParams().getVideoEnabled();

                    boolean localVideo = call.getCurrentParamsCopy().getVideoEnabled();
                    boolean autoAcceptCameraPolicy = LinphonePreferences.instance()
                            .shouldAutomaticallyAcceptVideoRequests();
                    MyLogUtil.showLog("ATestActivity【视频判断】remoteVideo=" + remoteVideo + " , localVideo=" + localVideo + " , autoAcceptCameraPolicy =" + autoAcceptCameraPolicy + " ,isInConference="+LinphoneManager.getLc()
                            .isInConference());

                    if (remoteVideo && !localVideo && !autoAcceptCameraPolicy
                            && !LinphoneManager.getLc().isInConference()) {
                        MyLogUtil.showLog("ATestActivity【展示确认弹窗】视频");
                    } else {
                        MyLogUtil.showLog("ATestActivity【无需展示确认弹窗】不是视频");
                    }


                    rl_incall.setVisibility(View.VISIBLE);

                } else if (state == LinphoneCall.State.OutgoingInit
                        || state == LinphoneCall.State.OutgoingProgress) {
                    MyLogUtil.showLog("【通话】打出");
                } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error
                        || state == LinphoneCall.State.CallReleased) {
                    MyLogUtil.showLog("【通话】结束");
                    rl_incall.setVisibility(View.GONE);

                } else if (LinphoneCall.State.Connected == state) {
                    MyLogUtil.showLog("【通话】接通");
                    rl_incall.setVisibility(View.GONE);


                    Intent intent = new Intent(ATestActivity0.this, CallActivity.class);
                    startActivity(intent);
                } else if (state == LinphoneCall.State.Error) {
                    MyLogUtil.showLog("【通话】异常");
                } else if (state == LinphoneCall.State.CallUpdatedByRemote) {
                    MyLogUtil.showLog("【通话】对方更新呼叫");
                } else {
                    MyLogUtil.showLog("【通话】【state】" + state);
                }


                LinphoneManager.getLc().getMissedCallsCount();
            }
        };

        // Contact sync setup runs on each ready event, before the account reset.
        ContactsManager.getInstance().initializeSyncAccount(this.getApplicationContext(), getContentResolver());



        // Accounts are reset on each ready event. Every stored account is deleted, then a new one
        // for myNum is saved.
        if (LinphonePreferences.instance().getAccountCount() > 0) {
            // The count is read once and index 0 deleted that many times, because each delete
            // shifts the remaining accounts down; with num = 3, deleting index 0 three times
            // empties the list.
            int num = LinphonePreferences.instance().getAccountCount();
            MyLogUtil.showLog("num = " + num);
            for (int i = 0; i < num; i++) {
                LinphonePreferences.instance().deleteAccount(0);
            }


            // A new account is saved only when the deletes really left none.
            if (LinphonePreferences.instance().getAccountCount() == 0) {
                saveCreatedAccount(myNum, "YOUR_SIP_PASSWORD", null, "sip.example:6060");
            }
        } else {
            saveCreatedAccount(myNum, "YOUR_SIP_PASSWORD", null, "sip.example:6060");
        }


        // Rotation is fixed at 0 before the listener is attached.
        LinphoneManager.getLc().setDeviceRotation(0);
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // Without a core no listener is added, the checkboxes are not synced and the checkbox row
        // is not made visible.
        if (lc != null) {
            MyLogUtil.showLog("创建监听");
            Toast.makeText(this, "创建监听", Toast.LENGTH_SHORT).show();
            lc.addListener(mListener);

            boolean b2 = LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests();
            // The checkboxes are loaded from the stored preferences, so their later taps start
            // from the saved state.
            cb2.setChecked(b2);

            boolean b3 = LinphonePreferences.instance().shouldInitiateVideoCall();
            cb1.setChecked(b3);

            ll_checkbox.setVisibility(View.VISIBLE);
        } else {
            MyLogUtil.showLog("LinphoneCore为null 未创建监听");
            Toast.makeText(this, "LinphoneCore为null 未创建监听", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false for a null call; otherwise it returns the video flag of the call's current
     * parameters.
     */
    private boolean isVideoEnabled(LinphoneCall call) {
        if (call != null) {
            return call.getCurrentParamsCopy().getVideoEnabled();
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The last call matched by answer or decline; it is kept between clicks.
     */
    private LinphoneCall mCall;

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing is true only when the activity is leaving for good, so merely moving to the
        // background keeps the service and listener running.
        if (isFinishing()) {//测试退出
            quitLinPhone();
        }
    }

    /**
     * The listener is removed while the core is still reachable, and only then is the service
     * stopped.
     */
    public void quitLinPhone() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
            MyLogUtil.showLog("ATestActivity 【移除监听】");
        }

        stopService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));

        MyLogUtil.showLog("ATestActivity 【停止Service】");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed without finishing, as on rotation, leaves no listener behind.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }
        // Clears the static reference only if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }
        MyLogUtil.showLog("ATestActivity 【销毁】");
    }


    /**
     * A LinphoneCoreException from saving leaves no new account and shows a message.
     */
    public void saveCreatedAccount(String username, String passwd, String ha1, String domain) {
        // The account is built on the current core from username, domain and password.
        LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(
                LinphoneManager.getLc())
                .setUsername(username)
                .setDomain(domain)
                .setPassword(passwd);

        try {
            builder.saveNewAccount();
        } catch (LinphoneCoreException e) {
            Toast.makeText(this, "账号保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True from onCreate until this instance's onDestroy.
     */
    static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Throws a RuntimeException when no instance is live, so callers should check isInstanciated
     * first.
     */
    public static final ATestActivity0 instance() {
        if (instance != null)
            return instance;
        throw new RuntimeException("ATestActivity not instantiated yet");
    }

    /**
     * Checks each listed permission and collects the ones not granted into one request with code
     * 123; when all are granted, no request is made. For example, if only CAMERA and RECORD_AUDIO
     * are missing, a two-entry array is requested.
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
                Manifest.permission.SYSTEM_ALERT_WINDOW,
        };
        ArrayList<String> toApplyList = new ArrayList<String>();
        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限．
            }
        }
        // Sized to the list so toArray fills this array instead of allocating another.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }
    }

    /**
     * Permission results are not acted on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    /**
     * Polls LinphoneService.isReady every 30 ms, then hands onServiceReady to the UI thread.
     */
    private class ServiceWaitThread extends Thread {
        public void run() {
            while (!LinphoneService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread with a RuntimeException, so onServiceReady is
                    // never posted.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            // Posting through mHandler makes onServiceReady run on the UI thread, since it changes
            // views.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
            // Cleared after posting so a later bt1 press can start a new wait if the service is
            // not ready.
            mThread = null;
        }
    }
}
