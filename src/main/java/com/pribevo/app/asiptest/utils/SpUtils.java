/*
 * Reads and writes settings in the private SharedPreferences file spName, using the key constants
 * declared here. Each accessor opens the file lazily into the static sp, which is then shared by
 * all later calls. Setters use apply, so the in-memory value changes at once and the disk write
 * happens in the background. logOut clears the login fields on MyApplication and the matching
 * stored keys.
 */
package com.pribevo.app.asiptest.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pribevo.app.asiptest.application.MyApplication;

public class SpUtils {
    /**
     * 默认Shared Preferences文件命名
     */
    private final static String spName = "AiAgent_config";
    //从初始页首次安装到开放应用的储存路径
    public final static String FirstInstall = "FirstInstall";
    //判断是否是能打电话
    public static final String phoneReady="phoneReady";
    //登录类型，除了按钮登录，二维码登陆，手机登录null
    public static final  String myphonelogin="myphonelogin";

    //入口页用户名，密码从登录页切换进入test时用
    public static final String myip="myip";
    /**
     * myport is the stored-port key, paired with myip.
     */
    public static final String myport="myport";
    //是否从登录页外呼过来，首页从onresume中获取首页权限，点击外呼使用登录页权限
    public static final String iscallOut="iscallOut";
    //控制是否是从测试页面进入
    public static final String fromPercentTest="fromPercentTest";
//    登录后需配置了才有权限使用websocket，否则只能使用匿名方式
    public static final String agent="agent";
    /**
     * These server keys are stored once login has configured them.
     */
    public static final String callcenter="callcenter";
    public static final String freeswitch="freeswitch";
//    登录权限（判断是否为超级管理员，用于判断是否允许切换登录）
    public static final String admin="admin";
    //联系人摘要
    public static final String tagsSummary = "tagsSummary";
    //绑定声纹
    public static final String bindVocalPrint = "bindVocalPrint";
    //扩展---------------------------
    public static final String fenjihao = "fenjihao";
    /**
     * access_token, orgi_id and userid are also the keys that logOut clears.
     */
    public static final String access_token = "access_token";
    public static final String service_address = "service_address";
    public static final String orgi_id = "orgi_id";
    //该处userId和userid不同，虽然实质都指userId，区别在于在登陆时，sip注册方式，能存入这个值，采用sip登录，直接获取的，这个sip用sp的user存，userId只是本地用
    public static final String userid="userid";


    /**
     * voicePath is the key for a stored voice file path.
     */
    public static final String voicePath  = "voicePath";
    //登录的用户名
    public static final String username="username";

    /**
     * lastLoginName and pwd are login keys that logOut leaves in place.
     */
    public static final String lastLoginName="lastLoginName";
    public static final String pwd="pwd";
    public static final String nickname="nickname";
    public static final String account="account";
    public static final String organ="organ";
    public static final String uname="uname";
    //联盟信息
    public static final String orgi="orgi";
    //呼叫中心的扩展--------呼叫中心sip登录地址
    public static final String SocketAddress="SocketAddress";
    //初始页广告到首页的主界面有效期
    public static final String PhoneSocketRelease="PhoneSocketRelease";
    //消息页排序切换类型
    public static final String ImSortType="ImSortType";
    /**
     * Reservtype is another stored type key.
     */
    public static final String Reservtype = "Reservtype";
    //听筒外放
    public static final String hujiaozifuchuan = "hujiaozifuchuan";
    //是否是sip断开被挤下线
    public static final String isZuoXiLogOut="isZuoXiLogOut";

    //消息通知的发布和震动的设置页
    public static final String NoticeSetVoice = "NoticeSetVoice";
    /**
     * These switch keys sit next to NoticeSetVoice and are read with getBoolean.
     */
    public static final String NoticeSetVibrate = "NoticeSetVibrate";
    public static final String NoticeSetNotice = "NoticeSetNotice";

    //首页
    public static final String homeIndex ="homeIndex";


    /**
     * This is filled from whichever Context reaches an accessor first and is then reused for every
     * later key.
     */
    private static SharedPreferences sp;

    /**
     * A missing key reads as false. A key stored under another type makes SharedPreferences throw
     * ClassCastException.
     */
    public static boolean getBoolean(Context ctx, String key) {
        if (null == sp) {
            sp = ctx.getSharedPreferences(spName,
                    Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, false);
    }
    /**
     * b is returned when the key is absent.
     */
    public static boolean getBoolean(Context ctx, String key, boolean b) {
        if (null == sp) {
            sp = ctx.getSharedPreferences(spName,
                    Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, b);
    }

    /**
     * A missing key reads as 0.
     */
    public static long getLong(Context ctx, String key) {
        if (null == sp) {
            sp = ctx.getSharedPreferences(spName,
                    Context.MODE_PRIVATE);
        }
        return sp.getLong(key, 0);
    }

    public static void setBoolean(Context ctx, String key, boolean value) {
        if (null == sp) {
            sp = ctx
                    .getSharedPreferences(spName,
                            Context.MODE_PRIVATE);
        }
        // apply writes asynchronously. An immediate get still sees the new value through the
        // in-memory map.
        sp.edit().putBoolean(key, value).apply();
    }

    public static void setLong(Context ctx, String key, long value) {
        if (null == sp) {
            sp = ctx
                    .getSharedPreferences(spName,
                            Context.MODE_PRIVATE);
        }
        sp.edit().putLong(key, value).apply();
    }


    public static void setString(Context ctx, String key, String value) {
        if (null == sp) {
            sp = ctx
                    .getSharedPreferences(spName,
                            Context.MODE_PRIVATE);
        }
        sp.edit().putString(key, value).apply();
    }
    /**
     * A missing key reads as "" and not null, so callers test for empty rather than null.
     */
    public static String getString(Context ctx, String key) {
        if (null == sp) {
            sp = ctx.getSharedPreferences(spName,
                    Context.MODE_PRIVATE);
        }
        return sp.getString(key, "");
    }

    /**
     * A missing key reads as 0, so a stored 0 and an absent key cannot be told apart.
     */
    public static int getInt(Context ctx, String key) {
        if (null == sp) {
            sp = ctx.getSharedPreferences(spName,
                    Context.MODE_PRIVATE);
        }
        return sp.getInt(key, 0);
    }

    public static void setInt(Context ctx, String key, int value) {
        if (null == sp) {
            sp = ctx
                    .getSharedPreferences(spName,
                            Context.MODE_PRIVATE);
        }
        sp.edit().putInt(key, value).apply();
    }
    /**
     * Static fields are cleared first, and then the stored copies.
     */
    public static void logOut(){
        Log.i("tag","【测试】退出登录清空用户信息");
        MyApplication.access_token=null;
        MyApplication.orgi_id=null;
        MyApplication.userid=null;
        MyApplication.username=null;
        // Putting null removes the key, so later getString calls return "".
        SpUtils.setString(MyApplication.instance, SpUtils.access_token, null);
        SpUtils.setString(MyApplication.instance, SpUtils.orgi_id, null);
        SpUtils.setString(MyApplication.instance, SpUtils.userid, null);
        SpUtils.setString(MyApplication.instance, SpUtils.username, null);
        SpUtils.setString(MyApplication.instance, SpUtils.nickname, null);
        SpUtils.setString(MyApplication.instance, SpUtils.organ, null);
        SpUtils.setString(MyApplication.instance, SpUtils.uname, null);
    }
}
