/*
 * Runs the screen for one SIP call. It picks the remote number and caller details from NowCallInfo
 * and stored preferences, shows answer, hang-up, speaker and SMS controls, and follows the call
 * through app broadcasts for connect, end, info refresh and channel answers. Backend work goes
 * through NetWorkTools for message types and templates, area names and voiceprint binding, while
 * testasrtoken uploads local recordings with OkHttp and turns the returned session ids into a
 * voiceprint registration or check. The stepStr field walks a chain of slide-in panels for user
 * info, face scan, ID card, agreement, signature and rating, and each finished step sends a notice
 * text through LinPhoneUtil. The static fields instance, phoneNumber, showFloatingView and
 * isVideoCall are shared with other classes and reset when the screen is destroyed; onCreate must
 * bind views before filling them and set phoneNumber in initUiChange before dealNetWork sends it
 * to the server.
 */
package com.pribevo.app.asiptest.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.CallRecordListBean;
import com.pribevo.app.asiptest.bean.req.SendSmsReq;
import com.pribevo.app.asiptest.bean.CityBean;
import com.pribevo.app.asiptest.bean.MailModelBean;
import com.pribevo.app.asiptest.bean.MailTypeBean;
import com.pribevo.app.asiptest.bean.vpFilePathBean;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.Constant;
import com.pribevo.app.asiptest.utils.LinPhoneUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.NowCallInfo;
import com.pribevo.app.asiptest.utils.SpUtils;
import com.pribevo.app.asiptest.utils.Utils;
import com.pribevo.app.asiptest.utils.atest.ATestLinphoneService;
import com.pribevo.app.asiptest.utils.atest.AndroidAudioManager;
import com.pribevo.app.asiptest.view.MyDialog;
import com.pribevo.app.asiptest.view.SignatureView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.linphone.R;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;

