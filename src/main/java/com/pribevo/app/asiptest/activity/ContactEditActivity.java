/*
 * Edits an existing contact (intent type 1, carrying a serialized ConstactRespBean) or adds a new
 * one (type 2), then submits it to the server through NetWorkTools.contacts. onCreate reads the
 * intent and fills the form from the bean in initView. It then starts two asynchronous loads:
 * contact kinds, and provinces, whose response chains a city load for the saved province. Fields
 * such as gender, shares, ckind, provinceId, cityId and the two date strings hold the current
 * choices; click handlers, the date picker and the single-choice dialogs update them, and save
 * copies them into a ContactsReq. On success the screen returns the updated bean and kind to its
 * caller with RESULT_OK and broadcasts ACTION_CALLLIST.
 */
package com.pribevo.app.asiptest.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.CityBean;
import com.pribevo.app.asiptest.bean.req.ContactsReq;
import com.pribevo.app.asiptest.bean.resp.ConstactRespBean;
import com.pribevo.app.asiptest.bean.resp.KindResp;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.linphone.R;

public class ContactEditActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout rl_back;
    TextView tv_title;
    RelativeLayout rl_top_right;
    TextView tv_top_right;
    EditText et_name;
    TextView tv_getdate;
    TextView tv_ckind;
    RadioButton rb_shares1;
    RadioButton rb_shares2;
    RadioButton rb_sex_man;
    RadioButton rb_sex_woman;
    RadioButton rb_sex_unknown;
    TextView tv_birthday;
    EditText et_phone;
    EditText et_mobileno;
    TextView tv_province;
    TextView tv_city;
    EditText et_email;
    EditText et_address;
    EditText et_memo;

    String provinceId;
    String provinceName;
    String cityId;
    String cityName;
    String userid;
    /**
     * Gender code sent to the server: "1" is the man button, "0" the woman button, "-1" the
     * unknown button, which is also the default for a new contact.
     */
    String gender = "-1";
    /**
     * "all" matches rb_shares2 and "none" matches rb_shares1; a new contact starts as "all".
     */
    String shares="all";
    String ckind;
    String agentserviceid;

    /**
     * 1 means edit (title and bean loaded from the intent), 2 means add; any other value leaves
     * the title untouched and the form empty.
     */
    int type;
    ConstactRespBean bean;
    String getdateStr;
    /**
     * Epoch milliseconds of the acquisition date, kept next to its yyyy-MM-dd text because the
     * bean stores the number while the request sends the text.
     */
    long getdateLong;
    String ckindName;
    String birthdayStr;
    /** 0: picking the acquisition date, 1: picking the birthday */
    int nowTimeType;


    /**
     * These lists start empty and are replaced only when the network responses arrive, so a dialog
     * opened before then shows no items.
     */
    List<KindResp> kindList=new ArrayList<>();
    List<CityBean> provinceList=new ArrayList<>();
    List<CityBean> cityList=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactedit);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        type=getIntent().getIntExtra("type",0);
        if(type==1){
            // Only edit mode reads the bean; in add mode it stays null until save creates one.
            bean= (ConstactRespBean) getIntent().getSerializableExtra("ConstactRespBean");
        }
        userid=getIntent().getStringExtra("userid");
        agentserviceid=getIntent().getStringExtra("agentserviceid");
        ckindName=getIntent().getStringExtra("ckindName");
        // Index of the kind to preselect in the kind dialog, supplied by the caller and handed
        // back unchanged or updated in finishResult.
        checkIndexKind=getIntent().getIntExtra("checkIndexKind",-1);
        theType=getIntent().getIntExtra("theType",0);
        // initView must run before area(null) so that provinceId and cityId from the bean are
        // already set when the province and city responses look for their matching entries.
        initView();
        getKind();
        area(null);
    }

    public void initView(){
        rl_back= (RelativeLayout) findViewById(R.id.rl_back);
        tv_title= (TextView) findViewById(R.id.tv_title);
        rl_top_right= (RelativeLayout) findViewById(R.id.rl_top_right);
        tv_top_right= (TextView) findViewById(R.id.tv_top_right);
        et_name= (EditText) findViewById(R.id.et_name);
        tv_getdate= (TextView) findViewById(R.id.tv_getdate);
        tv_ckind= (TextView) findViewById(R.id.tv_ckind);
        rb_shares1= (RadioButton) findViewById(R.id.rb_shares1);
        rb_shares2= (RadioButton) findViewById(R.id.rb_shares2);
        rb_sex_man= (RadioButton) findViewById(R.id.rb_sex_man);
        rb_sex_woman= (RadioButton) findViewById(R.id.rb_sex_woman);
        rb_sex_unknown= (RadioButton) findViewById(R.id.rb_sex_unknown);
        tv_birthday= (TextView) findViewById(R.id.tv_birthday);
        et_phone= (EditText) findViewById(R.id.et_phone);
        et_mobileno= (EditText) findViewById(R.id.et_mobileno);
        tv_province= (TextView) findViewById(R.id.tv_province);
        tv_city= (TextView) findViewById(R.id.tv_city);
        et_email= (EditText) findViewById(R.id.et_email);
        et_address= (EditText) findViewById(R.id.et_address);
        et_memo= (EditText) findViewById(R.id.et_memo);

        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);

        // The title text depends on type, so type has to be read in onCreate before this method is
        // called.
        if(type==1){
            tv_title.setText("编辑联系人");
        }else if(type==2){
            tv_title.setText("新增联系人");
        }

        tv_top_right.setText("保存");
        rl_top_right.setVisibility(View.VISIBLE);
        rl_top_right.setOnClickListener(this);

        tv_getdate.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_ckind.setOnClickListener(this);
        rb_shares1.setOnClickListener(this);
        rb_shares2.setOnClickListener(this);
        rb_sex_man.setOnClickListener(this);
        rb_sex_woman.setOnClickListener(this);
        rb_sex_unknown.setOnClickListener(this);
        tv_province.setOnClickListener(this);
        tv_city.setOnClickListener(this);


        // Fills the form only in edit mode; all of it sits in one try block, so an exception in
        // any step skips the steps after it.
        if(bean!=null){
            try {
                et_name.setText(bean.getName());

                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                // Formats the stored millisecond timestamp as yyyy-MM-dd for display and the
                // request, and keeps the raw millis for the bean.
                getdateStr=sdf.format(Long.valueOf(bean.getCreatetime()));
                getdateLong=bean.getCreatetime();
                tv_getdate.setText(getdateStr);

                //生日
                if(bean.getCbirthday()!=null&&!"".equals(bean.getCbirthday())){
                    // Keeps only the first ten characters, the yyyy-MM-dd part of a value such as
                    // "yyyy-MM-dd HH:mm:ss"; a shorter non-empty string makes substring throw and
                    // ends the form setup here.
                    birthdayStr=bean.getCbirthday().substring(0,10);
                    tv_birthday.setText(birthdayStr);
                }


                // The kind id comes from the bean, but the label comes from the caller's ckindName
                // extra, so the label stays blank when that extra is empty.
                ckind=bean.getCkind();
                if(!Utils.isEmpty(ckindName)){
                    tv_ckind.setText(ckindName);
                }

                // An empty shares value keeps the default "all" without changing any radio button.
                if(!Utils.isEmpty(bean.getShares())){
                    shares=bean.getShares();
                    if(shares.equals("all")){
                        rb_shares1.setChecked(false);
                        rb_shares2.setChecked(true);
                    }else if(shares.equals("none")){
                        rb_shares1.setChecked(true);
                        rb_shares2.setChecked(false);
                    }
                }

                // A gender outside "0", "1" and "-1", or null, leaves every gender button as the
                // layout set it, while the field still holds that value for the request.
                gender=bean.getGender();
                if(gender!=null){
                    if(gender.equals("0")){
                        rb_sex_man.setChecked(false);
                        rb_sex_woman.setChecked(true);
                        rb_sex_unknown.setChecked(false);
                    }else if(gender.equals("1")){
                        rb_sex_man.setChecked(true);
                        rb_sex_woman.setChecked(false);
                        rb_sex_unknown.setChecked(false);
                    }else if(gender.equals("-1")){
                        rb_sex_man.setChecked(false);
                        rb_sex_woman.setChecked(false);
                        rb_sex_unknown.setChecked(true);
                    }
                }

                // Only the ids are stored here; the province and city names appear later, when
                // area() finds the entries whose ids match.
                provinceId=bean.getProvince();
                cityId=bean.getCity();

                et_email.setText(bean.getEmail());
                et_memo.setText(bean.getMemo());

                et_address.setText(bean.getAddress());
                et_phone.setText(bean.getPhone());
                et_mobileno.setText(bean.getMobileno());
            }catch (Exception e){

            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.rl_top_right) {
            save();
        } else if (id == R.id.tv_getdate) {
            showTime(0);
        } else if (id == R.id.tv_birthday) {
            showTime(1);
        } else if (id == R.id.tv_ckind) {
            showSingleAlertDialog(0);
        } else if (id == R.id.rb_shares1) {
            // The radio buttons are checked by hand because the shares and gender options are kept
            // in step through these fields, not through a RadioGroup.
            shares="none";
            rb_shares1.setChecked(true);
            rb_shares2.setChecked(false);
        } else if (id == R.id.rb_shares2) {
            shares="all";
            rb_shares1.setChecked(false);
            rb_shares2.setChecked(true);
        } else if (id == R.id.rb_sex_man) {
            gender="1";
            rb_sex_man.setChecked(true);
            rb_sex_woman.setChecked(false);
            rb_sex_unknown.setChecked(false);
        } else if (id == R.id.rb_sex_woman) {
            gender="0";
            rb_sex_man.setChecked(false);
            rb_sex_woman.setChecked(true);
            rb_sex_unknown.setChecked(false);
        } else if (id == R.id.rb_sex_unknown) {
            gender="-1";
            rb_sex_man.setChecked(false);
            rb_sex_woman.setChecked(false);
            rb_sex_unknown.setChecked(true);
        } else if (id == R.id.tv_province) {
            showSingleAlertDialog(1);
        } else if (id == R.id.tv_city) {
            showSingleAlertDialog(2);
        }
    }

    /**
     * Validates in order, name first and then acquisition date, showing one toast and sending
     * nothing when either is missing; the birthday and all other fields are optional.
     */
    public void save(){
        String name=et_name.getText().toString();
        if(Utils.isEmpty(name)){
            Utils.showToast(this,"请输入联系人名称");
        }else if(Utils.isEmpty(getdateStr)){
            Utils.showToast(this,"请选择获得时间");
        }else {

            // In add mode a fresh bean is created so finishResult always has an object to return.
            if(bean==null){
                bean=new ConstactRespBean();
            }

            bean.setName(name);
            // getdateLong is the loaded date or the one picked in onDateSet. The request itself
            // carries getdateStr.
            bean.setCreatetime(getdateLong);
            bean.setGender(gender);
            bean.setMobileno(et_mobileno.getText().toString());
            bean.setEmail(et_email.getText().toString());
            bean.setCkind(ckind);

            ContactsReq req=new ContactsReq();
            // For an edited contact this sends the existing id; for a new bean it sends whatever
            // getId returns on a fresh ConstactRespBean.
            req.id=bean.getId();
            req.getdate=getdateStr;
            req.name=et_name.getText().toString();
            req.shares=shares;
            req.gender=gender;
            req.cbirthday=birthdayStr;
            req.phone=et_phone.getText().toString();
            req.mobileno=et_mobileno.getText().toString();
            req.province=provinceId;
            req.city=cityId;
            req.email=et_email.getText().toString();
            req.address=et_address.getText().toString();
            req.memo=et_memo.getText().toString();
            req.ckind=ckind;
            // The response arrives in a callback; the bean fields above are already overwritten
            // whether or not the request then succeeds.
            NetWorkTools.contacts(req, new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object t) {
                    try {
                        if(success){
                            // finishResult calls finish(), but the activity is not destroyed at
                            // once, so the broadcast below still goes out; it is sent through the
                            // application instance rather than this activity.
                            finishResult();
                            Intent intent=new Intent();
                            intent.setAction("ACTION_CALLLIST");
                            MyApplication.instance.sendBroadcast(intent);
                        }else{
                            Utils.showToast(ContactEditActivity.this,"操作失败");
                        }
                    }catch (Exception e){

                    }

                }
            });
        }
    }

    /**
     * Hands the caller the updated bean, the kind label, the mode and the kind index, so the
     * caller can update its own list without reloading.
     */
    public void finishResult(){
        Utils.showToast(this,"操作成功");
        Intent intent=new Intent();
        intent.putExtra("ConstactRespBean",bean);
        intent.putExtra("ckindName",ckindName);
        intent.putExtra("type",type);
        intent.putExtra("checkIndexKind",checkIndexKind);
        setResult(RESULT_OK,intent);
        finish();
    }

    public void getKind(){
        NetWorkTools.getKind(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object t) {
                if(success){
                    try {
                        // Replaces the list only on success, and a null parse result becomes an
                        // empty list; on failure the list keeps its earlier contents, empty at
                        // start.
                        kindList= JSON.parseArray((String)t, KindResp.class);
                        if(kindList==null){
                            kindList=new ArrayList<>();
                        }
                    }catch (Exception e){

                    }
                }
            }
        });
    }

    /** Loads provinces when id is null, otherwise the cities of the province with that id. */
    public void area(String id){
        NetWorkTools.area(id, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object t) {
                try {
                    if(success){
                        List<CityBean> list= JSON.parseArray((String)t,CityBean.class);
                        if(list==null){
                            list=new ArrayList<>();
                        }
                        // The id captured from the call tells the two uses apart: null means this
                        // response holds provinces, otherwise cities.
                        if(id==null){
                            provinceList=list;
                            if(provinceList==null){
                                provinceList=new ArrayList<>();
                            }
                            // In edit mode the saved province is looked up to set its name and
                            // dialog index, and then its cities are requested; area(provinceId)
                            // runs even when no province matched.
                            if(provinceId!=null){
                                for(int i=0;i<provinceList.size();i++){
                                    if(provinceId.equals(provinceList.get(i).getId())){
                                        checkIndexProvince=i;
                                        tv_province.setText(provinceList.get(i).getName());
                                    }
                                }
                                area(provinceId);
                            }
                        }else{
                            // A city response only matches the saved cityId; after a new province
                            // is picked, cityId is already "", so no entry matches and the label
                            // stays as set there.
                            cityList=list;
                            if(cityId!=null){
                                for(int i=0;i<cityList.size();i++){
                                    if(cityId.equals(cityList.get(i).getId())){
                                        checkIndexCity=i;
                                        tv_city.setText(cityList.get(i).getName());
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e){

                }
            }
        });
    }



    /**
     * The picker opens on cal, which is shared by both date fields, so it shows today the first
     * time and afterwards the last date picked in either field.
     */
    public void showTime(int type){
        nowTimeType=type;
        new DatePickerDialog(ContactEditActivity.this, listener,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Declared after showTime but, as an instance field, initialized when the activity object is
     * built, before any click can call showTime.
     */
    private Calendar cal=Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener listener= new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datepicker, int year, int month,int day) {
            // DatePicker months are zero-based like Calendar.MONTH, so the values are copied
            // directly; the time of day stays that of when cal was created.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            Log.i("TAG","【测试】"+sdf.format(cal.getTime()));
            // nowTimeType, set by showTime before the dialog opened, decides which field receives
            // the picked date.
            if(nowTimeType==0){
                getdateLong=cal.getTime().getTime();
                getdateStr=sdf.format(cal.getTime());
                tv_getdate.setText(getdateStr);
            }else if(nowTimeType==1){
                birthdayStr=sdf.format(cal.getTime());
                tv_birthday.setText(birthdayStr);
            }
        }
    };




    String[] items;
    int theType;
    int checkIndexKind=-1;
    int checkIndexProvince=-1;
    int checkIndexCity=-1;
    private AlertDialog alertDialog2;
    /** type 0: contact kind, 1: province, 2: city */
    public void showSingleAlertDialog(final int type){
        // Defaults to 0 so the first item is preselected when nothing was chosen yet, which is why
        // the confirm button below treats -1 as 0.
        int checkIndex=0;
        int size=0;
        // A kind tapped and then cancelled leaves the confirmed kind's index in place.
        final int kindBefore=checkIndexKind;
        try {
            if(type==0){
                if(checkIndexKind!=-1){
                    checkIndex= checkIndexKind;
                }
                size= kindList.size();
            }else if(type==1 ){
                if(checkIndexProvince!=-1){
                    checkIndex= checkIndexProvince;
                }
                size= provinceList.size();
            }else if(type==2 ){
                if(checkIndexCity!=-1){
                    checkIndex= checkIndexCity;
                }
                size= cityList.size();
            }

            // items is a field because the confirm handler for kinds reads its label from it after
            // this method has returned.
            items = new String[size];
            for (int i=0;i<size;i++){
                if(type==0){
                    items[i]= kindList.get(i).getName();
                }else if(type==1){
                    items[i]= provinceList.get(i).getName();
                }else if(type==2 ){
                    items[i]= cityList.get(i).getName();
                }
            }

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ContactEditActivity.this);
            String title="客户类型";
            if(type==1||type==2){
                title="请选择";
            }
            alertBuilder.setTitle(title);
            // Tapping an item only records its index; the ids and labels change only when the
            // confirm button is pressed.
            alertBuilder.setSingleChoiceItems(items, checkIndex, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(type==0){
                        checkIndexKind=which;
                    }else if(type==1){
                        checkIndexProvince=which;
                    }else if(type==2 ){
                        checkIndexCity=which;
                    }
                }
            });

            alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if(type==0){
                            // Confirming without tapping picks index 0, the item shown as
                            // preselected. With an empty list, get(0) throws, the catch skips the
                            // update and the dialog still closes.
                            if(checkIndexKind==-1){
                                checkIndexKind=0;
                            }
                            ckind=kindList.get(checkIndexKind).getId();
                            ckindName=kindList.get(checkIndexKind).getName();
                            tv_ckind.setText(items[checkIndexKind]);
                        }else if(type==1){
                            if(checkIndexProvince==-1){
                                checkIndexProvince=0;
                            }
                            provinceId=provinceList.get(checkIndexProvince).getId();
                            tv_province.setText(provinceList.get(checkIndexProvince).getName());
                            // Choosing a province reloads the cities for that province and clears
                            // the city and its selection index, so the old city is not applied to
                            // the new province.
                            area(provinceId);
                            // Clearing cityId to "" rather than null keeps the city response from
                            // matching any city.
                            tv_city.setText("请选择");
                            checkIndexCity=-1;
                            cityId="";

                        }else if(type==2 ){
                            if(checkIndexCity==-1){
                                checkIndexCity=0;
                            }
                            cityId=cityList.get(checkIndexCity).getId();
                            tv_city.setText(cityList.get(checkIndexCity).getName());
                        }
                    }catch (Exception e){

                    }
                    alertDialog2.dismiss();
                }
            });
            alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the kind index is restored. A province or city tapped and then
                    // cancelled keeps its index and is preselected next time, while provinceId and
                    // cityId keep their confirmed values.
                    if(type==0){
                        checkIndexKind=kindBefore;
                    }
                    alertDialog2.dismiss();
                }
            });
            // The button handlers close the dialog through this field, so it is assigned before
            // show() and before any click can occur.
            alertDialog2 = alertBuilder.create();
            alertDialog2.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
