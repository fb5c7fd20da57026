/*
 * Runs the main screen. Four tab fragments live in a list indexed 0 to 3, are created on first
 * use, and are switched by showFragment, which stores the index under "homeIndex" so dealRecreate
 * can restore it. onCreate starts several network requests: user info, extension number, version,
 * voice tokens and phone status types. It also registers one BroadcastReceiver that sends app
 * actions to the fragments at index 0 and 1, and builds a Linphone core listener that turns
 * registration and call changes into broadcasts and InCallScreenActivity launches. Phone login
 * runs ACTION_PHONE_LOGIN, then ccagentPrepareLogin, registerPhoneUser, onServiceReady (possibly
 * after ServiceWaitThread), the registration callback and finally ACTION_PHONE_LOGIN_SUCCESS. The
 * Linphone listener and socket are torn down only when the activity is finishing.
 */
package com.pribevo.app.asiptest.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.asiptest.adapter.PhoneOnlineTypeAdapter;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.MessageBean;
import com.pribevo.app.asiptest.bean.PhoneTypeBean;
import com.pribevo.app.asiptest.bean.resp.AgentuserResp;
import com.pribevo.app.asiptest.bean.resp.GetVersionResp;
import com.pribevo.app.asiptest.bean.resp.UserInfoResp;
import com.pribevo.app.asiptest.fragment.ImZuoXiFragment;
import com.pribevo.app.asiptest.fragment.JianKongFragment;
import com.pribevo.app.asiptest.fragment.WoDeFragment;
import com.pribevo.app.asiptest.fragment.YuYinGongZuoTaiFragment;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.Constant;
import com.pribevo.app.asiptest.utils.DialogUtil;
import com.pribevo.app.asiptest.utils.IPUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.SendUtil;
import com.pribevo.app.asiptest.utils.SkxDrawableHelper;
import com.pribevo.app.asiptest.utils.SocketTools;
import com.pribevo.app.asiptest.utils.SpUtils;
import com.pribevo.app.asiptest.utils.TipAlertDialog;
import com.pribevo.app.asiptest.utils.Utils;
import com.pribevo.app.asiptest.utils.VibrateUtil;
import com.pribevo.app.asiptest.utils.atest.ATestLinphoneService;
import com.pribevo.app.asiptest.utils.atest.LinphonePreferences;
import com.pribevo.app.asiptest.view.MyDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.linphone.MyLogUtil;
import org.linphone.R;
import org.linphone.core.AccountCreator;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;

