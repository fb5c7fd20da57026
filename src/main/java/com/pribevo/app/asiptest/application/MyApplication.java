/*
 * Restores the logged-in session and server settings when the process starts. onCreate publishes
 * the Application as instance, initializes the xUtils and LitePal libraries, then initData copies
 * values saved through SpUtils into static fields here and into Constant. Other code reads these
 * public statics directly, so they act as process-wide shared state with no locking. initData must
 * run after instance is set, because its first reads pass instance as the context. Only stored
 * values that are present and non-empty replace a field, and the two JSON lists stay null if their
 * saved text is missing or fails to parse.
 */
package com.pribevo.app.asiptest.application;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.asiptest.bean.PhoneSumerTagBean;
import com.pribevo.app.asiptest.bean.resp.ReservtypeResp;
import com.pribevo.app.asiptest.bean.resp.TagsSummaryResp;
import com.pribevo.app.asiptest.utils.Constant;
import com.pribevo.app.asiptest.utils.SpUtils;
import com.pribevo.app.asiptest.utils.Utils;

import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.xutils.x;

public class MyApplication extends Application {

    public static String access_token;
    public static String userid;
    public static String orgi;
    public static String username;
    public static String organ;
    public static String uname;
    public static String voice_access_token;
    public static String orgi_id;
    public static JSONObject callrecordObj;

    public static String ccagentid;

    public static JSONObject ccagentObj;
    public static boolean admin;
    /**
     * Default port used until other code assigns one; superPort, by contrast, starts at the int
     * default 0.
     */
    public static int thePort=9999;
    public static String theIpAddress="";

    public static int superPort;
    public static String superIpAddress="";

    public static String agentuser;

    public static boolean NoticeSetNotice;
    public static boolean NoticeSetVoice;
    public static boolean NoticeSetVibrate;



    public static MyApplication instance;
    public static String ccname;

    public static List<TagsSummaryResp> tagsSummaryRespList;
    public static List<ReservtypeResp> reservtypeRespList;
    public static List<PhoneSumerTagBean> tagList;
    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initData, whose SpUtils reads pass instance; if it came later, those
        // reads would get null as their context.
        instance = this;
        x.Ext.init(MyApplication.this);
        LitePal.initialize(this);
        initData();
    }

    public void initData() {
        // Cleared on every initData call and never read back from storage, so it only holds a
        // value after other code sets it again in this process.
        voice_access_token=null;
        String access_token1 = SpUtils.getString(instance, "access_token");
        String orgi_id1 = SpUtils.getString(instance,"orgi_id");
        String userid1 = SpUtils.getString(instance,"userid");
        String orgi1 = SpUtils.getString(instance,"orgi");
        String username1 = SpUtils.getString(instance,"username");
        String organ1 = SpUtils.getString(instance,"organ");
        String uname1 = SpUtils.getString(instance,"uname");
        // A missing or empty saved value leaves the static untouched, so on a fresh start it stays
        // null rather than becoming an empty string.
        if(access_token1!=null&&!"".equals(access_token1)){
            MyApplication.access_token = access_token1;
        }
        if(orgi_id1!=null&&!"".equals(orgi_id1)){
            MyApplication.orgi_id = orgi_id1;
        }
        if(userid1!=null&&!"".equals(userid1)){
            MyApplication.userid = userid1;
        }
        if(orgi1!=null&&!"".equals(orgi1)){
            MyApplication.orgi = orgi1;
        }
        if(username1!=null&&!"".equals(username1)){
            MyApplication.username = username1;
        }
        if(organ1!=null&&!"".equals(organ1)){
            MyApplication.organ = organ1;
        }
        if(uname1!=null&&!"".equals(uname1)){
            MyApplication.uname = uname1;
        }

        String service_address = SpUtils.getString(this,"service_address");
        // Constant keeps its built-in address unless a non-empty override was saved.
        if(!Utils.isEmpty(service_address)){
            Constant.BaseUrl = service_address;
        }

        String voice_address = SpUtils.getString(this,"voice_address");
        if(!Utils.isEmpty(voice_address)){
            Constant.VoiceUrl = voice_address;
        }

        String SocketAddress = SpUtils.getString(this,"SocketAddress");
        if(!Utils.isEmpty(SocketAddress)){
            Constant.SocketAddress = SocketAddress;
        }

        String fenjihao = SpUtils.getString(this,"fenjihao");
        if(!Utils.isEmpty(fenjihao)){
            Constant.fenjihao = fenjihao;
        }

        String freeswitch = SpUtils.getString(this,"freeswitch");
        if(!Utils.isEmpty(freeswitch)){
            Constant.freeswitch = freeswitch;
        }

        String tagsSummary = SpUtils.getString(this,"tagsSummary");
        if(!Utils.isEmpty(tagsSummary)){
            // On malformed saved JSON fastjson throws; the exception is only printed, and the list
            // keeps its prior value, which is null on first start.
            try {
                tagsSummaryRespList= JSON.parseArray(tagsSummary, TagsSummaryResp.class);
            }catch (Exception m){
                m.printStackTrace();
            }
        }

        String Reservtype = SpUtils.getString(this,"Reservtype");
        if(!Utils.isEmpty(Reservtype)){
            try {
                reservtypeRespList=JSON.parseArray(Reservtype,ReservtypeResp.class);
            }catch (Exception m){
                m.printStackTrace();
            }
        }

        // Each notification switch defaults to true when no value has been stored.
        NoticeSetNotice=SpUtils.getBoolean(this,"NoticeSetNotice",true);
        NoticeSetVoice=SpUtils.getBoolean(this,"NoticeSetVoice",true);
        NoticeSetVibrate=SpUtils.getBoolean(this,"NoticeSetVibrate",true);
    }
}