public class InCallScreenActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set to the live screen in onCreate and cleared in onDestroy, so other classes can reach the
     * open call screen or see that none is shown.
     */
    public static InCallScreenActivity instance;
    /**
     * Remote party's number, taken from NowCallInfo in initUiChange by call direction; every
     * backend call in this class uses it as the customer key, and onDestroy resets it to an empty
     * string.
     */
    public static String phoneNumber;
    /**
     * Both flags are forced to false in onCreate and again in onDestroy, so each new call screen
     * starts with no floating view and no video mark.
     */
    public static boolean showFloatingView = false;
    public static boolean isVideoCall = false;              //是视频来电
    /**
     * Speaker state flipped by the three speaker controls; it starts false, so the first press
     * routes audio to the speaker and the next press routes it back to the earpiece.
     */
    boolean speakEnable = false;
    boolean isMicMuted = false;
    boolean remoteVideo;
    RelativeLayout rl_answer, rl_hangup;
    TextView tv_re_pwd;
    TextView tv_voice_status, tv_voice_register, tv_voice_cancel, tv_voice_verify;

    RelativeLayout rl_text_message_all;
    TextView tv_text_message_quxiao, tv_text_message_queding;
    RelativeLayout rl_text_message_type;
    TextView tv_text_message_type;
    RelativeLayout rl_text_message_model;
    TextView tv_text_message_model;
    EditText et_text_meaasge_content;

    RelativeLayout rl_video2;
    TextView tv_video_hidden;
    LinearLayout ll_video_speak, ll_video_zhuanjie, ll_video_hangup;
    LinearLayout ll_video_test;
    TextView tv_phone_num, tv_time;
    RelativeLayout rl_kuoyin, rl_duanxin;
    ImageView im_kuoyin, im_hangup, im_video_micro, im_video_speak, im_video_camera, im_video_hangup, im_video, im_video_suofang;
    LinearLayout fragmentContainer;
    RelativeLayout rl_bottom;
    LinearLayout ll_checkbox;
    CheckBox cb2;
    /**
     * Signature pad created in initView and hosted in fl_view; the rewrite control calls clear()
     * on it.
     */
    SignatureView mView;
    FrameLayout fl_view;
    TextView tv_city, tv_createtime, tv_name, tv_mobile, tv_email, tv_address;
    TextView tv_point;

    RelativeLayout rl_scan, rl_idcard, rl_idcard_close;
    TextView tv_idcard_submit;
    ImageView im_idcard;

    RelativeLayout rl_pic_select, rl_pic_select_back;
    ImageView im_pic_select;
    TextView tv_pic_select_submit;

    RelativeLayout rl_rule, rl_rule_back, rl_rule2, rl_rule_back2;
    TextView tv_rule_submit, tv_rule_submit2;
    LinearLayout ll_chognxie;

    RelativeLayout rl_include_user_info, rl_include_user_info_back;
    TextView tv_include_user_info_submit;

    RelativeLayout rl_include_pingjia, rl_include_pingjia_back;
    RatingBar ratingbar;
    TextView tv_include_pingjia_submit, tv_fuwuxiaojie;

    ImageView im_keyboard;
    RelativeLayout rl_include_keyboard;
    RelativeLayout rl_num0, rl_num1, rl_num2, rl_num3, rl_num4, rl_num5, rl_num6, rl_num7, rl_num8, rl_num9, rl_numjing, rl_numxing;

    TextView tv_my_show_view;
    MyDialog mMyDialog;

    String voiceUid;
    /**
     * Local paths of downloaded customer recordings; a registration round fills it and stores it
     * as JSON under "voicePath", and a verify reuses its first entry instead of downloading again.
     */
    List<String> voicePathStrList;
    String voicePathStr = "";
    /**
     * Set only by a verify answer; it gates the password reset dialog and stays false until a
     * check passes on this screen.
     */
    boolean voice_is_verified;

    /**
     * Created in showScan; each one starts the other when it ends, so the scan line keeps looping.
     */
    Animation mBottom2Top, mTop2Bottom;
    private ImageView mIvScan;
    /**
     * Copied from the "iscallOut" preference in initView; true selects the callee as the remote
     * number and lets channel answers start the talk timer.
     */
    boolean isCallOut;
    BroadcastReceiver mReceiver;

    /**
     * Seconds shown by the talk timer; it is displayed before it is incremented, so the first tick
     * shows zero.
     */
    int timeCount;
    Timer timer;
    private AlertDialog alertDialog2;
    /**
     * Labels for the single-choice dialog, rebuilt from the type or template list each time the
     * dialog opens.
     */
    String[] items;

    private AndroidAudioManager mAudioManager;

    /**
     * Becomes true after the first successful bind query, so dealNetWork does not ask the server
     * again for this screen.
     */
    boolean customerIsBindSuccess;

    /**
     * Read from the "linphoneCallOut" intent extra; only my_show_view checks it.
     */
    boolean linphoneCallOut;

    String categoryIds = "";
    String categoryStr = "";

    /**
     * The recording list starts empty, so the first verify downloads a recording from the server
     * instead of reusing a cached path.
     */
    public InCallScreenActivity() {
        voicePathStrList = new ArrayList<>();
        voice_is_verified = false;
    }

    /**
     * Order matters: views are bound before initUiChange and updataInCallScreen fill them,
     * initUiChange sets phoneNumber before dealNetWork sends it, and the receiver is registered
     * only after the views its handlers touch exist.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("tag", "【测试】【通话界面】 onCreate");
        // FLAG_SHOW_WHEN_LOCKED lets the call screen appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.incallscreen);
        CompactUtil.setTranslucentStatus(getWindow());
        showFloatingView = false;
        isVideoCall = false;
        instance = this;

        initmCall();

        initView();

        initUiChange();

        updataInCallScreen();

        initReceiver();

        //处理与网络相关的东西
        dealNetWork();

        mAudioManager = new AndroidAudioManager(this);
        // An open call-record detail screen is closed whenever a call screen starts.
        if (CallRecordDetailActivity.instance != null) {
            CallRecordDetailActivity.instance.finish();
        }

    }

    /**
     * Every return to the foreground resumes the current call through resumeCall.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeCall();
    }

    /**
     * Reads the call held by HomeActivity; with no call it does nothing, and any exception from
     * resume is swallowed, leaving the call as it was.
     */
    public void resumeCall() {
        try {
            if (getCall() != null) {
                getCall().resume();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the launch extras and one-shot preference flags, marks the call screen as open in
     * preferences, binds every view, routes clicks to onClick, and picks the starting layout from
     * the call type.
     */
    public void initView() {
        linphoneCallOut = getIntent().getBooleanExtra("linphoneCallOut", false);

        remoteVideo = getIntent().getBooleanExtra("remoteVideo", remoteVideo);

        SpUtils.setBoolean(MyApplication.instance, "isInCallScreen", true);
        // These preferences act as one-shot flags: fromPercentTest is cleared below as soon as it
        // is used, and iscallOut is cleared below for outgoing calls and again when
        // ACTION_PHONE_CALLEND arrives.
        isCallOut = SpUtils.getBoolean(InCallScreenActivity.this, "iscallOut", false);
        boolean fromPercentTest = SpUtils.getBoolean(InCallScreenActivity.this, "fromPercentTest", false);
        // Mirrors the call direction into NowCallInfo for other screens; isContent starts false
        // and turns true only on the outgoing path below.
        NowCallInfo.isCallOut = isCallOut;
        NowCallInfo.isContent = false;

        // All lookups run before any listener is set, because the click and receiver code use
        // these fields without null checks.
        rl_answer = (RelativeLayout) findViewById(R.id.rl_answer);
        rl_hangup = (RelativeLayout) findViewById(R.id.rl_hangup);

        tv_re_pwd = (TextView) findViewById(R.id.tv_re_pwd);
        tv_voice_status = (TextView) findViewById(R.id.tv_voice_status);
        tv_voice_register = (TextView) findViewById(R.id.tv_voice_register);
        tv_voice_cancel = (TextView) findViewById(R.id.tv_voice_cancel);
        tv_voice_verify = (TextView) findViewById(R.id.tv_voice_verify);

        rl_text_message_all = (RelativeLayout) findViewById(R.id.rl_text_message_all);
        tv_text_message_quxiao = (TextView) findViewById(R.id.tv_text_message_quxiao);
        tv_text_message_queding = (TextView) findViewById(R.id.tv_text_message_queding);
        rl_text_message_type = (RelativeLayout) findViewById(R.id.rl_text_message_type);
        tv_text_message_type = (TextView) findViewById(R.id.tv_text_message_type);
        rl_text_message_model = (RelativeLayout) findViewById(R.id.rl_text_message_model);
        tv_text_message_model = (TextView) findViewById(R.id.tv_text_message_model);
        et_text_meaasge_content = (EditText) findViewById(R.id.et_text_meaasge_content);

        rl_kuoyin = (RelativeLayout) findViewById(R.id.rl_kuoyin);
        im_kuoyin = (ImageView) findViewById(R.id.im_kuoyin);
        im_hangup = (ImageView) findViewById(R.id.im_hangup);
        fragmentContainer = (LinearLayout) findViewById(R.id.fragmentContainer);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        im_video_micro = (ImageView) findViewById(R.id.im_video_micro);
        im_video_speak = (ImageView) findViewById(R.id.im_video_speak);
        im_video_camera = (ImageView) findViewById(R.id.im_video_camera);
        im_video_hangup = (ImageView) findViewById(R.id.im_video_hangup);
        im_video = (ImageView) findViewById(R.id.im_video);
        rl_video2 = (RelativeLayout) findViewById(R.id.rl_video2);
        tv_video_hidden = (TextView) findViewById(R.id.tv_video_hidden);
        ll_video_speak = (LinearLayout) findViewById(R.id.ll_video_speak);
        ll_video_zhuanjie = (LinearLayout) findViewById(R.id.ll_video_zhuanjie);
        ll_video_hangup = (LinearLayout) findViewById(R.id.ll_video_hangup);
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_createtime = (TextView) findViewById(R.id.tv_createtime);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_address = (TextView) findViewById(R.id.tv_address);

        rl_duanxin = (RelativeLayout) findViewById(R.id.rl_duanxin);

        ll_checkbox = (LinearLayout) findViewById(R.id.ll_checkbox);
        cb2 = (CheckBox) findViewById(R.id.cb2);
        im_video_suofang = (ImageView) findViewById(R.id.im_video_suofang);

        ll_video_test = (LinearLayout) findViewById(R.id.ll_video_test);


        //scan
        rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
        mIvScan = (ImageView) findViewById(R.id.scan_line);
        //idcard
        rl_idcard = (RelativeLayout) findViewById(R.id.rl_idcard);
        rl_idcard_close = (RelativeLayout) findViewById(R.id.rl_idcard_close);
        tv_idcard_submit = (TextView) findViewById(R.id.tv_idcard_submit);
        im_idcard = (ImageView) findViewById(R.id.im_idcard);
        //选择图片作为证件
        rl_pic_select = (RelativeLayout) findViewById(R.id.rl_pic_select);
        im_pic_select = (ImageView) findViewById(R.id.im_pic_select);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_pic_select_submit = (TextView) findViewById(R.id.tv_pic_select_submit);
        rl_pic_select_back = (RelativeLayout) findViewById(R.id.rl_pic_select_back);
        //rule
        rl_rule = (RelativeLayout) findViewById(R.id.rl_rule);
        rl_rule_back = (RelativeLayout) findViewById(R.id.rl_rule_back);
        tv_rule_submit = (TextView) findViewById(R.id.tv_rule_submit);
        //rule2
        rl_rule2 = (RelativeLayout) findViewById(R.id.rl_rule2);
        rl_rule_back2 = (RelativeLayout) findViewById(R.id.rl_rule_back2);
        ll_chognxie = (LinearLayout) findViewById(R.id.ll_chognxie);
        fl_view = (FrameLayout) findViewById(R.id.fl_view);
        tv_rule_submit2 = (TextView) findViewById(R.id.tv_rule_submit2);

        //填写个人资料
        rl_include_user_info = (RelativeLayout) findViewById(R.id.rl_include_user_info);
        rl_include_user_info_back = (RelativeLayout) findViewById(R.id.rl_include_user_info_back);
        tv_include_user_info_submit = (TextView) findViewById(R.id.tv_include_user_info_submit);

        //服务评价
        rl_include_pingjia = (RelativeLayout) findViewById(R.id.rl_include_pingjia);
        rl_include_pingjia_back = (RelativeLayout) findViewById(R.id.rl_include_pingjia_back);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        tv_include_pingjia_submit = (TextView) findViewById(R.id.tv_include_pingjia_submit);

        im_keyboard = (ImageView) findViewById(R.id.im_keyboard);
        rl_include_keyboard = (RelativeLayout) findViewById(R.id.rl_include_keyboard);
        rl_num0 = (RelativeLayout) findViewById(R.id.rl_num0);
        rl_num1 = (RelativeLayout) findViewById(R.id.rl_num1);
        rl_num2 = (RelativeLayout) findViewById(R.id.rl_num2);
        rl_num3 = (RelativeLayout) findViewById(R.id.rl_num3);
        rl_num4 = (RelativeLayout) findViewById(R.id.rl_num4);
        rl_num5 = (RelativeLayout) findViewById(R.id.rl_num5);
        rl_num6 = (RelativeLayout) findViewById(R.id.rl_num6);
        rl_num7 = (RelativeLayout) findViewById(R.id.rl_num7);
        rl_num8 = (RelativeLayout) findViewById(R.id.rl_num8);
        rl_num9 = (RelativeLayout) findViewById(R.id.rl_num9);
        rl_numjing = (RelativeLayout) findViewById(R.id.rl_numjing);
        rl_numxing = (RelativeLayout) findViewById(R.id.rl_numxing);

        tv_my_show_view = (TextView) findViewById(R.id.tv_my_show_view);
        tv_fuwuxiaojie = (TextView) findViewById(R.id.tv_fuwuxiaojie);
        tv_fuwuxiaojie.setOnClickListener(this);

        tv_include_pingjia_submit.setOnClickListener(this);
        // The rating listener only logs the chosen number of stars.
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Log.i("tag", "【测试】评价了" + rating + "星");
            }
        });
        rl_include_pingjia_back.setOnClickListener(this);

        tv_include_user_info_submit.setOnClickListener(this);
        rl_include_user_info_back.setOnClickListener(this);

        tv_rule_submit2.setOnClickListener(this);
        ll_chognxie.setOnClickListener(this);
        rl_rule_back2.setOnClickListener(this);

        tv_rule_submit.setOnClickListener(this);
        rl_rule_back.setOnClickListener(this);

        tv_pic_select_submit.setOnClickListener(this);
        im_pic_select.setOnClickListener(this);
        rl_pic_select_back.setOnClickListener(this);

        im_idcard.setOnClickListener(this);
        tv_idcard_submit.setOnClickListener(this);
        rl_idcard_close.setOnClickListener(this);

        rl_answer.setOnClickListener(this);
        rl_hangup.setOnClickListener(this);
        tv_re_pwd.setOnClickListener(this);
        tv_voice_register.setOnClickListener(this);
        tv_voice_cancel.setOnClickListener(this);
        tv_voice_verify.setOnClickListener(this);
        rl_duanxin.setOnClickListener(this);
        tv_text_message_quxiao.setOnClickListener(this);
        tv_text_message_queding.setOnClickListener(this);
        rl_text_message_type.setOnClickListener(this);
        rl_text_message_model.setOnClickListener(this);
        rl_kuoyin.setOnClickListener(this);
        im_video_micro.setOnClickListener(this);
        im_video_speak.setOnClickListener(this);
        im_video_camera.setOnClickListener(this);
        im_video_hangup.setOnClickListener(this);
        im_video.setOnClickListener(this);
        rl_video2.setOnClickListener(this);
        tv_video_hidden.setOnClickListener(this);
        ll_video_speak.setOnClickListener(this);
        ll_video_zhuanjie.setOnClickListener(this);
        ll_video_hangup.setOnClickListener(this);
        im_video_suofang.setOnClickListener(this);
        ll_video_test.setOnClickListener(this);

        im_keyboard.setOnClickListener(this);
        rl_num0.setOnClickListener(this);
        rl_num1.setOnClickListener(this);
        rl_num2.setOnClickListener(this);
        rl_num3.setOnClickListener(this);
        rl_num4.setOnClickListener(this);
        rl_num5.setOnClickListener(this);
        rl_num6.setOnClickListener(this);
        rl_num7.setOnClickListener(this);
        rl_num8.setOnClickListener(this);
        rl_num9.setOnClickListener(this);
        rl_numjing.setOnClickListener(this);
        rl_numxing.setOnClickListener(this);

        tv_my_show_view.setOnClickListener(this);

        //画笔
        mView = new SignatureView(this);
        fl_view.addView(mView);
        mView.requestFocus();


        // Three starting layouts: a call from the percent test is already live, so the answer
        // button is hidden and the hang-up shows its in-call icon; an outgoing call also shows the
        // SMS entry and answers itself after 500 ms; any other call keeps the inflated layout
        // until ACTION_PHONE_CONNECTED switches it.
        if (fromPercentTest) {
            SpUtils.setBoolean(InCallScreenActivity.this, "fromPercentTest", false);
            rl_answer.setVisibility(View.GONE);
            rl_kuoyin.setVisibility(View.VISIBLE);
            im_hangup.setImageResource(R.mipmap.newpic_guaduan_tonghuazhong);

        } else if (isCallOut) {
            // Clearing the flag here keeps the next call screen from reading a stale outgoing
            // mark.
            SpUtils.setBoolean(MyApplication.instance, "iscallOut", false);

            rl_kuoyin.setVisibility(View.VISIBLE);
            rl_duanxin.setVisibility(View.VISIBLE);

            rl_answer.setVisibility(View.GONE);
            NowCallInfo.isContent = true;


            // The half-second delay runs answer() after onCreate has finished; answer() does
            // nothing if HomeActivity holds no call by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getThis() != null) {
                        ((Activity) getThis()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                answer();
                            }
                        });
                    }
                }
            }, 500);
            im_hangup.setImageResource(R.mipmap.newpic_guaduan_tonghuazhong);
        }

        findViewById(R.id.bt_a1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Chooses the remote number by direction: for a call from A to B, an outgoing screen shows B
     * and an incoming screen shows A.
     */
    public void initUiChange() {
        Log.i("tag", "【测试】根据通话状态改变界面布局 isCallOut = " + isCallOut + " ,【被叫号码】 " + NowCallInfo.orgcalleenumber + " ,【主叫号码】" + NowCallInfo.orgcallernumber);
        if (isCallOut) {
            phoneNumber = NowCallInfo.orgcalleenumber;
        } else {
            phoneNumber = NowCallInfo.orgcallernumber;
        }
        tv_phone_num.setText(phoneNumber);
        // The number is saved under "mobile" only when non-empty, so an empty number never
        // overwrites the last stored one.
        if (!Utils.isEmpty(phoneNumber)) {
            SpUtils.setString(InCallScreenActivity.this, "mobile", phoneNumber);
        }

        String cityStr = NowCallInfo.city;
        // Empty cities and any text containing "null" in any case, such as "null" or "NULL", are
        // shown as blank.
        if (Utils.isEmpty(cityStr)) {
            cityStr = "";
        } else {
            if (cityStr != null && cityStr.toLowerCase().contains("null")) {
                cityStr = "";
            }
        }
        tv_city.setText(cityStr);
    }

    //更新用户基本信息
    public synchronized void updataInCallScreen() {

        // Fills the caller card from NowCallInfo; runs from onCreate and on each
        // ACTION_UPDATE_INCALLSCREEN. A missing name shows a fixed unknown-user label, and email
        // and address are only written when present, so older text stays when a refresh has none.
        if (Utils.isEmpty(NowCallInfo.name)) {
            tv_name.setText("未知用户");
        } else {
            tv_name.setText(NowCallInfo.name);
        }
        tv_createtime.setText(NowCallInfo.createtime);
        tv_mobile.setText(NowCallInfo.mobile);
        if (!Utils.isEmpty(NowCallInfo.email)) {
            tv_email.setText(NowCallInfo.email);
        }
        // A known province starts the two-step area lookup; its answer arrives later and may write
        // tv_address after the address line below has already run.
        if (NowCallInfo.provinceId != null) {
            area(null);
        }
        if (!Utils.isEmpty(NowCallInfo.address)) {
            tv_address.setText(NowCallInfo.address);
        }
    }

    public void initFragment() {

    }


    /**
     * Registers one receiver on the activity for four app actions, and onDestroy unregisters it;
     * its handlers run on the main thread, so they change views directly.
     */
    public void initReceiver() {
        //接收远程来的消息
        try {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Intents without an action are ignored.
                    if (context == null || intent == null || intent.getAction() == null) {
                        return;
                    }

                    // Connected: hides the answer button, shows speaker and SMS controls, and
                    // swaps the hang-up icon to its in-call form.
                    if (intent.getAction().equals("ACTION_PHONE_CONNECTED")) {

                        rl_answer.setVisibility(View.GONE);
                        rl_kuoyin.setVisibility(View.VISIBLE);
                        rl_duanxin.setVisibility(View.VISIBLE);
                        im_hangup.setImageResource(R.mipmap.newpic_guaduan_tonghuazhong);

                        //加载fragment
                        initFragment();

                    } else if (intent.getAction().equals("ACTION_PHONE_CALLEND")) {

                        // Call end: stops the talk timer, clears the outgoing flag for the next
                        // call, and closes the screen unless it is already finishing.
                        if (timer != null) {
                            timer.cancel();
                        }
                        SpUtils.setBoolean(InCallScreenActivity.this, "iscallOut", false);
                        //退出通话界面
                        if (!isFinishing()) {
                            finish();
                        }

                    } else if (intent.getAction().equals("ACTION_UPDATE_INCALLSCREEN")) {

                        updataInCallScreen();

                    } else if (intent.getAction().equals("ACTION_CHANNEL_ANSWER")) {

                        // Only outgoing calls count answers, and the timer starts on exactly the
                        // second one: the first answer makes channelAnswerNum 1, the second makes
                        // it 2 and starts counting, and a third makes it 3 and changes nothing.
                        if (isCallOut) {
                            channelAnswerNum++;
                            if (channelAnswerNum == 2) {
                                startTimer();
                            }
                        }

                    }
                }
            };
            // The receiver acts on exactly these four actions; an action added here needs a
            // matching branch in onReceive.
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_PHONE_CONNECTED");
            filter.addAction("ACTION_PHONE_CALLEND");
            filter.addAction("ACTION_UPDATE_INCALLSCREEN");
            filter.addAction("ACTION_CHANNEL_ANSWER");
            registerReceiver(mReceiver, filter);
        } catch (Exception e) {
        }
    }


    /**
     * Starts two independent requests whose answers arrive later; it must run after initUiChange
     * because both send phoneNumber.
     */
    public synchronized void dealNetWork() {
        // Message types for the SMS panel; on failure or a bad cast the list keeps its earlier
        // contents, empty by default, and the type dialog then reports that none were found.
        NetWorkTools.mail_getType(phoneNumber, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object response) {
                if (success) {
                    try {
                        mailTypeList = (List<MailTypeBean>) response;
                    } catch (Exception e) {
                    }
                }
            }
        });


        // Asks once per screen whether the customer has a voiceprint, skipped for an empty number.
        // The answer is stored as voiceUid and drives dealBindUi, where an empty uid means not
        // registered; a failed query only shows a toast.
        if (!customerIsBindSuccess) {
            if (!Utils.isEmpty(phoneNumber)) {
                //获取该用户是否注册了声纹
                NetWorkTools.customerIsBind(phoneNumber, new NetWorkTools.RespListener() {
                    @Override
                    public void onResp(boolean success, Object response) {
                        try {
                            if (success) {
                                customerIsBindSuccess = true;
                                voiceUid = (String) response;
                                dealBindUi(voiceUid);
                            } else {
                                Utils.showToast(InCallScreenActivity.this, "查询是否绑定声纹失败");
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    public void initmCall() {

    }

    /**
     * Switches the voiceprint buttons on the UI thread, so network callbacks can call it: a
     * non-empty uid shows cancel, verify and password reset and hides register, and an empty one
     * does the reverse.
     */
    public void dealBindUi(String data) {
        final String view_data = data;
        ((Activity) getThis()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Utils.isEmpty(view_data)) {
                    tv_voice_status.setText("声纹：已注册");
                    tv_voice_register.setVisibility(View.GONE);
                    tv_voice_cancel.setVisibility(View.VISIBLE);
                    tv_voice_verify.setVisibility(View.VISIBLE);
                    tv_re_pwd.setVisibility(View.VISIBLE);
                } else {
                    tv_voice_status.setText("声纹：未注册");
                    tv_voice_register.setVisibility(View.VISIBLE);
                    tv_voice_cancel.setVisibility(View.GONE);
                    tv_voice_verify.setVisibility(View.GONE);
                    tv_re_pwd.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Counts ACTION_CHANNEL_ANSWER broadcasts on outgoing calls; it starts at zero for each
     * screen.
     */
    int channelAnswerNum;
    /**
     * Builds the address in two requests. With a null id it fetches the top list, sets the address
     * to the entry whose id equals provinceId, then calls itself with provinceId to fetch that
     * province's children and appends the entry matching cityId after a space, so province P and
     * city C give "P C".
     */
    public void area(final String id) {
        NetWorkTools.area(id, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object response) {
                try {
                    if (success) {
                        // A null parse result becomes an empty list, so both loops simply find
                        // nothing.
                        List<CityBean> list = JSON.parseArray((String) response, CityBean.class);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // The province step runs only while the address view is still empty; a
                        // null-id call made after it has text goes to the city step and matches
                        // cityId against the top list.
                        if (id == null && tv_address.getText().toString().equals("")) {
                            if (NowCallInfo.provinceId != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (NowCallInfo.provinceId.equals(list.get(i).getId())) {
                                        NowCallInfo.address = list.get(i).getName();
                                        tv_address.setText(NowCallInfo.address);
                                    }
                                }
                                // The child request is sent whether or not a province matched
                                // above.
                                area(NowCallInfo.provinceId);
                            }
                        } else {
                            if (NowCallInfo.cityId != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (NowCallInfo.cityId.equals(list.get(i).getId())) {
                                        NowCallInfo.address += " " + list.get(i).getName();
                                        tv_address.setText(NowCallInfo.address);
                                    }
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Cancels any earlier timer so only one ticks, then updates the label from the timer thread
     * through the UI thread; timeCount is not reset, so a restart continues from the running
     * count.
     */
    public void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Delay 0 and period 1000 ms: the first tick runs at once, so after three ticks the label
        // has shown 0, 1 and 2 seconds as formatted by Utils.getTalkTime.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (InCallScreenActivity.this != null) {
                    InCallScreenActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tv_time != null) {
                                tv_time.setText("通话时长：" + Utils.getTalkTime(timeCount));
                                timeCount++;
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Clears the shared statics, unregisters the receiver, stops the timer and broadcasts through
     * the application context that the floating view should be hidden.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            instance = null;
            phoneNumber = "";
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
            if (timer != null) {
                timer.cancel();
            }

            showFloatingView = false;
            isVideoCall = false;

            Intent intent = new Intent();
            intent.setAction("ACTION_HIDE_FLOATING_VIEW");
            MyApplication.instance.sendBroadcast(intent);

        } catch (Exception e) {
        }

        System.gc(); //建议内存回收
    }

    /**
     * The call is held by HomeActivity in a static field and can be null, so every caller in this
     * class checks it.
     */
    public static Call getCall() {
        return HomeActivity.mCall;
    }

    /**
     * Accepts the current call with video enabled; with no call nothing happens and any error is
     * swallowed. Used by the answer button and the outgoing auto-answer.
     */
    public void answer() {
        try {
            if (getCall() != null) {
                // Parameters are built by the core for this very call and then accepted on it.
                CallParams params = ATestLinphoneService.getCore().createCallParams(getCall());
                params.enableVideo(true); //允许接收远程的视频
                getCall().acceptWithParams(params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Two chains are tested for every click, but their ids do not overlap, so at most one branch
     * acts per click.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_answer) {
            answer();

        } else if (i == R.id.rl_hangup || i == R.id.im_video_hangup || i == R.id.ll_video_hangup) {
            // Ends the call; the screen itself closes only when ACTION_PHONE_CALLEND arrives.
            myHungUp();

        } else if (i == R.id.rl_kuoyin || i == R.id.im_video_speak || i == R.id.ll_video_speak) {
            // Three controls share one toggle, so the speaker icon tracks the state whichever
            // control was pressed.
            speakEnable = !speakEnable;
            if (speakEnable) {
                Log.i("tag", "【测试】【扬声器】打开扬声器" + speakEnable);
                mAudioManager.routeAudioToSpeaker();
                im_kuoyin.setImageResource(R.mipmap.newpic_kuoyin);
            } else {
                Log.i("tag", "【测试】【扬声器】关闭扬声器" + speakEnable);
                mAudioManager.routeAudioToEarPiece();
                im_kuoyin.setImageResource(R.mipmap.newpic_kuoyin2);
            }

        } else if (i == R.id.im_video_micro || i == R.id.im_video_camera) {

        } else if (i == R.id.im_video || i == R.id.tv_video_hidden) {
            //点击了关闭屏幕变成只听声音的模式
            fragmentContainer.setVisibility(View.GONE);
            // Hiding the video container shows rl_video2; tapping rl_video2 restores the container
            // but leaves rl_video2 visible.
            rl_video2.setVisibility(View.VISIBLE);

        } else if (i == R.id.rl_video2) {
            //打开视频窗口
            fragmentContainer.setVisibility(View.VISIBLE);

        } else if (i == R.id.ll_video_test) {
            // Opens the panel for the current step. Submits advance stepStr as "" to "userface"
            // (user info), then "idCard" (hideScan), "rule" (ID card), "rule2" (agreement, which
            // opens the signature panel itself), "pingjia" (signature) and "success" (rating);
            // "userface" and "success" open nothing here.
            if (stepStr.equals("")) {
                showIdCardWindow(rl_include_user_info);
            } else if (stepStr.equals("userface")) {

            } else if (stepStr.equals("idCard")) {
                showIdCardWindow(rl_idcard);
            } else if (stepStr.equals("rule")) {
                showIdCardWindow(rl_rule);
            } else if (stepStr.equals("rule2")) {
                showIdCardWindow(rl_rule2);
            } else if (stepStr.equals("pingjia")) {
                showIdCardWindow(rl_include_pingjia);
            }


        } else if (i == R.id.tv_re_pwd) {
            //如果已验证了声纹的，才可以修改密码
            if (voice_is_verified) {
                showMyDialog(0);
            } else {
                Utils.showToast(getThis(), "请先验证声纹");
            }

        } else if (i == R.id.tv_voice_register) {
            //声纹注册，获取该客户的录音文件
            NetWorkTools.vocalprintFilePath(phoneNumber, new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object response) {
                    try {
                        if (success) {
                            final List<vpFilePathBean> vpFilePathlist = (List<vpFilePathBean>) response;
                            // A registration round resets the list and download count, downloads
                            // every recording, and only when voiceInt equals the list size saves
                            // the list and uploads each path with size set to the count and type
                            // 0. Three recordings give three uploads with size 3; one failed
                            // download keeps voiceInt short and the round stops, and an empty list
                            // does nothing and shows no toast.
                            voiceInt = 0;
                            voicePathStrList = new ArrayList<>();
                            for (int i = 0; i < vpFilePathlist.size(); i++) {
                                vpFilePathBean vp = vpFilePathlist.get(i);
                                NetWorkTools.getVocalPrintFile(vp.getId(), new NetWorkTools.RespListener() {
                                    @Override
                                    public void onResp(boolean success, Object response) {
                                        if (success) {
                                            try {
                                                voiceInt++;
                                                String newPath = (String) response;
                                                // Paths are added in the order downloads finish, not
                                                // in list order.
                                                voicePathStrList.add(newPath);
                                                if (voiceInt == vpFilePathlist.size()) {
                                                    SpUtils.setString(getThis(), "voicePath", JSON.toJSONString(voicePathStrList));
                                                    //声纹注册接口：
                                                    voiceSessionInt = 0;
                                                    voice_session_id_Str = "";
                                                    for (int i = 0; i < voicePathStrList.size(); i++) {
                                                        testasrtoken(voicePathStrList.get(i), voicePathStrList.size(), 0);
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            Utils.showToast(getThis(), "未获取到客户录音文件");
                        }
                    } catch (Exception e) {
                    }
                }
            });

        } else if (i == R.id.tv_voice_cancel) {
            //声纹注销
            showMyDialog(1);

        } else if (i == R.id.tv_voice_verify) {
            //声纹验证
            if (voicePathStrList != null && voicePathStrList.size() > 0) {
                // With cached paths only the first recording is uploaded, as a round of size 1
                // with type 1.
                voiceSessionInt = 0;
                voice_session_id_Str = "";
                testasrtoken(voicePathStrList.get(0), 1, 1);
            } else {
                //获取该用户完整的验证文件
                NetWorkTools.vocalprintFilePath(phoneNumber, new NetWorkTools.RespListener() {
                    @Override
                    public void onResp(boolean success, Object response) {
                        try {
                            if (success) {
                                // Without a cache only the first server recording is fetched; it
                                // replaces the cached list and is stored under "voicePath" before
                                // the upload. An empty server list ends here silently.
                                List<vpFilePathBean> vpFilePathlist = (List<vpFilePathBean>) response;
                                voicePathStr = "";
                                if (vpFilePathlist.size() > 0) {
                                    vpFilePathBean vp = vpFilePathlist.get(0);
                                    NetWorkTools.getVocalPrintFile(vp.getId(), new NetWorkTools.RespListener() {
                                        @Override
                                        public void onResp(boolean success, Object response) {
                                            if (success) {
                                                try {
                                                    voiceInt++;
                                                    String newPath = (String) response;
                                                    voicePathStrList = new ArrayList<>();
                                                    voicePathStrList.add(newPath);
                                                    SpUtils.setString(getThis(), "voicePath", JSON.toJSONString(voicePathStrList));
                                                    voiceSessionInt = 0;
                                                    voice_session_id_Str = "";
                                                    testasrtoken(newPath, 1, 1);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                Utils.showToast(getThis(), "未获取到客户录音文件");
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }


        } else if (i == R.id.rl_duanxin) {
            //编写短信邮件
            rl_text_message_all.setVisibility(View.VISIBLE);

        } else if (i == R.id.tv_text_message_quxiao) {
            //编写短信邮件 弹出层取消
            rl_text_message_all.setVisibility(View.GONE);

        } else if (i == R.id.tv_text_message_queding) {
            //编写短信邮件 弹出层确定
            if (checkIndexMailType == -1) {
                Utils.showToast(this, "请选择短信类型");
                return;
            }
            // Sending needs a chosen type and non-empty content while a template is optional; the
            // panel closes right away and SendMailListener clears the fields only on success.
            String str = et_text_meaasge_content.getText().toString();
            if (Utils.isEmpty(str)) {
                Utils.showToast(this, "请输入短信内容");
                return;
            }

            sendEamil(et_text_meaasge_content.getText().toString());
            rl_text_message_all.setVisibility(View.GONE);

        } else if (i == R.id.rl_text_message_type) {
            //编写短信邮件 短信类型，选择按钮
            showSingleAlertDialog(0);

        } else if (i == R.id.rl_text_message_model) {
            //编写短信邮件 短信模板，选择按钮
            showSingleAlertDialog(1);

        } else if (i == R.id.im_video_suofang) {
            //最小化视频，显示悬浮窗
            moveTaskToBack(true);
            // Moving the task back keeps this activity and its call alive; the broadcast then asks
            // for the floating view.
            Intent intent = new Intent();
            intent.setAction("ACTION_SHOW_FLOATING_VIEW");
            sendBroadcast(intent);

        } else if (i == R.id.rl_idcard_close) {
            closeIdCardWindow(rl_idcard);

        } else if (i == R.id.im_idcard) {
            // The picker marks the single choice with a "1" badge, and its submit puts
            // R.mipmap.idcard_sample into the ID view.
            rl_pic_select.setVisibility(View.VISIBLE);

        } else if (i == R.id.tv_idcard_submit) {
            //提交证件
            Utils.showToast(this, "提交成功");
            // Each panel submit follows the same pattern: set the next stepStr, slide its panel
            // out, and send a notice text through LinPhoneUtil to the same fixed destination.
            stepStr = "rule";
            closeIdCardWindow(rl_idcard);
            LinPhoneUtil.sendTextMessage("1305", "提示##身份信息提交完成");


        } else if (i == R.id.rl_pic_select_back) {
            //选择照片返回
            rl_pic_select.setVisibility(View.GONE);
        } else if (i == R.id.im_pic_select) {
            //选择照片
            tv_point.setBackground(getResources().getDrawable(R.drawable.check_circle2));
            tv_point.setText("1");
        } else if (i == R.id.tv_pic_select_submit) {
            //选择照片确定
            im_idcard.setImageResource(R.mipmap.idcard_sample);
            rl_pic_select.setVisibility(View.GONE);

        } else if (i == R.id.rl_rule_back) {
            closeIdCardWindow(rl_rule);

        } else if (i == R.id.tv_rule_submit) {
            stepStr = "rule2";
            closeIdCardWindow(rl_rule);
            LinPhoneUtil.sendTextMessage("1305", "提示##协议确认完成");
            // Both the close and the open wait 500 ms, so the agreement panel slides out while the
            // signature panel slides in.
            showIdCardWindow(rl_rule2);


        } else if (i == R.id.tv_rule_submit2) {
            //提交签名照
            Utils.showToast(this, "提交成功");
            stepStr = "pingjia";
            closeIdCardWindow(rl_rule2);
            LinPhoneUtil.sendTextMessage("1305", "提示##签名确认完成");

        } else if (i == R.id.ll_chognxie) {
            //清屏重写
            mView.clear();

        } else if (i == R.id.rl_rule_back2) {
            closeIdCardWindow(rl_rule2);


        } else if (i == R.id.tv_include_user_info_submit) {
            Utils.showToast(this, "操作成功");
            stepStr = "userface";
            closeIdCardWindow(rl_include_user_info);
            LinPhoneUtil.sendTextMessage("1305", "提示##个人资料确认完成");

        } else if (i == R.id.rl_include_user_info_back) {
            closeIdCardWindow(rl_include_user_info);

        } else if (i == R.id.tv_include_pingjia_submit) {
            //客户服务满意度评价
            Utils.showToast(this, "提交成功");
            stepStr = "success";
            closeIdCardWindow(rl_include_pingjia);
            LinPhoneUtil.sendTextMessage("1305", "提示##服务评价完成");

        } else if (i == R.id.rl_include_pingjia_back) {
            closeIdCardWindow(rl_include_pingjia);

        } else if (i == R.id.im_keyboard) {
            rl_include_keyboard.setVisibility(View.VISIBLE);

        }

        //数字键盘
        if (i == R.id.rl_num0) {
            addNum("0");
        } else if (i == R.id.rl_num1) {
            addNum("1");
        } else if (i == R.id.rl_num2) {
            addNum("2");
        } else if (i == R.id.rl_num3) {
            addNum("3");
        } else if (i == R.id.rl_num4) {
            addNum("4");
        } else if (i == R.id.rl_num5) {
            addNum("5");
        } else if (i == R.id.rl_num6) {
            addNum("6");
        } else if (i == R.id.rl_num7) {
            addNum("7");
        } else if (i == R.id.rl_num8) {
            addNum("8");
        } else if (i == R.id.rl_num9) {
            addNum("9");
        } else if (i == R.id.rl_numjing) {
            addNum("#");
        } else if (i == R.id.rl_numxing) {
            addNum("*");
        } else if (i == R.id.tv_my_show_view) {

            my_show_view();
        } else if (i == R.id.tv_fuwuxiaojie) {
            // Opens the record detail for this call from NowCallInfo with isEndCall false; it is
            // started from the activity, so no new-task flag is needed even though the intent
            // names the application context.
            Intent theIntent = new Intent(MyApplication.instance, CallRecordDetailActivity.class);
            CallRecordListBean bean = new CallRecordListBean();
            bean.setId(NowCallInfo.id);
            bean.setCallid(NowCallInfo.callid);
            bean.setCallernumber(NowCallInfo.orgcallernumber);
            bean.setCalleenumber(NowCallInfo.orgcalleenumber);
            theIntent.putExtra("CallRecordListBean", bean);
            theIntent.putExtra("isEndCall", false);
            theIntent.putExtra("isCallOut", NowCallInfo.isCallOut);
            startActivity(theIntent);
        }
    }

    /**
     * Only for calls started with linphoneCallOut: hides the keypad button and shows the video
     * container and bottom bar; reached from tv_my_show_view and from dialog type 2.
     */
    public void my_show_view() {
        if (linphoneCallOut) {
            im_keyboard.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every keypad key hides the keypad overlay.
     */
    public void addNum(String str) {
        try {
            rl_include_keyboard.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After 500 ms the view is made visible and slides up from one own height below to its place
     * over 400 ms, so it settles about 900 ms after the call.
     */
    public void showIdCardWindow(final View view) {
        final TranslateAnimation ctrlAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                0f);
        ctrlAnimation.setDuration(400);

        // postDelayed on the view runs the block on the UI thread once the delay passes.
        view.postDelayed(new Runnable() {
            public void run() {
                view.setVisibility(View.VISIBLE);
                view.startAnimation(ctrlAnimation);
            }
        }, 500);
    }

    /**
     * After 500 ms the view slides down by its own height over 400 ms and is set to GONE when the
     * animation ends; the translation is not kept, so without the end listener the view would jump
     * back into place.
     */
    public void closeIdCardWindow(final View view) {
        final TranslateAnimation ctrlAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                1f);
        ctrlAnimation.setDuration(400);
        ctrlAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });


        view.postDelayed(new Runnable() {
            public void run() {
                view.startAnimation(ctrlAnimation);
            }
        }, 500);

    }


    /**
     * Types come from dealNetWork and templates are replaced each time a type is confirmed; an
     * index of -1 means nothing chosen yet.
     */
    List<MailTypeBean> mailTypeList = new ArrayList<>();
    List<MailModelBean> mailModelList = new ArrayList<>();
    int checkIndexMailType = -1;         //选择的索引
    int checkIndexMailModel = -1;         //选择的索引

    /**
     * Shows types for type 0 or templates for type 1, the latter only after a type is chosen; an
     * empty list shows a toast instead of a dialog.
     */
    public void showSingleAlertDialog(final int type) {
        try {
            int size = 0;
            if (type == 0) {
                size = mailTypeList.size();
                if(size == 0){
                    Utils.showToast(this,"未获取到短信类型");
                    return;
                }
            } else if (type == 1) {
                size = mailModelList.size();
                if(checkIndexMailType == -1){
                    Utils.showToast(this,"请先选择短信类型");
                    return;
                }
                if(size == 0){
                    Utils.showToast(this,"未获取到短信模板");
                    return;
                }
            }

            // The array length matches the list, so dialog row i maps to list index i.
            items = new String[size];
            for (int i = 0; i < size; i++) {
                if(type == 0){
                    items[i] = mailTypeList.get(i).name;
                }else if(type == 1){
                    items[i] = mailModelList.get(i).NAME;
                }
            }

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getThis());
            alertBuilder.setTitle("请选择");

            // Row 0 is shown checked, but the index stays -1 until a row is tapped; confirming
            // then treats -1 as 0, so opening the types and confirming at once picks the first
            // type.
            alertBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                // which是被选中的位置
                public void onClick(DialogInterface dialog, int which) {
                    if (type == 0) {
                        checkIndexMailType = which;
                    } else if (type == 1) {
                        checkIndexMailModel = which;
                    }
                }
            });
            alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (type == 0) {
                        if (checkIndexMailType == -1) {
                            checkIndexMailType = 0;
                        }
                        tv_text_message_type.setText(mailTypeList.get(checkIndexMailType).name);
                        alertDialog2.dismiss();

                        // Templates load after the dialog closes; until the answer arrives the
                        // template dialog shows the previous list or reports that none were found.
                        NetWorkTools.mail_getModel(mailTypeList.get(checkIndexMailType).id, new NetWorkTools.RespListener() {
                            @Override
                            public void onResp(boolean success, Object response) {
                                if (success) {
                                    try {
                                        mailModelList = (List<MailModelBean>) response;
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });

                        // Changing the type clears any chosen template.
                        checkIndexMailModel = -1;
                        tv_text_message_model.setText("");
                    } else if (type == 1) {
                        if (checkIndexMailModel == -1) {
                            checkIndexMailModel = 0;
                        }
                        tv_text_message_model.setText(mailModelList.get(checkIndexMailModel).NAME);
                        // A chosen template fills the content box, which the user can still edit
                        // before sending.
                        et_text_meaasge_content.setText(mailModelList.get(checkIndexMailModel).CONTENT);
                        alertDialog2.dismiss();
                    }

                }
            });
            alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog2.dismiss();
                }
            });
            // The listeners above dismiss through this field because the dialog exists only after
            // create().
            alertDialog2 = alertBuilder.create();        //创建AlertDialog对象
            alertDialog2.show();  //显示对话框

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog: type 0 resets the password, 1 cancels the voiceprint, 2 asks to open
     * the camera; confirm dismisses first and then acts, cancel only dismisses.
     */
    public void showMyDialog(final int type) {
        final View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        mMyDialog = new MyDialog(this, 0, 0, view, R.style.DialogTheme);
        mMyDialog.setCancelable(true);
        String message = "确认重置密码吗？";
        if (type == 1) {
            message = "确认注销该声纹认证吗？";
        } else if (type == 2) {
            message = "视频客服即将接入，是否打开摄像头？";
        }
        mMyDialog.setParams(message, "确认", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyDialog != null) {
                    mMyDialog.dismiss();
                }
                if (type == 0) {
                    Utils.showToast(getThis(), "密码重置成功");
                    // The reset notice goes out through sendEamil, so it also carries any template
                    // chosen in the SMS panel.
                    sendEamil("【" + tv_name.getText().toString() + "】先生/女士您好，您的旧密码已重置，新密码为666888");

                } else if (type == 1) {
                    NetWorkTools.unbindCustomer(phoneNumber, new NetWorkTools.RespListener() {
                        @Override
                        public void onResp(boolean success, Object response) {
                            if (success) {
                                try {
                                    Utils.showToast(getThis(), "注销成功");
                                    // After the customer is unbound, the stored voiceprint is
                                    // removed without waiting for an answer and the buttons return
                                    // to the unregistered state.
                                    NetWorkTools.voice_remove(voiceUid, null);
                                    dealBindUi("");
                                } catch (Exception e) {
                                }
                            }
                        }
                    });


                } else if (type == 2) {
                    my_show_view();

                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyDialog != null) {
                    mMyDialog.dismiss();
                }
            }
        });
        mMyDialog.show();
    }

    //发送短信：发给本次通话的客户，结果由SendMailListener处理
    public void sendEamil(final String smsContent) {
        // Category "1" and send type "0" are fixed; the template id and name are attached only
        // when the index is inside the current list, so index 2 with three templates attaches,
        // while -1 or an index past a shorter refreshed list sends without one.
        SendSmsReq req = new SendSmsReq();
        req.tel = phoneNumber;
        req.smsContent = smsContent;
        req.smsCategory = "1";
        req.smsSendType = "0";
        if (checkIndexMailModel >= 0 && checkIndexMailModel < mailModelList.size()) {
            req.smsTemplateId = mailModelList.get(checkIndexMailModel).ID;
            req.smsTemplateName = mailModelList.get(checkIndexMailModel).NAME;
        }
        NetWorkTools.sendSms(req, new SendMailListener(this));
    }

    private void switchVideo(final boolean displayVideo) {

    }

    private void showAudioView() {
        replaceFragmentVideoByAudio();
    }

    private void showVideoView() {
        replaceFragmentAudioByVideo();
    }

    private void replaceFragmentVideoByAudio() {

    }

    private void replaceFragmentAudioByVideo() {

    }

    private void disableVideo(final boolean videoDisabled) {


    }

    /**
     * Terminates the current call, or the first listed call when none is current; with no calls
     * nothing happens.
     */
    public void myHungUp() {
        Core lc = ATestLinphoneService.getCore();
        // The count check guards the array access below, so getCalls()[0] exists when it is
        // reached.
        if (lc.getCallsNb() > 0) {
            Call call = lc.getCurrentCall();
            if (call == null) {
                call = lc.getCalls()[0];
            }
            call.terminate();
        }
    }

    /**
     * voiceInt counts finished downloads, voiceSessionInt counts upload answers and
     * voice_session_id_Str holds their joined session ids; the click handlers reset the last two
     * before each round.
     */
    int voiceInt;
    int voiceSessionInt;
    String voice_session_id_Str = "";
    /**
     * Uploads one recording on a new thread for a session id. size is how many uploads this round
     * expects, and type 0 registers while 1 verifies. synchronized covers starting the thread;
     * the callbacks take the same lock to count their answers.
     */
    public synchronized void testasrtoken(final String overFilename , final int size , final int type) {
        try {
            // A missing or empty path starts no upload, so that round's count can never reach
            // size.
            if (!Utils.isEmpty(overFilename) && new File(overFilename).exists()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getThis() != null) {
                                ((Activity) getThis()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("tag", "【测试】开始网络请求 overFilename = " + overFilename);
                                    }
                                });
                            }

                            // Each upload builds its own client, so the uploads of one round run
                            // side by side.
                            OkHttpClient client = new OkHttpClient().newBuilder().build();

                            MediaType mediaType = MediaType.parse("text/plain");

                            // One multipart form: the file under "audio" plus fixed "type" and
                            // "format" fields.
                            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                    .addFormDataPart("audio", new File(overFilename).getName(), RequestBody.create(MediaType.parse("application/octet-stream"), new File(overFilename)))
                                    .addFormDataPart("type", "digit_s6l8")
                                    .addFormDataPart("format", (".mp3"))
                                    .build();
                            // Posted to the token path under Constant.VoiceUrl with the shared
                            // access token as Authorization.
                            Request request = new Request.Builder()
                                    .url(Constant.VoiceUrl + "v1/asr/token")
                                    .method("POST", body)
                                    .addHeader("Authorization", MyApplication.voice_access_token)
                                    .build();
                            okhttp3.Call call2 = client.newCall(request);
                            // On failure the agent is told and the session count does not move, so a
                            // round with a failed upload never reaches size.
                            call2.enqueue(new Callback() {
                                @Override
                                public void onFailure(okhttp3.Call call, IOException e) {
                                    Log.e("onFailure: ", String.valueOf(e));
                                    ((Activity) getThis()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utils.showToast(getThis(), "网络连接失败");
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(okhttp3.Call call, final Response response) throws IOException {
                                    try {
                                        // The body can be read only once, so it is kept as a
                                        // string for logging and parsing.
                                        final String jsonString = response.body().string();

                                        if (getThis() != null) {
                                            ((Activity) getThis()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.i("tag", "【测试】请求完成 jsonString=" + jsonString);
                                                }
                                            });
                                        }
                                        // The session id and text sit inside "data"; a body
                                        // without it fails within these lines, the catch below
                                        // only logs, and the round's count does not move.
                                        String data = JSON.parseObject(jsonString).getString("data");
                                        JSONObject obj2 = JSON.parseObject(data);
                                        String voice_session_id = obj2.getString("session_id");
                                        String voice_text = obj2.getString("text");
                                        // Ids are joined with "||". Three uploads give
                                        // "s1||s2||s3", with no leading separator because the
                                        // string was reset before the round. Each upload answers
                                        // on its own client's thread, so the update is locked.
                                        final boolean last;
                                        synchronized (InCallScreenActivity.this) {
                                            if (Utils.isEmpty(voice_session_id_Str)) {
                                                voice_session_id_Str = voice_session_id;
                                            } else {
                                                voice_session_id_Str += "||" + voice_session_id;
                                            }
                                            voiceSessionInt++;
                                            last = voiceSessionInt == size;
                                        }
                                        // Whichever answer brings the count to size starts the
                                        // next step, so with size 3 the first two answers only
                                        // store their ids and the third sends all three.
                                        if (last) {
                                            if (type == 0) {
                                                ((Activity) getThis()).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //把声纹的 session_id 集合做注册，返回的 uid 与客户绑定，之后用该 uid 做验证
                                                        NetWorkTools.voice_add_with_session_id(voice_session_id_Str, new NetWorkTools.RespListener() {
                                                            @Override
                                                            public void onResp(boolean success, Object response) {
                                                                if (success) {
                                                                    try {
                                                                        JSONObject obj = (JSONObject) response;
                                                                        // The uid from registration is kept in voiceUid for
                                                                        // later checks and bound to phoneNumber before the
                                                                        // buttons switch.
                                                                        voiceUid = obj.getString("uid");
                                                                        Log.i("tag", "【测试】声纹注册成功 uid=" + voiceUid);
                                                                        //绑定客户与声纹
                                                                        NetWorkTools.bindCustomer(phoneNumber, voiceUid, new NetWorkTools.RespListener() {
                                                                            @Override
                                                                            public void onResp(boolean success, Object response) {
                                                                                try {
                                                                                    if (success) {
                                                                                        ((Activity) getThis()).runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                Utils.showToast(getThis(), "注册成功");
                                                                                            }
                                                                                        });
                                                                                        dealBindUi(voiceUid);
                                                                                    } else {
                                                                                        ((Activity) getThis()).runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                Utils.showToast(getThis(), "注册失败");
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                }
                                                                            }
                                                                        });
                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            } else if (type == 1) {
                                                ((Activity) getThis()).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A check sends the joined ids together with the
                                                        // customer's voiceUid.
                                                        NetWorkTools.voice_verify_with_session_id(voice_session_id_Str, voiceUid, new NetWorkTools.RespListener() {
                                                            @Override
                                                            public void onResp(boolean success, Object response) {
                                                                try {
                                                                    if (success) {
                                                                        JSONObject obj = (JSONObject) response;
                                                                        String verificationStr = obj.getString("verification");
                                                                        JSONObject objinfo = JSON.parseObject(verificationStr);
                                                                        // is_verified is read from a JSON string inside
                                                                        // "verification"; if it is absent, unboxing throws,
                                                                        // the catch swallows it and voice_is_verified keeps
                                                                        // its old value. A failed request shows nothing.
                                                                        voice_is_verified = objinfo.getBoolean("is_verified");
                                                                        if (voice_is_verified) {
                                                                            ((Activity) getThis()).runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    Utils.showToast(getThis(), "验证通过");
                                                                                }
                                                                            });
                                                                        } else {
                                                                            ((Activity) getThis()).runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    Utils.showToast(getThis(), "声纹未录入");
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }

                                    } catch (Exception e) {
                                        // Errors while handling an answer are only logged on the
                                        // UI thread.
                                        if (getThis() != null) {
                                            ((Activity) getThis()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.i("tag", "【测试】请求完成 Exception=" + e.getMessage());
                                                }
                                            });
                                        }
                                    }
                                }
                            });

                        } catch (final Exception e) {
                            // Errors while building or sending the request are only logged, and
                            // the round's count does not move.
                            if (getThis() != null) {
                                ((Activity) getThis()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("tag", "【测试】Exception " + e.getMessage());
                                    }
                                });
                            }
                        }

                    }
                }).start();
            }
        } catch (final Exception e) {
        }

    }

    /**
     * Lets anonymous classes reach the activity as a Context, where this would name the inner
     * object.
     */
    public Context getThis() {
        return this;
    }

    /**
     * Back is consumed, so it cannot close the call screen; other keys behave as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two linear 1500 ms moves carry the scan line from the top to the bottom of its parent and
     * back; each starts the other when it ends, so the line loops until hideScan clears it.
     */
    public void showScan() {
        mTop2Bottom = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0F, TranslateAnimation.RELATIVE_TO_PARENT, 1.0F);
        mBottom2Top = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0F, TranslateAnimation.RELATIVE_TO_PARENT, 0F);
        mBottom2Top.setRepeatMode(Animation.RESTART);
        // Fill settings hold the line at its end point between the two moves.
        mBottom2Top.setInterpolator(new LinearInterpolator());
        mBottom2Top.setDuration(1500);
        mBottom2Top.setFillEnabled(true);
        mBottom2Top.setFillAfter(true);
        mBottom2Top.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIvScan.startAnimation(mTop2Bottom);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTop2Bottom.setRepeatMode(Animation.RESTART);
        mTop2Bottom.setInterpolator(new LinearInterpolator());
        mTop2Bottom.setDuration(1500);
        mTop2Bottom.setFillEnabled(true);
        mTop2Bottom.setFillAfter(true);
        mTop2Bottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIvScan.startAnimation(mBottom2Top);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mIvScan.startAnimation(mTop2Bottom);
        rl_scan.setVisibility(View.VISIBLE);
    }

    /**
     * Current step of the panel chain; "" means the user-info panel comes next.
     */
    String stepStr = "";

    /**
     * Stops the scan loop, hides it and advances the chain to the ID-card step, sending that
     * step's notice text.
     */
    public void hideScan() {
        mIvScan.clearAnimation();
        rl_scan.setVisibility(View.GONE);
        stepStr = "idCard";
        LinPhoneUtil.sendTextMessage("1305", "提示##人脸识别完成");

    }

}