/**
 * One onClick handles the tab bar, the overlay windows and the phone-status list rows, telling
 * them apart by view id.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Tab containers mapped to fragment indexes: rl_option1 is 0, rl_option2 is 1, rl_option3 is 2
     * and rl_option_jk is 3. Each has a matching im_ icon and tv_ label that setDefault and
     * onClick recolour.
     */
    RelativeLayout rl_option1,rl_option2,rl_option3,rl_option_jk;
    ImageView im_1,im_2,im_3,im_jk;
    TextView tv_1,tv_2,tv_3,tv_jk;
    RelativeLayout rl_set;
    /**
     * Exit confirmation overlay. showExitWindow shows it; tapping the backdrop, the cancel text or
     * the back key hides it.
     */
    RelativeLayout rl_exit_window;
    TextView tv_exit_quxiao,tv_exit_queren;

    /**
     * IM status popup toggled by showOnlineView. tv_online_type1 to 3 get changeOnlineType(0..2)
     * listeners in initView; tv_online_type4 is bound but gets no listener here.
     */
    RelativeLayout rl_online_window;
    TextView tv_online_type1,tv_online_type2,tv_online_type3,tv_online_type4;
    /**
     * Phone status popup toggled by showCallOnlineView. Its list rows are built by
     * PhoneOnlineTypeAdapter, which receives this activity as a click listener.
     */
    RelativeLayout rl_callonline_window;
    ListView lv_phone_online_type;
    PhoneOnlineTypeAdapter phoneOnlineTypeAdapter;

    /**
     * Set in onCreate and never cleared in this file, so it points at the most recently created
     * HomeActivity.
     */
    public static HomeActivity instance;
    /**
     * Five slots filled with null by initFragment. getFragment only fills slots 0 to 3.
     */
    List<Fragment> fragments;
    /**
     * Fragment shown last. showFragment hides it before showing the next one.
     */
    Fragment nowFragment;
    BroadcastReceiver mReceiver;

    RelativeLayout rl_version_window;
    TextView tv_version,tv_v_content;
    RelativeLayout rl_close_version_window;
    TextView tv_v_updata;
    TextView tv_unread_num_huihua;
    private ClipboardManager cm;
    private ClipData mClipData;

    boolean jiuxu=true;
    boolean shimang=true;
    /**
     * Makes ACTION_GATCCAGENTINFO call getCCAGentInfo at most once per activity instance. The call
     * from doNetWork does not set this flag.
     */
    boolean getOnceCCAGENT=false;

    public final String TAG="HomeActivity";

    /**
     * Overwritten on every call-state change, including End and Released, so it holds the last
     * call Linphone reported, not necessarily a live one.
     */
    public static Call mCall;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before setDefault and setImage, which dereference the view fields.
        // initFragment must run before dealRecreate, whose showFragment reads the fragments list.
        setContentView(R.layout.activity_home);
        CompactUtil.setTranslucentStatus(getWindow());
        instance=this;
        // Created on the main thread, so ServiceWaitThread's post runs onServiceReady on the UI
        // thread.
        mHandler = new Handler();
        // Paired with onStop, which sets this to true just before SocketTools.release when the
        // activity finishes.
        SpUtils.setBoolean(MyApplication.instance, "PhoneSocketRelease", false);
        initView();
        // All four tabs are painted #333333, then tab 1 is painted #00B2FF to match the
        // showFragment(0) done in initFragment.
        setDefault();
        setImage(im_1,R.mipmap.icon_option1, colorCheck);
        tv_1.setTextColor(Color.parseColor(colorCheck));

        // Clears the first-install flag on the first launch; nothing else happens in this branch.
        if(SpUtils.getBoolean(this,"FirstInstall",true)){
            SpUtils.setBoolean(this,"FirstInstall",false);
        }
        initFragment();

        initPermission();
        doNetWork();
        initReceiver();
        dealRecreate();
        // The local address comes from Utils; the outer address needs a network lookup, so it runs
        // on a background thread.
        MyApplication.superIpAddress=Utils.getIPAddress(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Until this thread finishes, MyApplication.theIpAddress keeps its earlier value.
                // That value is what the ACTION_FENJI_LOGIN_FAIL dialog prints.
                MyApplication.theIpAddress=IPUtil.getOutNetIP(HomeActivity.this,0);
            }
        }).start();

        // Created after initReceiver. onReceive is dispatched on the main thread only after
        // onCreate returns, so receiver branches that call showProgress see this already set.
        mTipAlertDialog=new TipAlertDialog(HomeActivity.this);

        SpUtils.setBoolean(HomeActivity.this,"iscallOut",false);

        // Built here but attached to the core only in onServiceReady, and detached in
        // quitLinPhone.
        mCoreListener = new CoreListenerStub () {
            @Override
            public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
                if (state == RegistrationState.Ok) {
                    // Only the first Ok after start, or after quitLinPhone resets the flag,
                    // broadcasts ACTION_PHONE_LOGIN_SUCCESS. Later Ok reports, such as
                    // registration refreshes, are only logged. A Failed state leaves the flag
                    // true, so a retried login can still succeed once.
                    if(isPhoneLoginBefo){
                        isPhoneLoginBefo=false;
                        Log.i("tag","【测试】【分机】登录成功！");
                        SendUtil.sendAction("ACTION_PHONE_LOGIN_SUCCESS");
                    }else{
                        Log.i("tag","【测试】【分机】登录中状态");
                    }
                } else if (state == RegistrationState.Failed) {
                    Log.i("tag", "【测试】【分机】登录失败！【message】=" + message);
                    // Handled by this activity's receiver, which dismisses the progress dialog and
                    // shows the extension, outer IP and freeswitch address.
                    SendUtil.sendAction("ACTION_FENJI_LOGIN_FAIL");
                }
            }

            @Override
            public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
                super.onCallStateChanged(lc, call, state, message);
                mCall = call;
                if(state==Call.State.IncomingReceived){
                    // Vibration started for an incoming call is cancelled on Connected and on End,
                    // Error or Released.
                    VibrateUtil.vibrate(HomeActivity.this.getThis(),new long[]{1000, 2000, 1000, 2000},1);
                    MyLogUtil.showLog("【通话】打进");
                    Intent intent=new Intent(HomeActivity.this,InCallScreenActivity.class);
                    startActivity(intent);
                }else if(state==Call.State.OutgoingInit){
                    MyLogUtil.showLog("【通话】打出");
                    Intent intent=new Intent(HomeActivity.this,InCallScreenActivity.class);
                    // The extra lets InCallScreenActivity tell an outgoing call from an incoming
                    // one; both open the same screen.
                    intent.putExtra("linphoneCallOut",true);
                    startActivity(intent);
                }else if(state==Call.State.Connected){
                    VibrateUtil.virateCancle(HomeActivity.this.getThis());
                    MyLogUtil.showLog("【通话】接通");

                    // ACTION_PHONE_CONNECTED goes out 200 ms after Connected, while
                    // ACTION_PHONE_CALLEND further down is sent immediately.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent=new Intent();
                            intent.setAction("ACTION_PHONE_CONNECTED");
                            sendBroadcast(intent);
                        }
                    },200);

                }else if(state==Call.State.End || state==Call.State.Error || state==Call.State.Released){
                    VibrateUtil.virateCancle(HomeActivity.this.getThis());
                    MyLogUtil.showLog("【通话】结束");
                    Intent intent=new Intent();
                    intent.setAction("ACTION_PHONE_CALLEND");
                    sendBroadcast(intent);
                }
            }
        };
    }

    public ImZuoXiFragment getImZuoXiFragment(){
        // Goes through getFragment, so slot 0 is created if it is still empty.
        return (ImZuoXiFragment) getFragment(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listener removal and service stop happen only when the activity is going away. A plain
        // move to the background keeps the SIP core and incoming-call handling alive.
        if(isFinishing()){
            quitLinPhone();
        }
    }

    public void quitLinPhone(){
        // If removeListener throws, for example when no core exists, the exception is swallowed
        // and stopService and the flag reset are skipped.
        try{
            ATestLinphoneService.getCore().removeListener(mCoreListener);
            MyLogUtil.showLog("HomeActivity 【移除监听】");
            stopService(new Intent(Intent.ACTION_MAIN).setClass(this, ATestLinphoneService.class));
            MyLogUtil.showLog("HomeActivity 【停止Service】");
            // Re-arms the one-shot login-success broadcast in onRegistrationStateChanged for the
            // next login.
            isPhoneLoginBefo=true;
        }catch (Exception e){
        }
    }

    public void dealRecreate(){
        // The phone tab index is restored only when the "phoneReady" preference is true. Highlight
        // colours are set for indexes 0 to 2 before showFragment.
        boolean phoneReady=SpUtils.getBoolean(this,"phoneReady",false);
        int homeIndex=SpUtils.getInt(this,"homeIndex");
        if(phoneReady){
            setDefault();
            if(homeIndex==0){
                setImage(im_1,R.mipmap.icon_option1, colorCheck);
                tv_1.setTextColor(Color.parseColor(colorCheck));
            }else if(homeIndex==1){
                setImage(im_2,R.mipmap.icon_option2, colorCheck);
                tv_2.setTextColor(Color.parseColor(colorCheck));
            }else if(homeIndex==2){
                setImage(im_3,R.mipmap.icon_option3, colorCheck);
                tv_3.setTextColor(Color.parseColor(colorCheck));
            }
            showFragment(homeIndex);
        }
        Log.i("tag","【测试】重置HomeActivity homeIndex="+homeIndex);
    }

    public void initView(){
        // Every view field is bound here; all later methods assume these lookups found their views
        // in activity_home.
        rl_option1=(RelativeLayout)findViewById(R.id.rl_option1);
        rl_option2=(RelativeLayout)findViewById(R.id.rl_option2);
        rl_option3=(RelativeLayout)findViewById(R.id.rl_option3);
        im_1=(ImageView)findViewById(R.id.im_1);
        im_2=(ImageView)findViewById(R.id.im_2);
        im_3=(ImageView)findViewById(R.id.im_3);
        tv_1=(TextView)findViewById(R.id.tv_1);
        tv_2=(TextView)findViewById(R.id.tv_2);
        tv_3=(TextView)findViewById(R.id.tv_3);
        rl_set=(RelativeLayout)findViewById(R.id.rl_set);
        rl_exit_window=(RelativeLayout)findViewById(R.id.rl_exit_window);
        tv_exit_quxiao=(TextView)findViewById(R.id.tv_exit_quxiao);
        tv_exit_queren=(TextView)findViewById(R.id.tv_exit_queren);
        rl_online_window=(RelativeLayout)findViewById(R.id.rl_online_window);
        tv_online_type1=(TextView)findViewById(R.id.tv_online_type1);
        tv_online_type2=(TextView)findViewById(R.id.tv_online_type2);
        tv_online_type3=(TextView)findViewById(R.id.tv_online_type3);
        tv_online_type4=(TextView)findViewById(R.id.tv_online_type4);
        rl_callonline_window=(RelativeLayout) findViewById(R.id.rl_callonline_window);
        rl_version_window=(RelativeLayout)findViewById(R.id.rl_version_window);
        tv_version=(TextView)findViewById(R.id.tv_version);
        tv_v_content=(TextView)findViewById(R.id.tv_v_content);
        rl_close_version_window=(RelativeLayout)findViewById(R.id.rl_close_version_window);
        tv_v_updata=(TextView)findViewById(R.id.tv_v_updata);
        tv_unread_num_huihua=(TextView)findViewById(R.id.tv_unread_num_huihua);
        rl_option_jk=(RelativeLayout)findViewById(R.id.rl_option_jk);
        im_jk=(ImageView)findViewById(R.id.im_jk);
        tv_jk=(TextView)findViewById(R.id.tv_jk);
        lv_phone_online_type=(ListView)findViewById(R.id.lv_phone_online_type);

        rl_option1.setOnClickListener(this);
        rl_option2.setOnClickListener(this);
        // Returning false leaves the long press unconsumed, so the view's normal press handling
        // continues.
        rl_option2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        rl_option3.setOnClickListener(this);
        rl_option_jk.setOnClickListener(this);
        rl_set.setOnClickListener(this);
        rl_exit_window.setOnClickListener(this);
        tv_exit_quxiao.setOnClickListener(this);
        tv_exit_queren.setOnClickListener(this);
        rl_online_window.setOnClickListener(this);
        // The constructor argument picks the IM command: 0 is ready, 1 is notready and 2 is busy
        // (see changeOnlineType below).
        tv_online_type1.setOnClickListener(new changeOnlineType(0));
        tv_online_type2.setOnClickListener(new changeOnlineType(1));
        tv_online_type3.setOnClickListener(new changeOnlineType(2));
        rl_callonline_window.setOnClickListener(this);
        rl_close_version_window.setOnClickListener(this);
        tv_v_updata.setOnClickListener(this);
    }

    /**
     * Replaced with a new list, and the adapter rebuilt, whenever it changes, rather than modified
     * in place.
     */
    List<PhoneTypeBean> phoneOnlineTypeList=new ArrayList<>();
    boolean isPhoneLoginBefo=true;
    /**
     * Time in milliseconds when the socket-timeout dialog was last shown; 0 means it has not been
     * shown yet.
     */
    long time_ACTION_EVENT_CONNECT_TIMEOUT=0;
    boolean isSrartCheckLinPhoneThread=false;
    public void doNetWork(){
        NetWorkTools.getUserInfo(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                try {
                    // The IM socket starts only after user info succeeds.
                    if (success) {
                        UserInfoResp resp=(UserInfoResp)o;
                        SocketTools.initImSocket();
                    } else {
                        // On failure the payload is still cast to UserInfoResp; a wrong type or a
                        // null is caught below. Error code 1001 sets IM status to notready, logs
                        // out and returns to LoginActivity.
                        UserInfoResp resp=(UserInfoResp)o;
                        Utils.showToast(HomeActivity.this, resp.getErrMessage());
                        if(resp.getErrCode()==1001){
                            imChange("notready");
                            SpUtils.logOut();
                            Intent intent=new Intent(HomeActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });



        // isZuoXiLogOut is false only after a successful imChange("ready"). If the app was left in
        // that state, notready is sent once on start; the flag is then set true whatever the
        // outcome.
        if(!SpUtils.getBoolean(HomeActivity.this,"isZuoXiLogOut",false)){
            imChange("notready");
        }
        SpUtils.setBoolean(HomeActivity.this,"isZuoXiLogOut",true);

        getCCAGentInfo();
        // Silent check: a dialog appears only when a newer version exists, with no toast when
        // already current.
        getVersion();

        //声纹token以及验证权限token的获取
        NetWorkTools.voice_token(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if(success){
                    Log.i("tag","【测试】声纹部分获取token成功");
                    // Permission verification is requested only after the voice token succeeds;
                    // both results are only logged.
                    NetWorkTools.voice_verify(new NetWorkTools.RespListener() {
                        @Override
                        public void onResp(boolean success, Object o) {
                            if(success){
                                Log.i("tag","【测试】声纹部分验证权限token成功");
                            }else {
                                Log.i("tag","【测试】声纹部分验证权限token失败!!!");
                            }
                        }
                    });
                }else {
                    Log.i("tag","【测试】声纹部分获取token失败!!!");
                }
            }
        });

        // Default status list shown until getPhoneType answers: ready, notready and logout.
        phoneOnlineTypeList=new ArrayList<>();
        phoneOnlineTypeList.add(new PhoneTypeBean("在线","ready"));
        phoneOnlineTypeList.add(new PhoneTypeBean("示忙","notready"));
        phoneOnlineTypeList.add(new PhoneTypeBean("离线","logout"));

        phoneOnlineTypeAdapter=new PhoneOnlineTypeAdapter(this,phoneOnlineTypeList,this);
        lv_phone_online_type.setAdapter(phoneOnlineTypeAdapter);

        NetWorkTools.getPhoneType(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if (success) {
                    try {
                        String data = (String) o;
                        List<PhoneTypeBean> list1 = JSON.parseArray(data,PhoneTypeBean.class);

                        int theIndex = -1;
                        for (int i = 0; i < list1.size(); i++) {
                            // Only the first entry whose code is "yuce" or "14" is removed. A
                            // second match would stay in the list.
                            if (list1.get(i).getCode().equals("yuce") || list1.get(i).getCode().equals("14")) {
                                theIndex = i;
                                break;
                            }
                        }

                        if (theIndex >= 0) {
                            // A null code throws a NullPointerException, which the catch logs,
                            // leaving the default list in place.
                            list1.remove(theIndex);
                        }

                        phoneOnlineTypeList=new ArrayList<>();
                        phoneOnlineTypeList.add(new PhoneTypeBean("在线","ready"));
                        phoneOnlineTypeList.add(new PhoneTypeBean("示忙","notready"));
                        phoneOnlineTypeList.add(new PhoneTypeBean("离线","logout"));

                        // Server types are inserted at index 2, between notready and logout.
                        // Example: server [A, yuce, B] becomes [A, B], and the list becomes
                        // [ready, notready, A, B, logout].
                        phoneOnlineTypeList.addAll(2, list1);
                        phoneOnlineTypeAdapter=new PhoneOnlineTypeAdapter(HomeActivity.this,phoneOnlineTypeList,HomeActivity.this);
                        lv_phone_online_type.setAdapter(phoneOnlineTypeAdapter);
                    }catch (Exception e){
                        Log.i("tag","【测试】【getPhoneType】【出现异常】" + e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * Stores the extension number in Constant.fenjihao and in prefs under "fenjihao".
     * onServiceReady uses it as the SIP username, so a login started before this answer uses
     * whatever Constant.fenjihao already holds.
     */
    public void getCCAGentInfo(){
        NetWorkTools.ccagentinfo(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if(success){
                    try{
                        // A non-String payload throws ClassCastException, which is caught, leaving
                        // the stored number unchanged.
                        String reserve2=(String)o;
                        //分机号
                        Constant.fenjihao=reserve2;
                        Log.i("HomeActivity","【测试】分机号："+Constant.fenjihao);
                        SpUtils.setString(HomeActivity.this,"fenjihao",reserve2);
                    }catch (Exception e){

                    }
                }
            }
        });
    }

    /**
     * A single receiver serves every app action this screen reacts to. Each action must be in the
     * filter below as well as in a branch here. It is registered here and unregistered in
     * onDestroy.
     */
    public void initReceiver(){
        try {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Guards the equals checks below against a null action.
                    if (context == null || intent == null || intent.getAction() == null) return;
                    // Three actions share one path: the MessageBean extra goes to the IM fragment
                    // in slot 0.
                    if (intent.getAction().equals("ACTION_NEW_MESSAGE") || intent.getAction().equals("ACTION_SEND_NEW_MESSAGE") || intent.getAction().equals("ACTION_NEW_FANGKE")) {
                        try{
                            MessageBean messageBean=(MessageBean) intent.getSerializableExtra("MessageBean");
                            // Slot 0 is always filled by initFragment. Slot 1 stays null until the
                            // tab is first shown, and until then the slot-1 branches below throw
                            // NullPointerException inside their try, so the update is dropped.
                            ImZuoXiFragment fragment=(ImZuoXiFragment)fragments.get(0);
                            fragment.onNewMsg(messageBean);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else if (intent.getAction().equals("ACTION_SORTLIST")) {
                        try{
                            ImZuoXiFragment fragment=(ImZuoXiFragment)fragments.get(0);
                            fragment.sortList();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else if(intent.getAction().equals("ACTION_CALLLIST")){
                        try{
                            // The task list is refreshed 1500 ms after the broadcast arrives, on
                            // the UI thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(HomeActivity.this!=null){
                                        HomeActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    YuYinGongZuoTaiFragment fragment=(YuYinGongZuoTaiFragment)fragments.get(1);
                                                    fragment.refreshALL();
                                                }catch (Exception e){

                                                }
                                            }
                                        });
                                    }
                                }
                            },1500);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else if(intent.getAction().equals("ACTION_UPDATE_UNREADNUM")){
                        try{
                            ImZuoXiFragment fragment=(ImZuoXiFragment)fragments.get(0);
                            fragment.updateUnReadNum();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else if(intent.getAction().equals("ACTION_GETVERSION")){
                        // Passing true shows an "already latest" toast when no update exists,
                        // unlike the silent check in doNetWork.
                        getVersion(true);
                    } else if(intent.getAction().equals("ACTION_USER_LEAVE")){
                        try{
                            String id=intent.getStringExtra("id");
                            ImZuoXiFragment fragment=(ImZuoXiFragment)fragments.get(0);
                            fragment.leaveUser(id);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else if(intent.getAction().equals("ACTION_GATCCAGENTINFO")){
                        // Only the first such broadcast per instance requests the extension number
                        // again.
                        if(getOnceCCAGENT==false){
                            getOnceCCAGENT=true;
                            getCCAGentInfo();
                        }
                    } else if(intent.getAction().equals("ACTION_UPDATE_CONTACTS")){
                        try{
                            String name=intent.getStringExtra("name");
                            String phone=intent.getStringExtra("phone");
                            Log.i("tag","【测试】更新通话记录联系人信息 name="+name+" , phone="+phone);
                            // Both name and phone must be non-empty; otherwise nothing is
                            // forwarded.
                            if(!Utils.isEmpty(name) && !Utils.isEmpty(phone)){
                                YuYinGongZuoTaiFragment fragment=(YuYinGongZuoTaiFragment)fragments.get(1);
                                fragment.updataConstant(name,phone);
                            }
                        }catch (Exception e){
                        }
                    } else if(intent.getAction().equals("ACTION_UPDATE_TASKLIST")){
                        try{
                            String id=intent.getStringExtra("id");
                            // An empty id is ignored.
                            if(!Utils.isEmpty(id)){
                                YuYinGongZuoTaiFragment fragment=(YuYinGongZuoTaiFragment)fragments.get(1);
                                fragment.updataTaskList(id);
                            }
                        }catch (Exception e){
                        }
                    } else if(intent.getAction().equals("ACTION_REFRESH_TASKLIST")){
                        try{
                            YuYinGongZuoTaiFragment fragment=(YuYinGongZuoTaiFragment)fragments.get(1);
                            fragment.refreshTaskList();
                        }catch (Exception e){
                        }
                    } else if(intent.getAction().equals("ACTION_UPDATE_UNREADNUM_ALL")){
                        try{
                            // Adds up the per-session unread counts stored under
                            // "UnReadNum_<session userid>_<MyApplication.userid>". Example: two
                            // sessions holding 3 and 0 give a badge of "3". A total of 0, an empty
                            // list or a null list clears and hides the badge.
                            if(tv_unread_num_huihua!=null){
                                ImZuoXiFragment fragment=(ImZuoXiFragment)fragments.get(0);
                                List<AgentuserResp> list=fragment.getDataList();

                                if (list != null && list.size() > 0) {
                                    int num = 0;
                                    for (int i = 0; i < list.size(); i++) {
                                        num = num + SpUtils.getInt(MyApplication.instance,"UnReadNum_" + list.get(i).getUserid()+"_"+MyApplication.userid);
                                    }
                                    if (num > 0) {
                                        tv_unread_num_huihua.setText(num + "");
                                        tv_unread_num_huihua.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_unread_num_huihua.setText("");
                                        tv_unread_num_huihua.setVisibility(View.GONE);
                                    }
                                } else {
                                    tv_unread_num_huihua.setText("");
                                    tv_unread_num_huihua.setVisibility(View.GONE);
                                }
                            }
                        }catch (Exception e){
                        }
                    }else if(intent.getAction().equals("ACTION_UPDATE_HUIHUA_NUM")){
                        try{
                            ImZuoXiFragment fragment=(ImZuoXiFragment)fragments.get(0);
                            fragment.updateHuiHuaNum();
                        }catch (Exception e){
                        }
                    } else if(intent.getAction().equals("ACTION_FENJI_LOGIN_FAIL")){
                        // Dismisses any "logging in" progress before showing the failure details.
                        if(mTipAlertDialog!=null){
                            mTipAlertDialog.dismiss();
                        }
                        DialogUtil.showWindow(HomeActivity.this,"分机登陆失败，当前分机号："+Constant.fenjihao+"\n外网ip："+MyApplication.theIpAddress+"\nfreeswitch地址："+Constant.freeswitch+"\n请联系技术人员确认当前外网ip是否在白名单中，若ip地址不在白名单中则电话分机无法登录",null);
                    } else if(intent.getAction().equals("ACTION_EVENT_CONNECT_TIMEOUT")){
                        // At most one timeout dialog per 60 s. Example: shown at t=0 and stamped,
                        // a second broadcast at t=30 s is ignored, and one at t=61 s shows again.
                        if(time_ACTION_EVENT_CONNECT_TIMEOUT==0 || new Date().getTime()-time_ACTION_EVENT_CONNECT_TIMEOUT>60*1000){
                            time_ACTION_EVENT_CONNECT_TIMEOUT=new Date().getTime();
                            DialogUtil.showWindow(HomeActivity.this,"socket链接超时，当前socket地址："+Constant.SocketAddress+"\n请联系技术人员确认当前socket地址是否正确，若socket地址不正确则im聊天功能及电话相关功能无法使用",null);
                        }
                    } else if(intent.getAction().equals("ACTION_PHONE_LOGIN")){
                        // The callcenter permission flag must be set. Without it the user sees a
                        // toast and user info is fetched again with no listener.
                        boolean callcenter=SpUtils.getBoolean(HomeActivity.this,"callcenter",false);
                        if(!callcenter){
                            Utils.showToast(HomeActivity.this,"未分配电话坐席权限");
                            NetWorkTools.getUserInfo(null);
                        }else{
                            mTipAlertDialog.showProgress("分机登录中...");

                            NetWorkTools.ccagentPrepareLogin(new NetWorkTools.RespListener() {
                                @Override
                                public void onResp(boolean success, Object o) {
                                    if(success){
                                        // Marks this login as started here, so
                                        // ACTION_PHONE_LOGIN_SUCCESS below acts only once for it.
                                        SpUtils.setBoolean(HomeActivity.this,"myphonelogin",true);
                                        registerPhoneUser();
                                        SocketTools.initPhoneSocket();
                                    }else{
                                        if(mTipAlertDialog!=null){
                                            mTipAlertDialog.dismiss();
                                        }
                                        // On failure the payload is the error code string. 4003
                                        // goes to showMyDialog(1), which offers a forced takeover,
                                        // instead of the error window.
                                        String code=(String)o;
                                        String errMsg="错误码："+code+" ";
                                        if(code!=null && code.equals("4002")){
                                            errMsg+="未找到绑定关系";
                                        }else if(code!=null && code.equals("4003")){
                                            errMsg+="已经登录";
                                            showMyDialog(1);
                                            return;
                                        }else if(code!=null && code.equals("4007")){
                                            errMsg+="登录方式不允许";
                                        }else if(code!=null && code.equals("4008")){
                                            errMsg+="坐席信息不全";
                                        }
                                        DialogUtil.showWindow(HomeActivity.this,errMsg,null);
                                    }
                                }
                            });
                        }
                    } else if(intent.getAction().equals("ACTION_PHONE_LOGIN_SUCCESS")){
                        // Consumes the myphonelogin mark, so a success broadcast with no login
                        // started from this screen does nothing.
                        if(SpUtils.getBoolean(HomeActivity.this,"myphonelogin",false)){
                            SpUtils.setBoolean(HomeActivity.this,"myphonelogin",false);
                            if(mTipAlertDialog!=null){
                                mTipAlertDialog.dismiss();
                            }
                            Utils.showToast(HomeActivity.this,"分机登录成功");
                            try {
                                YuYinGongZuoTaiFragment fragment=(YuYinGongZuoTaiFragment)fragments.get(1);
                                fragment.showOnlineView();
                            }catch (Exception e){
                            }
                        }
                    }else if(intent.getAction().equals("ACTION_PHONE_LOGINOUT")){
                            //分机被强制退出
                            try {
                                // The notice dialog is shown first, then the phone fragment is set
                                // to the logout status.
                                showMyDialog(2);
                                YuYinGongZuoTaiFragment fragment=(YuYinGongZuoTaiFragment)fragments.get(1);
                                fragment.changeOnlineType(new PhoneTypeBean("离线","logout"));
                            }catch (Exception e){
                            }
                    }else if(intent.getAction().equals("ACTION_DEAL_DIAN_HUA_ZUO_XI_STATUS")){
                        try {
                            String status=intent.getStringExtra("status");
                            YuYinGongZuoTaiFragment fragment=(YuYinGongZuoTaiFragment)fragments.get(1);
                            fragment.dealDianHuaZuoXiStatus(status);
                        }catch (Exception e){
                        }
                    }else if(intent.getAction().equals("ACTION_SEARCH_RESET")){
                        try {
                            YuYinGongZuoTaiFragment fragment=(YuYinGongZuoTaiFragment)fragments.get(1);
                            fragment.searchReset();
                        }catch (Exception e){
                        }
                    }
                }
            };
            // Every action handled above needs its addAction here, or the receiver never sees it.
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_NEW_MESSAGE");
            filter.addAction("ACTION_SEND_NEW_MESSAGE");
            filter.addAction("ACTION_SORTLIST");
            filter.addAction("ACTION_CALLLIST");
            filter.addAction("ACTION_UPDATE_UNREADNUM");
            filter.addAction("ACTION_GETVERSION");
            filter.addAction("ACTION_USER_LEAVE");
            filter.addAction("ACTION_SET_CHANGE");
            filter.addAction("ACTION_GATCCAGENTINFO");
            filter.addAction("ACTION_UPDATE_CONTACTS");
            filter.addAction("ACTION_UPDATE_TASKLIST");
            filter.addAction("ACTION_UPDATE_UNREADNUM_ALL");
            filter.addAction("ACTION_REFRESH_TASKLIST");
            filter.addAction("ACTION_UPDATE_HUIHUA_NUM");
            filter.addAction("ACTION_NEW_FANGKE");
            filter.addAction("ACTION_FENJI_LOGIN_FAIL");
            filter.addAction("ACTION_EVENT_CONNECT_TIMEOUT");
            filter.addAction("ACTION_PHONE_LOGIN");
            filter.addAction("ACTION_PHONE_LOGIN_SUCCESS");
            filter.addAction("ACTION_PHONE_LOGINOUT");
            filter.addAction("ACTION_DEAL_DIAN_HUA_ZUO_XI_STATUS");
            filter.addAction("ACTION_SEARCH_RESET");
            registerReceiver(mReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public void registerPhoneUser(){
        // If the Linphone service is already ready, registration starts at once. Otherwise the
        // service is started and ServiceWaitThread calls onServiceReady once it is up.
        try{
            if (ATestLinphoneService.isReady()) {
                MyLogUtil.showLog("【onServiceReady】");
                onServiceReady();
            } else {
                MyLogUtil.showLog("【启动服务】");
                startService(new Intent().setClass(this, ATestLinphoneService.class));
                new ServiceWaitThread().start();
            }
        }catch (Exception e){

        }
    }

    private AccountCreator mAccountCreator;
    /**
     * Runs on the UI thread. It configures echo cancellation and adaptive rate control, attaches
     * mCoreListener, and builds a UDP account from Constant.fenjihao and Constant.freeswitch. The
     * result arrives later through onRegistrationStateChanged.
     */
    protected void onServiceReady() {
        LinphonePreferences.instance().setEchoCancellation(true);
        LinphonePreferences.instance().enableAdaptiveRateControl(true);

        MyLogUtil.showLog("服务启动完毕 onServiceReady !!!");
        MyLogUtil.showLog("【登录分机】【分机号】="+ Constant.fenjihao+" 【freeswitch】="+Constant.freeswitch);

        // A login repeated on the same core, as after a failed registration, keeps one listener.
        ATestLinphoneService.getCore().removeListener(mCoreListener);
        ATestLinphoneService.getCore().addListener(mCoreListener);
        // A new AccountCreator is made on every call, so repeated logins each build a fresh proxy
        // config.
        mAccountCreator = ATestLinphoneService.getCore().createAccountCreator(null);

        mAccountCreator.setUsername(Constant.fenjihao);
        mAccountCreator.setDomain(Constant.freeswitch);
        mAccountCreator.setPassword("SIP_PASSWORD_PLACEHOLDER");
        mAccountCreator.setTransport(TransportType.Udp);

        ProxyConfig cfg = mAccountCreator.createProxyConfig();
        // Making this the default proxy config is the last step; registration results come back
        // through mCoreListener, which is attached above.
        ATestLinphoneService.getCore().setDefaultProxyConfig(cfg);
    }

    /**
     * Attached in onServiceReady and removed in quitLinPhone; built in onCreate.
     */
    private CoreListenerStub mCoreListener;
    private Handler mHandler;

    /**
     * Polls ATestLinphoneService.isReady every 30 ms with no time limit, then hands onServiceReady
     * to the main thread through mHandler.
     */
    private class ServiceWaitThread extends Thread {
        public void run() {
            MyLogUtil.showLog(ATestLinphoneService.isReady()+"");
            while (!ATestLinphoneService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait with a RuntimeException on this worker thread,
                    // and onServiceReady is not called.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // While logged in (access_token set), IM status goes to notready over HTTP, then notready
        // and logout socket commands are sent, and the agent is marked logged out.
        try{
            if(MyApplication.access_token!=null){
                imChange("notready");
                SocketTools.command("notready");
                SocketTools.command("logout");
                SpUtils.setBoolean(HomeActivity.this,"isZuoXiLogOut",true);

            }
        }catch (Exception e){

        }
        try{
            // mReceiver is null only if creating it in initReceiver threw.
            if(mReceiver!=null) {
                unregisterReceiver(mReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases sockets only when finishing, after marking PhoneSocketRelease, which onCreate
        // resets to false.
        if(isFinishing()){
            SpUtils.setBoolean(MyApplication.instance,"PhoneSocketRelease",true);
            SocketTools.release();
        }
    }

    /**
     * Returns the activity as a Context for anonymous classes, where this refers to the listener.
     */
    public Context getThis(){
        return this;
    }


    public void setImage(ImageView image,int resId,String color){
        // Tints the drawable with the parsed colour; a malformed colour string makes
        // Color.parseColor throw.
        Drawable originBitmapDrawable2 = ContextCompat.getDrawable(this, resId);
        image.setImageDrawable(SkxDrawableHelper.tintDrawable(originBitmapDrawable2, Color.parseColor(color)));
    }

    /**
     * Tab colours: the selected tab uses #00B2FF; unselected icons and labels use #333333.
     */
    String colorCheck="#00B2FF";
    String colorUncheck="#333333";
    String colorUncheckText="#333333";
    /**
     * Resets all four tabs to the unselected colour; callers then highlight one.
     */
    public void setDefault(){
        setImage(im_1,R.mipmap.icon_option1, colorUncheck);
        setImage(im_2,R.mipmap.icon_option2, colorUncheck);
        setImage(im_3,R.mipmap.icon_option3, colorUncheck);
        setImage(im_jk,R.mipmap.jiankongtongji, colorUncheck);
        tv_1.setTextColor(Color.parseColor(colorUncheckText));
        tv_2.setTextColor(Color.parseColor(colorUncheckText));
        tv_3.setTextColor(Color.parseColor(colorUncheckText));
        tv_jk.setTextColor(Color.parseColor(colorUncheckText));
    }

    @Override
    public void onClick(final View v) {
        // Each tab branch first greys every tab, then highlights its own tab and shows its
        // fragment index.
        int i=v.getId();
        if(i==R.id.rl_option1){
            setDefault();
            setImage(im_1,R.mipmap.icon_option1, colorCheck);
            tv_1.setTextColor(Color.parseColor(colorCheck));
            showFragment(0);

            Log.i("HomeActivity","【测试】userid="+ MyApplication.userid);
            MyLogUtil.showLog("【分机号】="+ Constant.fenjihao+" 【freeswitch】="+Constant.freeswitch);

        }else if(i==R.id.rl_option2){
            setDefault();
            setImage(im_2,R.mipmap.icon_option2, colorCheck);
            tv_2.setTextColor(Color.parseColor(colorCheck));
            showFragment(1);
        }else if(i==R.id.rl_option3){
            setDefault();
            setImage(im_3,R.mipmap.icon_option3, colorCheck);
            tv_3.setTextColor(Color.parseColor(colorCheck));
            showFragment(2);


        }else if(i==R.id.rl_option_jk){
			setDefault();
            setImage(im_jk,R.mipmap.jiankongtongji, colorCheck);
            tv_jk.setTextColor(Color.parseColor(colorCheck));
            showFragment(3);

		}else if(i==R.id.rl_set){
            Intent intent=new Intent(this,SetActivity.class);
            startActivity(intent);
        }else if(i==R.id.rl_exit_window){
            rl_exit_window.setVisibility(View.GONE);
        }else if(i==R.id.tv_exit_quxiao){
            rl_exit_window.setVisibility(View.GONE);
        }else if(i==R.id.tv_exit_queren){
            // The notready and logout requests are sent without waiting for their answers before
            // moving to LoginActivity and finishing.
            rl_exit_window.setVisibility(View.GONE);

            NetWorkTools.imLogin("notready", new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object o) {

                }
            });

            NetWorkTools.logout(new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object o) {

                }
            });

            Intent intent=new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }else if(i==R.id.rl_online_window){
            rl_online_window.setVisibility(View.GONE);
        }else if(i==R.id.rl_callonline_window){
            rl_callonline_window.setVisibility(View.GONE);
        }else if(i==R.id.rl_close_version_window){
            rl_version_window.setVisibility(View.GONE);
        }else if(i==R.id.tv_v_updata){
            try{
                // _apkUrl is set only by a successful getVersion. A null URL or no app able to
                // open it lands in the catch, which copies the URL to the clipboard instead.
                Uri uri = Uri.parse(_apkUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }catch (Exception e){
                cm=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(_apkUrl);
                Utils.showToast(this,"客户端下载地址已复制，请粘贴到手机浏览器中下载");
            }

            rl_version_window.setVisibility(View.GONE);
        }else if(i==R.id.rl_phone_online_type){
            try {
                PhoneTypeBean bean=(PhoneTypeBean)v.getTag(R.id.rl_phone_online_type);
                YuYinGongZuoTaiFragment fragment=(YuYinGongZuoTaiFragment)fragments.get(1);
                fragment.changeOnlineType(bean);

                rl_callonline_window.setVisibility(View.GONE);
            }catch (Exception e){
            }

        }
    }

    public void showOnlineView(){
        // The popup toggles only when the IM permission flag is set; otherwise the user sees a
        // toast and user info is refreshed.
        boolean agent=SpUtils.getBoolean(this,"agent",false);
        if(!agent){
            Utils.showToast(this,"未分配im坐席权限");
            NetWorkTools.getUserInfo(null);
        }else{
            if(rl_online_window.getVisibility()==View.GONE){
                rl_online_window.setVisibility(View.VISIBLE);
            }else{
                rl_online_window.setVisibility(View.GONE);
            }
        }
    }

    /**
     * synchronized covers only sending the request; the callback runs later. On success: ready
     * shows tv_online_type2 and 3 and clears isZuoXiLogOut; notready hides them and sets it; busy
     * shows them and sets it. Any other command updates nothing.
     */
    public synchronized void imChange(final String command){
        NetWorkTools.imLogin(command, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if(success){
                    try{
                        ImZuoXiFragment fragment=(ImZuoXiFragment)fragments.get(0);
                        if(command.equals("ready")){
                            fragment.changeOnlineType("在线");
                            SpUtils.setBoolean(MyApplication.instance,"isZuoXiLogOut",false);
                            tv_online_type2.setVisibility(View.VISIBLE);
                            tv_online_type3.setVisibility(View.VISIBLE);
                        }else if(command.equals("notready")){
                            fragment.changeOnlineType("离线");
                            tv_online_type2.setVisibility(View.GONE);
                            tv_online_type3.setVisibility(View.GONE);
                            SpUtils.setBoolean(MyApplication.instance,"isZuoXiLogOut",true);
                        }else if(command.equals("busy")){
                            fragment.changeOnlineType("忙碌");
                            tv_online_type2.setVisibility(View.VISIBLE);
                            tv_online_type3.setVisibility(View.VISIBLE);
                            SpUtils.setBoolean(MyApplication.instance,"isZuoXiLogOut",true);
                        }
                    }catch (Exception e){

                    }
                }else{
                    // Any failure shows the same dialog, whichever command was sent.
                    DialogUtil.showWindow(HomeActivity.this,"切换坐席状态失败",null);
                }
            }
        });
    }

    public void showCallOnlineView(){
        // Same toggle as showOnlineView, but gated by the callcenter flag and applied to the phone
        // status popup.
        boolean callcenter=SpUtils.getBoolean(this,"callcenter",false);
        if(!callcenter){
            Utils.showToast(this,"未分配电话坐席权限");
            NetWorkTools.getUserInfo(null);
        }else{
            if(rl_callonline_window.getVisibility()==View.GONE){
                rl_callonline_window.setVisibility(View.VISIBLE);
            }else{
                rl_callonline_window.setVisibility(View.GONE);
            }
        }
    }

    public void showExitWindow(){
        rl_exit_window.setVisibility(View.VISIBLE);
    }

    public void initFragment(){
        // Pre-filling with nulls lets getFragment use set(index) without going past the end of the
        // list.
        fragments=new ArrayList<Fragment>();
        for(int i=0;i<5;i++){
            fragments.add(null);
        }
        showFragment(0);
    }

    private void showFragment(int index) {
        // The index is stored before the transaction so dealRecreate can read it later.
        SpUtils.setInt(this,"homeIndex",index);
        FragmentManager fm = getSupportFragmentManager();
        // Pending commits are flushed first so isAdded reflects earlier switches; otherwise quick
        // taps could add the same fragment twice.
        fm.executePendingTransactions();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment f = getFragment(index);
        if (!f.isAdded()) {
            // The fragment's class name is its tag; each class appears once, so tags do not
            // collide.
            transaction.add(R.id.layFrame, f, f.getClass().getName());
        }
        if (nowFragment != null) {
            transaction.hide(nowFragment);
        }
        transaction.show(f);
        nowFragment = f;
        transaction.commit();
    }

    private Fragment getFragment(int index){
        // Creates the fragment for an empty slot and caches it. An index above 3 matches no case,
        // so the slot stays null.
        Fragment f=fragments.get(index);
        if (f == null) {
            switch (index) {
                case 0:
                    f=ImZuoXiFragment.newInstance("");
                    break;
                case 1:
                    f=YuYinGongZuoTaiFragment.newInstance("");
                    break;
                case 2:
                    f=WoDeFragment.newInstance("");
                    break;
                case 3:
                    f= JianKongFragment.newInstance("");
                    break;
            }
            fragments.set(index,f);
        }
        return f;
    }

    public void getVersion(){
        getVersion(false);
    }
    int _verCode,newVerCode;
    String _verName,newVerName,_apkUrl;
    String versionContent;
    /**
     * Version numbers come from removing "V" and dots. Example: local "V1.2.3" gives 123 and
     * server "v1.3.0" gives 130, and 130 > 123 shows the update window.
     */
    public void getVersion(final boolean needTiShi){
        NetWorkTools.getVersion(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                try{
                    if(success){
                        GetVersionResp resp=(GetVersionResp)o;
                        _verName= getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        _verCode=Integer.parseInt(_verName.toUpperCase().replace("V","").replace(".",""));
                        newVerName=resp.getVersion();
                        versionContent=resp.getDescription();
                        try{
                            // If the server version does not parse, newVerCode keeps its previous
                            // value (0 at first), so no update is offered.
                            newVerCode=Integer.parseInt(newVerName.toUpperCase().replace("V","").replace(".",""));
                        }catch (Exception e){

                        }
                        _apkUrl=resp.getDownloadUrl();

                        if(newVerCode>_verCode){
                            tv_version.setText("当前最新版本V"+newVerName);
                            tv_v_content.setText(versionContent);
                            rl_version_window.setVisibility(View.VISIBLE);
                        }else{
                            if(needTiShi){
                                Utils.showToast(HomeActivity.this,"已经是最新版本");
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any return to the screen without an access token goes back to LoginActivity.
        if(Utils.isEmpty(MyApplication.access_token)){
            Intent intent=new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public class changeOnlineType implements View.OnClickListener{
        int type=0;
        changeOnlineType(int type){
            this.type=type;
        }
        @Override
        public void onClick(View v) {
            // Types 0, 1 and 2 map to ready, notready and busy; any other type sends an empty
            // command.
            String command="";
            if(type==0){
                command="ready";
            }else if(type==1){
                command="notready";
            }else if(type==2){
                command="busy";
            }
            imChange(command);
            rl_online_window.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a PhoneTypeBean built from the given label and code to the phone fragment in slot 1,
     * then hides the phone status popup.
     */
    public class changeCallOnlineType implements View.OnClickListener{
        String str;
        String code;
        changeCallOnlineType(String str,String code){
            this.str=str;
            this.code=code;
        }
        @Override
        public void onClick(View v) {
            YuYinGongZuoTaiFragment fragment=(YuYinGongZuoTaiFragment)fragments.get(1);
            fragment.changeOnlineType(new PhoneTypeBean(str,code));
            rl_callonline_window.setVisibility(View.GONE);
        }
    }

    MyDialog mMyDialog;
    private TipAlertDialog mTipAlertDialog;
    /**
     * Type 1 asks whether to take the agent's phone login over to the app. Type 2 tells the user
     * the phone login moved to the desktop. Any other type shows the dialog with no text set. A
     * new MyDialog replaces mMyDialog on every call.
     */
    public void showMyDialog(int type){
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        mMyDialog=new MyDialog(this, 0, 0, view,R.style.DialogTheme);
        mMyDialog.setCancelable(true);

        if(type==1){
            mMyDialog.setParams("是否将坐席的在线方式切换成“APP移动端登录”，APP端登录后，电脑端电话功能将下线，请在APP端接听服务电话！","APP端登录","取消切换在线方式", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMyDialog!=null){
                        mMyDialog.dismiss();
                    }

                    mTipAlertDialog.showProgress("分机登录中...");

                    // A forced disconnect that succeeds follows the same steps as a successful
                    // prepare-login: mark myphonelogin, register SIP, open the phone socket.
                    NetWorkTools.ccagentForceDisconnect(new NetWorkTools.RespListener() {
                        @Override
                        public void onResp(boolean success, Object o) {
                            if(success){
                                SpUtils.setBoolean(HomeActivity.this,"myphonelogin",true);
                                registerPhoneUser();
                                SocketTools.initPhoneSocket();
                            }else{
                                String code=(String)o;
                                String errMsg="错误码："+code+" ";
                                if(code!=null && code.equals("4000")){
                                    errMsg+="不合法";
                                }else if(code!=null && code.equals("4001")){
                                    errMsg+="未找到绑定关系";
                                }else if(code!=null && code.equals("4002")){
                                    errMsg+="eslclient不可用";
                                }
                                // A failure shows the mapped code text; unknown codes show only
                                // the number.
                                DialogUtil.showWindow(HomeActivity.this,errMsg,null);

                                if(mTipAlertDialog!=null){
                                    mTipAlertDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMyDialog!=null){
                        mMyDialog.dismiss();
                    }
                }
            });
        }else if(type==2){
            // Closes the "logging in" progress that may still be open from an earlier attempt.
            if(mTipAlertDialog!=null){
                mTipAlertDialog.dismiss();
            }

            mMyDialog.setParams("坐席已在电脑端登录，APP端电话功能将下线，请在电脑端接听服务电话！\n\n","确定",null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMyDialog!=null){
                        mMyDialog.dismiss();
                    }
                }
            }, null);
        }
        mMyDialog.show();
    }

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
                android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.SYSTEM_ALERT_WINDOW
        };

        // Only permissions not yet granted are requested. The request uses code 123, and the
        // result callback below ignores the answers.
        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                //进入到这里代表没有权限.
            }
        }
        // The array is sized to the list so toArray fills it in place.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // Back closes the exit window first, then the IM status popup, and only then finishes. The
        // key is always consumed, so super never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(rl_exit_window.getVisibility()==View.VISIBLE){
                rl_exit_window.setVisibility(View.GONE);
            }else if(rl_online_window.getVisibility()==View.VISIBLE){
                rl_online_window.setVisibility(View.GONE);
            }else{
                finish();
            }
            b=true;
        } else {
            b=super.onKeyDown(keyCode, event);
        }
        return b;
    }

    public void updatePaiDuiRed(int num){
        try{
            // Errors reaching or updating the IM fragment are swallowed.
            this.getImZuoXiFragment().updatePaiDuiRed(num);
        }catch (Exception e){

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with the CallRecordSearch request code is forwarded, and only to
        // the phone fragment in slot 1.
        if(resultCode == RESULT_OK) {
            if (requestCode == YuYinGongZuoTaiFragment.CallRecordSearch) {
                fragments.get(1).onActivityResult(requestCode, resultCode, data);
            }
        }
    }


}
