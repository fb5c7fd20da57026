/*
 * Shows the details for one phone number, reached either from a call task or from a call record:
 * call times, the linked contact, a paged call history with recording playback, and forms for a
 * service summary and an appointment. onCreate runs initView, getData, doNetWork and refresh in
 * that order. initView reads the intent extras and settles `phone`, isCallTask, callTaskBean and
 * bean, which all the later steps read. getData fills the header and contact section, doNetWork
 * loads the dialog option lists and the binding status, and refresh loads the first history page.
 * dataStatus, constactBean and ckind drive the contact window; mediaPlayer and timer are shared by
 * the list click, the play and close buttons, and onDestroy.
 */
package com.pribevo.app.asiptest.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.asiptest.adapter.CallRecordHistoryAdapter;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.CallRecordListBean;
import com.pribevo.app.asiptest.bean.CallTaskBean;
import com.pribevo.app.asiptest.bean.CategoryJsonBean;
import com.pribevo.app.asiptest.bean.MyCallInfo;
import com.pribevo.app.asiptest.bean.SummaryCategoryBean;
import com.pribevo.app.asiptest.bean.req.CallRecordListReq;
import com.pribevo.app.asiptest.bean.req.TelSaveSummaryReq;
import com.pribevo.app.asiptest.bean.resp.CallRecordContactPhoneResp;
import com.pribevo.app.asiptest.bean.resp.CallRecordListReap;
import com.pribevo.app.asiptest.bean.resp.ConstactRespBean;
import com.pribevo.app.asiptest.bean.resp.KindResp;
import com.pribevo.app.asiptest.bean.resp.ReservtypeResp;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.Constant;
import com.pribevo.app.asiptest.utils.DialogUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.NowCallInfo;
import com.pribevo.app.asiptest.utils.SocketTools;
import com.pribevo.app.asiptest.utils.SpUtils;
import com.pribevo.app.asiptest.utils.TipAlertDialog;
import com.pribevo.app.asiptest.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.MyLogUtil;
import org.linphone.R;

/**
 * Holds all screen state in fields and routes every button through a single onClick that switches
 * on the view id. The static instance points at the live screen from onCreate until onPause sees
 * it finishing.
 */
@TargetApi(Build.VERSION_CODES.O)
public class CallRecordDetailActivity extends BaseActivity implements View.OnClickListener {

    public String TAG = "CallRecordDetailActivity";
    RelativeLayout rl_back, rl_option1, rl_option2, rl_option3, rl_option1_content, rl_option2_content, rl_option3_content;
    TextView tv_option1, tv_option2, tv_option3, tv_option1_line, tv_option2_line, tv_option3_line;
    TextView tv_fuwuleixing, tv_yuyuefangshi, tv_yuyueshijian;
    RadioButton rb_shi, rb_fou;
    EditText et_fuwuxiaojie;
    TextView tv_submit;
    TextView tv_zhujiaohaoma, tv_beijiaohaoma, tv_jietingqingkuang, tv_bodashijian, tv_jieshushijian, tv_tonghuashichang, tv_chuangjianshijian;
    TextView tv_mingcheng, tv_shoujihaoma, tv_youxiang, tv_shengwen;
    RelativeLayout rl_history_right, rl_top_right;
    TextView tv_type, tv_edit;
    RelativeLayout rl_contacts_window, rl_close_contactswindow;
    TextView tv_contactswindow_option1, tv_contactswindow_option2;
    TextView tv_sex;
    TextView tv_contacts_message;


    TextView tv_jietingshijian, tv_zhenlingshichang, tv_mail;

    /**
     * The number that the history query, the binding lookup and the appointment request all use.
     * It comes from the task's tel, from the record's caller or callee number, or from
     * NowCallInfo.mobile after a call ends. At appointment submit it can also come from the stored
     * "mobile" value.
     */
    String phone;
    ListView lv_history;
    /**
     * Replaced on every page-1 load and appended to on each load-more, so its size is compared
     * with totalSize to decide whether more pages remain.
     */
    List<CallRecordListBean> historyList;
    /**
     * Created again on every page-1 load; a load-more only notifies it, because it wraps the same
     * historyList instance.
     */
    CallRecordHistoryAdapter historyAdapter;


    /**
     * When set, callTaskBean is read instead of bean, the dial button replaces the edit button,
     * and summary submission is refused.
     */
    boolean isCallTask;

    RelativeLayout rl_media_window, rl_media_close;
    /**
     * Static so that other code can reach the open detail screen; onPause sets it back to null
     * once the screen is finishing.
     */
    public static CallRecordDetailActivity instance;
    /**
     * Makes the outgoing-call header fill from the first history item happen once per screen.
     * Without it, every pull-to-refresh would overwrite the header again.
     */
    boolean getTaskData;
    /**
     * Set by each contact-detail response. The edit screen receives it through the intent when
     * dataStatus is 2.
     */
    ConstactRespBean constactBean;

    //服务小结
    String[] items;
    /**
     * categoryIds joins the chosen category values with commas, from the top level down the child
     * dialogs; categoryStr joins their labels in the same way. submit sends categoryIds.
     */
    String categoryIds, categoryStr;
    /**
     * Top-level service categories from getSummaryCategory. It stays null if the request fails or
     * the parse throws.
     */
    List<SummaryCategoryBean> categoryBeanList;
    List<ReservtypeResp> reservtypeRespList;
    /**
     * The children of the category chosen last. Each child dialog lists it, and each confirm moves
     * it one level deeper.
     */
    List<SummaryCategoryBean> childrenList;
    /**
     * -1=未查询
     * 1=无联系人信息
     * 2=已关联联系人信息
     */
    int dataStatus = -1;


    /**
     * 来源标记，预约进入时为yuyue
     */
    String TagStr;

    /**
     * Refers to the dialog most recently shown. Its buttons dismiss it through this field, so a
     * child dialog opened inside a confirm replaces the reference only after the parent has been
     * dismissed.
     */
    private AlertDialog alertDialog2;

    /**
     * Request codes that onActivityResult uses to tell apart the contact picker (200), contact
     * edit (300) and new contact (400).
     */
    int REQUEST_CONTACTS = 200;
    int REQUEST_EDIT = 300;
    int REQUEST_NEW = 400;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: initView sets the flags and `phone` that getData, doNetWork and
        // refresh read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callrecorddetail_new);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        instance = this;
        initView();
        getData();
        doNetWork();
        refresh();
        //用完记得清理掉
        NowCallInfo.name = "";
        NowCallInfo.mobile = "";
        NowCallInfo.createtime = "";
        NowCallInfo.email = "";
        NowCallInfo.address = "";
        NowCallInfo.provinceId = "";
        NowCallInfo.cityId = "";
    }

    @Override
    protected void onPause() {
        // The static instance is dropped only when the screen is really going away. A pause caused
        // by a child screen such as ContactsActivity keeps it.
        super.onPause();
        if (CallRecordDetailActivity.this != null) {
            if (CallRecordDetailActivity.this.isFinishing()) {
                instance=null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still loaded or playing is released with the screen, and its timer stops.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reads the intent extras, binds every view and attaches the listeners. It must run before
     * getData, which depends on isCallTask, callTaskBean, bean and callid set here.
     */
    public void initView() {
        // The value "yuyue" changes which task fields go into NowCallInfo before dialing, and
        // whether the appointment state is updated after a dial succeeds.
        TagStr = getIntent().getStringExtra("TagStr");

        isCallTask = getIntent().getBooleanExtra("isCallTask", false);
        isCallOut = getIntent().getBooleanExtra("isCallOut", false);
        rl_back = findViewById(R.id.rl_back);
        rl_option1 = findViewById(R.id.rl_option1);
        rl_option2 = findViewById(R.id.rl_option2);
        rl_option3 = findViewById(R.id.rl_option3);
        tv_option1 = findViewById(R.id.tv_option1);
        tv_option2 = findViewById(R.id.tv_option2);
        tv_option3 = findViewById(R.id.tv_option3);
        tv_option1_line = findViewById(R.id.tv_option1_line);
        tv_option2_line = findViewById(R.id.tv_option2_line);
        tv_option3_line = findViewById(R.id.tv_option3_line);
        rl_option1_content = findViewById(R.id.rl_option1_content);
        rl_option2_content = findViewById(R.id.rl_option2_content);
        rl_option3_content = findViewById(R.id.rl_option3_content);


        //服务小结
        tv_fuwuleixing = findViewById(R.id.tv_fuwuleixing);
        rb_shi = findViewById(R.id.rb_shi);
        rb_fou = findViewById(R.id.rb_fou);
        tv_yuyuefangshi = findViewById(R.id.tv_yuyuefangshi);
        tv_yuyueshijian = findViewById(R.id.tv_yuyueshijian);
        et_fuwuxiaojie = findViewById(R.id.et_fuwuxiaojie);
        tv_submit = findViewById(R.id.tv_submit);
        //通话信息
        tv_zhujiaohaoma = findViewById(R.id.tv_zhujiaohaoma);
        tv_beijiaohaoma = findViewById(R.id.tv_beijiaohaoma);
        tv_jietingqingkuang = findViewById(R.id.tv_jietingqingkuang);
        tv_bodashijian = findViewById(R.id.tv_bodashijian);
        tv_jieshushijian = findViewById(R.id.tv_jieshushijian);
        tv_tonghuashichang = findViewById(R.id.tv_tonghuashichang);
        tv_chuangjianshijian = findViewById(R.id.tv_chuangjianshijian);
        //联系人信息
        tv_mingcheng = findViewById(R.id.tv_mingcheng);
        tv_shoujihaoma = findViewById(R.id.tv_shoujihaoma);
        tv_youxiang = findViewById(R.id.tv_youxiang);

        rl_history_right = findViewById(R.id.rl_history_right);

        tv_type = findViewById(R.id.tv_type);
        tv_edit = findViewById(R.id.tv_edit);

        rl_contacts_window = findViewById(R.id.rl_contacts_window);
        rl_close_contactswindow = findViewById(R.id.rl_close_contactswindow);
        tv_contactswindow_option1 = findViewById(R.id.tv_contactswindow_option1);
        tv_contactswindow_option2 = findViewById(R.id.tv_contactswindow_option2);

        tv_sex = findViewById(R.id.tv_sex);
        tv_contacts_message = findViewById(R.id.tv_contacts_message);

        rl_top_right = findViewById(R.id.rl_top_right);


        tv_history_right = findViewById(R.id.tv_history_right);
        tv_history_right_line = findViewById(R.id.tv_history_right_line);
        rl_history_right_content = findViewById(R.id.rl_history_right_content);

        mTipAlertDialog = new TipAlertDialog(this);


        rl_yuyue_content = findViewById(R.id.rl_yuyue_content);
        yuyue_shijian = findViewById(R.id.yuyue_shijian);
        et_yuyueshuoming = findViewById(R.id.et_yuyueshuoming);
        yuyue_submit = findViewById(R.id.yuyue_submit);
        rl_optionyuyue = findViewById(R.id.rl_optionyuyue);
        tv_option_yuyue = findViewById(R.id.tv_option_yuyue);
        tv_optionyuyue_line = findViewById(R.id.tv_optionyuyue_line);
        tv_jietingshijian = findViewById(R.id.tv_jietingshijian);
        tv_zhenlingshichang = findViewById(R.id.tv_zhenlingshichang);
        tv_mail = findViewById(R.id.tv_mail);
        tv_shengwen = findViewById(R.id.tv_shengwen);


        //任务进入时从任务取号码，通话记录进入时从记录取callid和号码
        if (isCallTask) {
            // In task mode no callid is set, so the later contact lookups and the summary carry a
            // null call id.
            callTaskBean = (CallTaskBean) getIntent().getSerializableExtra("CallTaskBean");
            if (callTaskBean != null) {
                phone = callTaskBean.getTel();
            }
            tv_mail.setVisibility(View.GONE);
        } else {
            // In record mode callrecordid and callid come from the record. callid keys the delayed
            // detail request, the contact reload and the summary request.
            bean = (CallRecordListBean) getIntent().getSerializableExtra("CallRecordListBean");
            if (bean != null) {
                callrecordid = bean.getId();
                callid = bean.getCallid();
                MyLogUtil.showLog("【bean】=" + JSON.toJSONString(bean));

                //通话类型为1或9时取主叫号码，否则取被叫号码
                if (bean.getCalltype() != null && (bean.getCalltype().equals("1") || bean.getCalltype().equals("9"))) {
                    // Call types "1" and "9" take the original caller number, and any other type
                    // (or a null type) takes the original callee number. This value is the
                    // customer's phone for every later query.
                    phone = bean.getOrgcallernumber();
                } else {
                    phone = bean.getOrgcalleenumber();
                }
            }
            tv_mail.setVisibility(View.VISIBLE);

        }


        //通话挂断后调起且号码为空时，取当前通话的号码
        isEndCall = getIntent().getBooleanExtra("isEndCall", false);
        // Only fills in a number that is still empty, so a number from the task or the record
        // takes priority over the current-call number.
        if (isEndCall) {
            if (Utils.isEmpty(phone)) {
                phone = NowCallInfo.mobile;
            }
        }

        // Every view registered with `this` is dispatched by id in onClick.
        rl_back.setOnClickListener(this);
        rl_option1.setOnClickListener(this);
        rl_option2.setOnClickListener(this);
        rl_option3.setOnClickListener(this);
        rl_optionyuyue.setOnClickListener(this);
        yuyue_submit.setOnClickListener(this);
        yuyue_shijian.setOnClickListener(this);
        tv_mail.setOnClickListener(this);
        //服务小结
        tv_fuwuleixing.setOnClickListener(this);
        tv_yuyuefangshi.setOnClickListener(this);
        tv_yuyueshijian.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        rl_history_right.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        rl_contacts_window.setOnClickListener(this);
        rl_close_contactswindow.setOnClickListener(this);
        tv_contactswindow_option1.setOnClickListener(this);
        tv_contactswindow_option2.setOnClickListener(this);


        tv_sex = findViewById(R.id.tv_sex);

        rl_top_right.setOnClickListener(this);
        //任务进入时显示外呼按钮，否则显示编辑
        if (isCallTask) {
            rl_top_right.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
        } else {
            rl_top_right.setVisibility(View.GONE);
            tv_edit.setVisibility(View.VISIBLE);
        }
        // The two radio buttons are kept mutually exclusive by hand. submit resets rb_shi to
        // checked on success.
        rb_shi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_shi.setChecked(true);
                rb_fou.setChecked(false);
            }
        });
        rb_fou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_shi.setChecked(false);
                rb_fou.setChecked(true);
            }
        });
        // Must be set before hiddenKeybord runs, and every tab click calls hiddenKeybord.
        mInputService = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        // A tap on empty space in the first tab's content closes the soft keyboard.
        rl_option1_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenKeybord();
            }
        });


        lv_history = findViewById(R.id.lv_history);
        rl_media_window = findViewById(R.id.rl_media_window);
        rl_media_close = findViewById(R.id.rl_media_close);
        rl_media_play = findViewById(R.id.rl_media_play);
        im_media_play = findViewById(R.id.im_media_play);
        seekbar = findViewById(R.id.seekbar);
        srl_history = findViewById(R.id.srl_history);
        srl_history.setColorSchemeColors(Color.BLUE);
        // Pull-to-refresh reloads page 1 and stops the spinner at once, without waiting for the
        // response.
        srl_history.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                srl_history.setRefreshing(false);
            }
        });
        // Once scrolling stops at the bottom of the history list, the next page loads.
        lv_history.setOnScrollListener(mOnScrollListener);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);

        rl_media_play.setOnClickListener(this);
        rl_media_close.setOnClickListener(this);

        // The seekbar range is the track duration in milliseconds (set in onPrepared), so its
        // progress is a playback position. A seek happens only when the finger lifts.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek on a player that has been released or is not prepared throws, and the
                // throw is ignored here.
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(seekBar.getProgress());
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Loads page 1 of the history again; 0 is any type other than loadmore.
     */
    public void refresh() {
        refresh(0);
    }

    /**
     * loadType 0 loads page 1 and replaces the list; loadmore (1) asks for the next page and
     * appends it. Pages hold 20 items. For example, with totalSize 45, pages 2 and 3 load, and the
     * list reaches 45, so the next load-more request stops at the guard.
     */
    public void refresh(int loadType) {
        CallRecordListReq req = new CallRecordListReq();
        req.phone = phone;
        if (loadType == loadmore) {
            // A null list skips the guard, so a load-more that comes before any page-1 result
            // still sends a request.
            if (historyList != null && historyList.size() >= totalSize) {
                Log.i(TAG, "【测试】无更多数据");
                return;
            } else {
                Log.i(TAG, "【测试】加载更多");
            }
        }
        if (loadType == loadmore) {
            // The page number moves forward before the request is sent, and it is not moved back
            // if the request fails.
            nowPage++;
            req.p = nowPage + "";
        } else {
            nowPage = 1;
            req.p = "1";
        }
        req.ps = "20";
        NetWorkTools.callrecordlist(req, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean ok, Object data) {
                try {
                    if (ok) {
                        List<CallRecordListBean> tempList;
                        CallRecordListReap resp = (CallRecordListReap) data;
                        tempList = resp.getData();
                        // The server's total row count, used by the guard above to stop further
                        // load-more requests.
                        totalSize = resp.getTotal();
                        if (tempList == null) {
                            // A null data array becomes an empty list, so page 1 still installs an
                            // adapter that shows nothing.
                            tempList = new ArrayList<>();
                        }


                        if (loadType == loadmore) {
                            // The append depends on a page-1 load having already set historyList
                            // and historyAdapter; otherwise it throws, and the outer catch drops
                            // this page.
                            historyList.addAll(tempList);
                            historyAdapter.notifyDataSetChanged();
                        } else {
                            historyList = tempList;
                            historyAdapter = new CallRecordHistoryAdapter(CallRecordDetailActivity.this, historyList, clickListener);
                            lv_history.setAdapter(historyAdapter);

                            //如果是呼出
                            if (historyList != null && historyList.size() > 0 && isCallOut) {
                                if (!getTaskData) {
                                    try {

                                        // Set before parsing, so a record whose times fail to
                                        // parse is not tried again on later refreshes.
                                        getTaskData = true;
                                        bean = historyList.get(0);
                                        String cityStr = bean.getCity();
                                        if (Utils.isEmpty(cityStr)) {
                                            cityStr = "";
                                        } else {
                                            cityStr = "(" + cityStr + ")";
                                        }

                                        tv_zhujiaohaoma.setText(bean.getOrgcallernumber() + cityStr);
                                        tv_beijiaohaoma.setText(bean.getOrgcalleenumber());

                                        // Answer status "1" or "2" shows as answered; any other
                                        // value, including null, shows as not answered.
                                        if (bean.getAnswerstatus() != null && bean.getAnswerstatus().equals("1")) {
                                            tv_jietingqingkuang.setText("已接");
                                        } else if (bean.getAnswerstatus() != null && bean.getAnswerstatus().equals("2")) {
                                            tv_jietingqingkuang.setText("已接");
                                        } else {
                                            tv_jietingqingkuang.setText("未接");
                                        }
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm:ss");
                                        // Times are epoch milliseconds held as strings. For start
                                        // "1000", answer "6000" and end "66000", the call length
                                        // is 65000 ms and the ring time is 5000 ms. A null or
                                        // non-numeric time throws, and the fields after it keep
                                        // their layout text.
                                        tv_bodashijian.setText(sdf.format(new Date(Long.parseLong(bean.getStarttime()))));
                                        tv_jietingshijian.setText(sdf.format(new Date(Long.parseLong(bean.getAnswertime()))));


                                        tv_jieshushijian.setText(sdf.format(new Date(Long.parseLong(bean.getEndtime()))));
                                        long tongHuaLong = Long.parseLong(bean.getEndtime()) - Long.parseLong(bean.getStarttime());
                                        tv_tonghuashichang.setText(Utils.longTimeToDay2(tongHuaLong));

                                        long zhenlingLong = Long.parseLong(bean.getAnswertime()) - Long.parseLong(bean.getStarttime());
                                        tv_zhenlingshichang.setText(Utils.longTimeToDay2(zhenlingLong));
                                    } catch (Exception e) {

                                    }
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Starts three independent requests with no order between them. The two lists only fill the
     * summary dialogs, and the binding result only sets tv_shengwen. Dialogs opened before a list
     * arrives see null.
     */
    public void doNetWork() {
        //获取服务小结种类
        NetWorkTools.getSummaryCategory(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean ok, Object data) {
                if (ok) {
                    try {
                        // On a failed request or parse the list stays null, so a tap on
                        // tv_fuwuleixing shows the "not configured" toast.
                        categoryBeanList = JSON.parseArray((String) data, SummaryCategoryBean.class);
                    } catch (Exception e) {

                    }
                }
            }
        });
        //获取预约类型
        NetWorkTools.getReservtype(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean ok, Object data) {
                if (ok) {
                    try {
                        reservtypeRespList = JSON.parseArray((String) data, ReservtypeResp.class);
                    } catch (Exception e) {

                    }
                }
            }
        });
        //查询用户是否已绑定，根据phone
        NetWorkTools.customerIsBind(phone, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean ok, Object data) {
                try {
                    if (ok) {
                        // A non-empty id from the server means the number is bound, and an empty
                        // or null id means it is not. When the request fails, tv_shengwen keeps
                        // its layout text.
                        String id = (String) data;
                        if (!Utils.isEmpty(id)) {
                            tv_shengwen.setText("已认证");
                        } else {
                            tv_shengwen.setText("未认证");
                        }
                    } else {
                        Log.i("tag", "【测试】查询是否绑定声纹失败");
                    }

                } catch (Exception e) {

                }

            }
        });

    }


    /**
     * Any view in this window shares the window token, so et_fuwuxiaojie hides the keyboard no
     * matter which field has focus.
     */
    public void hiddenKeybord() {
        mInputService.hideSoftInputFromWindow(et_fuwuxiaojie.getWindowToken(),0); //隐藏键盘

    }

    /**
     * Fills the header and the contact section. The task path shows the task's own contact fields
     * at once and then asks for the linked contact. The record path fills the call times from the
     * record, then refreshes them and the contact from the server one second later.
     */
    public void getData() {

        //任务进入
        if (isCallTask) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            tv_chuangjianshijian.setVisibility(View.GONE);
            // Takes getName first and falls back to getNAME when that is empty.
            String name = callTaskBean.getName();
            if (Utils.isEmpty(name)) {
                name = callTaskBean.getNAME();
            }
            tv_mingcheng.setText(name);
            tv_shoujihaoma.setText(callTaskBean.getTel());
            tv_youxiang.setText(callTaskBean.getEmail());
            // Gender "1" and "0" map to the two labels, and any other value or null maps to
            // unknown. The same mapping repeats in every contact response below.
            if (callTaskBean.getSex() != null) {
                if (callTaskBean.getSex().equals("1")) {
                    tv_sex.setText("男");
                } else if (callTaskBean.getSex().equals("0")) {
                    tv_sex.setText("女");
                } else {
                    tv_sex.setText("未知");
                }
            } else {
                tv_sex.setText("未知");
            }
            // Passes the task id and a null call-info listener, so only the contact listener runs.
            // A parsed contact sets dataStatus to 2; a failure or a null parse sets it to 1.
            NetWorkTools.callrecorddetail(callTaskBean.getId(), null, new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean ok, Object data) {
                    if (ok) {
                        String contact = (String) data;
                        Log.i(TAG, "【测试】联系人信息 contact = " + contact);
                        constactBean = JSON.parseObject(contact, ConstactRespBean.class);
                        if (constactBean != null) {
                            dataStatus = 2;
                            tv_contacts_message.setText("该访客已关联联系人信息，您可以");
                            tv_contactswindow_option1.setText("关联其它联系人");
                            tv_contactswindow_option2.setText("编辑联系人");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // createtime is an epoch-milliseconds string. Long.valueOf makes it a
                            // Number, which SimpleDateFormat.format accepts as milliseconds.
                            tv_chuangjianshijian.setText(sdf.format(Long.valueOf(constactBean.getCreatetime())));
                            tv_mingcheng.setText(constactBean.getName());
                            tv_shoujihaoma.setText(constactBean.getMobileno());
                            tv_youxiang.setText(constactBean.getEmail());
                            ckind = constactBean.getCkind();

                            if (constactBean.getGender() != null) {
                                if (constactBean.getGender().equals("1")) {
                                    tv_sex.setText("男");
                                } else if (constactBean.getGender().equals("0")) {
                                    tv_sex.setText("女");
                                } else {
                                    tv_sex.setText("未知");
                                }
                            } else {
                                tv_sex.setText("未知");
                            }
                            // Runs after ckind is set, so getKind can match the contact's kind id
                            // to a name.
                            getKind();
                        } else {
                            dataStatus = 1;
                        }
                    } else {
                        dataStatus = 1;
                    }
                }
            });
            // Ends the task path so that the record-based fill below does not run.
            return;
        }
        //通话记录进入
        try {
            String cityStr = bean.getCity();
            if (Utils.isEmpty(cityStr)) {
                cityStr = "";
            } else {
                cityStr = "(" + cityStr + ")";
            }

            // The first fill uses the record's callernumber and calleenumber. The delayed request
            // replaces them with the original numbers from the server.
            tv_zhujiaohaoma.setText(bean.getCallernumber() + cityStr);
            tv_beijiaohaoma.setText(bean.getCalleenumber());

            if (bean.getAnswerstatus() != null && bean.getAnswerstatus().equals("1")) {
                tv_jietingqingkuang.setText("已接");
            } else if (bean.getAnswerstatus() != null && bean.getAnswerstatus().equals("2")) {
                tv_jietingqingkuang.setText("已接");
            } else {
                tv_jietingqingkuang.setText("未接");
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm:ss");
            tv_bodashijian.setText(sdf.format(new Date(Long.parseLong(bean.getStarttime()))));
            tv_jietingshijian.setText(sdf.format(new Date(Long.parseLong(bean.getAnswertime()))));


            tv_jieshushijian.setText(sdf.format(new Date(Long.parseLong(bean.getEndtime()))));
            long tongHuaLong = Long.parseLong(bean.getEndtime()) - Long.parseLong(bean.getStarttime());
            tv_tonghuashichang.setText(Utils.longTimeToDay2(tongHuaLong));


            long zhenlingLong = Long.parseLong(bean.getAnswertime()) - Long.parseLong(bean.getStarttime());

            tv_zhenlingshichang.setText(Utils.longTimeToDay2(zhenlingLong));

        } catch (Exception e) {

        }
        Log.i("tag", "【测试】NowCallInfo = id=" + NowCallInfo.id + " , callid=" + NowCallInfo.callid);
        Log.i("tag", "【测试】callid=  + NowCallInfo.id" + callid);
        // The Handler is created on the main thread, so the posted code already runs there. The
        // delay is 1000 ms, and runOnUiThread runs its body directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CallRecordDetailActivity.this != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The two-listener form of callrecorddetail: the first receives call
                            // info as a CallRecordContactPhoneResp, and the second receives the
                            // linked contact as a JSON string.
                            NetWorkTools.callrecorddetail(callid, new NetWorkTools.RespListener() {
                                @Override
                                public void onResp(boolean ok, Object data) {
                                    try {
                                        if (ok) {
                                            CallRecordContactPhoneResp resp = (CallRecordContactPhoneResp) data;
                                            String cityStr = resp.getCity();
                                            if (Utils.isEmpty(cityStr)) {
                                                cityStr = "";
                                            } else {
                                                cityStr = "(" + cityStr + ")";
                                            }

                                            tv_zhujiaohaoma.setText(resp.getOrgcallernumber() + cityStr);
                                            tv_beijiaohaoma.setText(resp.getOrgcalleenumber());

                                            // Overwrites the answered label from the first fill
                                            // with this response's own wording. Status "1" or "2"
                                            // still counts as answered.
                                            if (resp.getAnswerstatus() != null && resp.getAnswerstatus().equals("1")) {
                                                tv_jietingqingkuang.setText("接听");
                                            } else if (resp.getAnswerstatus() != null && resp.getAnswerstatus().equals("2")) {
                                                tv_jietingqingkuang.setText("接听");
                                            } else {
                                                tv_jietingqingkuang.setText("未接听");
                                            }
                                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                            tv_bodashijian.setText(sdf2.format(new Date(Long.parseLong(resp.getStarttime()))));
                                            tv_jietingshijian.setText(sdf2.format(new Date(Long.parseLong(resp.getAnswertime()))));


                                            tv_jieshushijian.setText(sdf2.format(new Date(Long.parseLong(resp.getEndtime()))));
                                            long tongHuaLong = Long.parseLong(resp.getEndtime()) - Long.parseLong(resp.getStarttime());
                                            tv_tonghuashichang.setText(Utils.longTimeToDay2(tongHuaLong));


                                            long zhenlingLong = Long.parseLong(resp.getAnswertime()) - Long.parseLong(resp.getStarttime());


                                            tv_zhenlingshichang.setText(Utils.longTimeToDay2(zhenlingLong));


                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new NetWorkTools.RespListener() {
                                @Override
                                public void onResp(boolean ok, Object data) {
                                    if (ok) {
                                        String contact = (String) data;
                                        Log.i(TAG, "【测试】联系人信息 contact = " + contact);
                                        constactBean = JSON.parseObject(contact, ConstactRespBean.class);
                                        if (constactBean != null) {
                                            dataStatus = 2;
                                            tv_contacts_message.setText("该访客已关联联系人信息，您可以");
                                            tv_contactswindow_option1.setText("关联其它联系人");
                                            tv_contactswindow_option2.setText("编辑联系人");
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            tv_chuangjianshijian.setText(sdf.format(Long.valueOf(constactBean.getCreatetime())));
                                            tv_mingcheng.setText(constactBean.getName());
                                            tv_shoujihaoma.setText(constactBean.getMobileno());
                                            tv_youxiang.setText(constactBean.getEmail());
                                            ckind = constactBean.getCkind();

                                            if (constactBean.getGender() != null) {
                                                if (constactBean.getGender().equals("1")) {
                                                    tv_sex.setText("男");
                                                } else if (constactBean.getGender().equals("0")) {
                                                    tv_sex.setText("女");
                                                } else {
                                                    tv_sex.setText("未知");
                                                }
                                            } else {
                                                tv_sex.setText("未知");
                                            }
                                            getKind();
                                        } else {
                                            dataStatus = 1;
                                        }
                                    } else {
                                        dataStatus = 1;
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }, 1000);

    }


    /**
     * Looks up the contact by phone number instead of call id, and fills the same fields and
     * dataStatus as the call-id lookups.
     */
    public void getPhoneInfo() {
        NetWorkTools.callrecordcontactphone(phone, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean ok, Object data) {
                if (ok) {
                    try {
                        // Here the response data is cast straight to ConstactRespBean rather than
                        // parsed from a JSON string.
                        constactBean = (ConstactRespBean) data;
                        dataStatus = 2;
                        tv_contacts_message.setText("该访客已关联联系人信息，您可以");
                        tv_contactswindow_option1.setText("关联其它联系人");
                        tv_contactswindow_option2.setText("编辑联系人");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        tv_chuangjianshijian.setText(sdf.format(Long.valueOf(constactBean.getCreatetime())));


                        tv_mingcheng.setText(constactBean.getName());
                        tv_shoujihaoma.setText(constactBean.getMobileno());
                        tv_youxiang.setText(constactBean.getEmail());
                        ckind = constactBean.getCkind();

                        if (constactBean.getGender() != null) {
                            if (constactBean.getGender().equals("1")) {
                                tv_sex.setText("男");
                            } else if (constactBean.getGender().equals("0")) {
                                tv_sex.setText("女");
                            } else {
                                tv_sex.setText("未知");
                            }
                        } else {
                            tv_sex.setText("未知");
                        }
                        getKind();
                    } catch (Exception e) {

                    }
                } else {

                    // This fallback needs NowCallInfo.name to be non-empty, and onCreate clears
                    // it. It therefore shows data only if those fields were set again afterwards.
                    if (!Utils.isEmpty(NowCallInfo.name)) {
                        try {

                            tv_mingcheng.setText(NowCallInfo.name);
                            tv_shoujihaoma.setText(NowCallInfo.mobile);
                            tv_youxiang.setText(NowCallInfo.email);
                            tv_chuangjianshijian.setText(NowCallInfo.createtime);
                        } catch (Exception e) {

                        }

                    }
                }
            }
        });

    }

    public void setUserInfoBySP() {
        try {
            // Reads the stored JSON under a key built from the phone; for phone "100" the key is
            // "MyCallInfo_100". The fields change only when the stored name is non-empty.
            String mStr = SpUtils.getString(this, "MyCallInfo_" + phone);
            if (!Utils.isEmpty(mStr)) {
                MyCallInfo info = JSON.parseObject(mStr, MyCallInfo.class);


                if (info != null && !Utils.isEmpty(info.name)) {
                    tv_mingcheng.setText(info.name);
                    tv_shoujihaoma.setText(info.mobile);
                    tv_youxiang.setText(info.email);
                    tv_chuangjianshijian.setText(info.createtime);

                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {

        // Dispatches by view id. The four tab ids each highlight their tab and show just their own
        // content pane out of the five panes.
        int id = view.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.rl_option1) {
            hiddenKeybord();
            // Every tab is dimmed first, so exactly one tab ends up white with its underline
            // visible.
            setOptionDefault();
            tv_option1.setTextColor(getResources().getColor(R.color.white));
            tv_option1_line.setVisibility(View.VISIBLE);
            rl_option1_content.setVisibility(View.VISIBLE);
            rl_option2_content.setVisibility(View.GONE);
            rl_option3_content.setVisibility(View.GONE);
            rl_history_right_content.setVisibility(View.GONE);
            rl_yuyue_content.setVisibility(View.GONE);
        } else if (id == R.id.rl_option2) {
            hiddenKeybord();
            setOptionDefault();
            tv_option2.setTextColor(getResources().getColor(R.color.white));
            tv_option2_line.setVisibility(View.VISIBLE);
            rl_option1_content.setVisibility(View.GONE);
            rl_option2_content.setVisibility(View.VISIBLE);
            rl_option3_content.setVisibility(View.GONE);
            rl_history_right_content.setVisibility(View.GONE);
            rl_yuyue_content.setVisibility(View.GONE);
        } else if (id == R.id.rl_option3) {
            hiddenKeybord();
            setOptionDefault();
            tv_option3.setTextColor(getResources().getColor(R.color.white));
            tv_option3_line.setVisibility(View.VISIBLE);
            rl_option1_content.setVisibility(View.GONE);
            rl_option2_content.setVisibility(View.GONE);
            rl_option3_content.setVisibility(View.VISIBLE);
            rl_history_right_content.setVisibility(View.GONE);
            rl_yuyue_content.setVisibility(View.GONE);
        } else if (id == R.id.tv_fuwuleixing) {
            //拨打任务不允许提交服务小结
            if (isCallTask) {
                Utils.showToast(this, "拨打任务无法提交服务小结");
                return;
            }
            // A missing or empty category list stops the dialog from opening, because the dialog
            // would otherwise have no rows.
            if (categoryBeanList == null || categoryBeanList.size() == 0) {
                Utils.showToast(this, "暂未配置服务类型");
            } else {
                showSingleAlertDialog(0);
            }
        } else if (id == R.id.tv_yuyuefangshi) {
            //拨打任务不允许提交服务小结
            if (isCallTask) {
                Utils.showToast(this, "拨打任务无法提交服务小结");
                return;
            }
            // There is no empty check here. With a null reservtypeRespList, showSingleAlertDialog
            // throws inside its own try and no dialog appears.
            showSingleAlertDialog(1);
        } else if (id == R.id.tv_yuyueshijian) {
            //拨打任务不允许提交服务小结
            if (isCallTask) {
                Utils.showToast(this, "拨打任务无法提交服务小结");
                return;
            }
            showTime();
        } else if (id == R.id.tv_submit) {
            submit();

        } else if (id == R.id.rl_history_right) {
            setOptionDefault();
            tv_history_right.setTextColor(getResources().getColor(R.color.white));
            tv_history_right_line.setVisibility(View.VISIBLE);
            rl_option1_content.setVisibility(View.GONE);
            rl_option2_content.setVisibility(View.GONE);
            rl_option3_content.setVisibility(View.GONE);
            rl_history_right_content.setVisibility(View.VISIBLE);
            rl_yuyue_content.setVisibility(View.GONE);
        } else if (id == R.id.tv_edit) {
            //上面判断客户信息，dataStatus为1时，则无客户信息，dataStatus为2，则有客户信息
            if (dataStatus == 1) {
                rl_contacts_window.setVisibility(View.VISIBLE);
            } else if (dataStatus == 2) {
                rl_contacts_window.setVisibility(View.VISIBLE);
            } else {
                // A status never set by a contact response (still -1) is treated as "no contact",
                // so option 2 in the window creates a new contact.
                dataStatus = 1;
                rl_contacts_window.setVisibility(View.VISIBLE);

            }
        } else if (id == R.id.rl_close_contactswindow) {
            rl_contacts_window.setVisibility(View.GONE);
        } else if (id == R.id.tv_contactswindow_option1) {
            rl_contacts_window.setVisibility(View.GONE);
            // Opens the picker to link a different contact to this call. A RESULT_OK comes back as
            // REQUEST_CONTACTS and reloads the contact by callid.
            Intent intent = new Intent(this, ContactsActivity.class);
            intent.putExtra("callid", callid);
            intent.putExtra("phone", phone);
            intent.putExtra("theType", 1);
            startActivityForResult(intent, REQUEST_CONTACTS);
            rl_contacts_window.setVisibility(View.GONE);
        } else if (id == R.id.tv_contactswindow_option2) {
            // With no contact (1), a new one is created (type 2). With a contact (2), it is edited
            // (type 1) along with its kind index and name from getKind.
            if (dataStatus == 1) {
                rl_contacts_window.setVisibility(View.GONE);
                Intent intent = new Intent(this, ContactEditActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("theType", 1);
                startActivityForResult(intent, REQUEST_NEW);
            } else if (dataStatus == 2) {
                Intent intent = new Intent(this, ContactEditActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("checkIndexKind", checkIndexKind);
                intent.putExtra("ckindName", ckindName);
                intent.putExtra("ConstactRespBean", constactBean);
                intent.putExtra("theType", 1);
                startActivityForResult(intent, REQUEST_EDIT);

            }
            rl_contacts_window.setVisibility(View.GONE);
        } else if (id == R.id.rl_contacts_window) {
            //拦截弹窗背景点击，不做处理
        } else if (id == R.id.rl_top_right) {

            try {
                // A "logout" phone status blocks the dial and asks the agent to log in; a null
                // status is allowed through.
                if (SocketTools.PhoneStatus != null && SocketTools.PhoneStatus.equals("logout")) {
                    DialogUtil.showWindow(this, "请先登录电话坐席", null);
                } else {
                    if (TagStr != null && TagStr.equals("yuyue")) {
                        // NowCallInfo is filled from the task before dialing. initView reads
                        // NowCallInfo.mobile when the screen opens again with isEndCall, and
                        // onCreate clears these fields afterwards.
                        NowCallInfo.createtime = callTaskBean.getAppointment_date();
                        NowCallInfo.name = callTaskBean.getName();
                        NowCallInfo.mobile = callTaskBean.getTel();
                        NowCallInfo.email = callTaskBean.getEmail();
                        NowCallInfo.address = callTaskBean.getAddress();

                    } else if (!Utils.isEmpty(callTaskBean.getAppointData())) {
                        NowCallInfo.createtime = callTaskBean.getList_time();
                        NowCallInfo.name = callTaskBean.getNAME();
                        NowCallInfo.mobile = callTaskBean.getTel();
                        NowCallInfo.email = callTaskBean.getEmail();
                        NowCallInfo.address = callTaskBean.getAddress();
                    } else {
                        NowCallInfo.createtime = callTaskBean.getList_time();
                        NowCallInfo.name = callTaskBean.getNAME();
                        NowCallInfo.mobile = callTaskBean.getTel();
                        NowCallInfo.email = callTaskBean.getEmail();
                        NowCallInfo.address = callTaskBean.getAddress();
                    }
                    // A task with neither service id uses callOutboundCall. A task with either id
                    // uses callOutboundManual with the task id and getService_id.
                    if (callTaskBean.getServiceId() == null && callTaskBean.getService_id() == null) {
                        //两个serviceid都为空时，调用callOutboundCall外呼
                        NetWorkTools.callOutboundCall(callTaskBean.getTel(), new NetWorkTools.RespListener() {
                            @Override
                            public void onResp(boolean ok, Object data) {
                                if (ok) {
                                    // After a successful dial, appointment entries have their
                                    // state updated. ACTION_UPDATE_TASKLIST is then broadcast with
                                    // the task id.
                                    if (TagStr != null && TagStr.equals("yuyue")) {
                                        NetWorkTools.servicemessageUpdateState(callTaskBean.getId(), null);
                                    } else if (!Utils.isEmpty(callTaskBean.getAppointData())) {//预约跳进来的呼叫，更新预约状态
                                        NetWorkTools.servicemessageUpdateState(callTaskBean.getId(), null);
                                    }
                                    Intent intent = new Intent();
                                    intent.setAction("ACTION_UPDATE_TASKLIST");
                                    intent.putExtra("id", callTaskBean.getId());
                                    MyApplication.instance.sendBroadcast(intent);
                                } else {
                                    // The failure data is read as a string; text containing "400"
                                    // is treated as a logged-out seat, and any other failure shows
                                    // a line-error toast.
                                    String str = (String) data;
                                    if (str.contains("400")) {
                                        DialogUtil.showWindow(CallRecordDetailActivity.this, "请先登录电话坐席", null);

                                    } else {
                                        Utils.showToast(CallRecordDetailActivity.this, "电话线路异常");
                                    }
                                }
                            }
                        });
                    } else {
                        //否则使用手动外呼callOutboundManual
                        String callServiceListId = callTaskBean.getId();//服务列表记录id
                        String callServiceId = callTaskBean.getService_id();//服务记录id
                        NetWorkTools.callOutboundManual(callTaskBean.getTel(), callServiceListId, callServiceId, new NetWorkTools.RespListener() {
                            @Override
                            public void onResp(boolean ok, Object data) {
                                if (ok) {
                                    if (TagStr != null && TagStr.endsWith("yuyue")) {
                                        NetWorkTools.servicemessageUpdateState(callTaskBean.getId(), null);
                                    } else if (!Utils.isEmpty(callTaskBean.getAppointData())) {//预约跳进来的呼叫，更新预约状态
                                        NetWorkTools.servicemessageUpdateState(callTaskBean.getId(), null);
                                    }
                                    Intent intent = new Intent();
                                    intent.setAction("ACTION_UPDATE_TASKLIST");
                                    intent.putExtra("id", callTaskBean.getId());
                                    MyApplication.instance.sendBroadcast(intent);
                                } else {
                                    Utils.showToast(CallRecordDetailActivity.this, "电话线路异常");
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }
        } else if (id == R.id.rl_media_play) {
            try {
                // The one button toggles playback. With a player present and idle it starts;
                // otherwise the player is stopped and released.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    im_media_play.setImageResource(R.mipmap.pause);
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // The timer thread fires every 1000 ms from time 0 and posts the seekbar
                    // update to the UI thread, because views must be changed there. Any earlier
                    // timer is cancelled first so that only one is running.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            if (CallRecordDetailActivity.this != null) {
                                if (!CallRecordDetailActivity.this.isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (seekbar != null && mediaPlayer != null) {
                                                    seekbar.setProgress(mediaPlayer.getCurrentPosition());
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }, 0, 1000);
                } else {
                    if (mediaPlayer != null) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // Stopping releases the player, so playback starts again only after a
                        // recording is picked from the list.
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        im_media_play.setImageResource(R.mipmap.play);
                    }
                }
            } catch (Exception e) {

            }
        } else if (id == R.id.rl_media_close) {
            try {
                // Closing releases the player, stops the seekbar timer and resets the window. A
                // new recording must be picked from the list to play again.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }

                    mediaPlayer.release();
                }
            } catch (Exception e) {

            }
            // The seekbar and the play icon are reset even when releasing the player throws.
            seekbar.setProgress(0);
            im_media_play.setImageResource(R.mipmap.play);
            rl_media_window.setVisibility(View.GONE);

        } else if (id == R.id.rl_optionyuyue) {
            hiddenKeybord();
            setOptionDefault();
            tv_option_yuyue.setTextColor(getResources().getColor(R.color.white));
            tv_optionyuyue_line.setVisibility(View.VISIBLE);
            rl_option1_content.setVisibility(View.GONE);
            rl_option2_content.setVisibility(View.GONE);
            rl_option3_content.setVisibility(View.GONE);
            rl_history_right_content.setVisibility(View.GONE);
            rl_yuyue_content.setVisibility(View.VISIBLE);
        } else if (id == R.id.yuyue_submit) {
            // An appointment needs a date picked through showTime; timeStr is empty or null until
            // one is chosen.
            if (Utils.isEmpty(timeStr)) {
                Utils.showToast(this, "请选择预约时间");
            } else {
                // In record mode the task id is sent as an empty string, and the appointment is
                // keyed by phone alone.
                String idStr = "";
                if (isCallTask) {
                    idStr = callTaskBean.getId();
                }
                // When no number could be found for this screen, the stored "mobile" value is used
                // instead.
                if (Utils.isEmpty(phone)) {
                    phone = SpUtils.getString(this, "mobile");
                }

                NetWorkTools.servicemessageAppointment(idStr, phone, timeStr, et_yuyueshuoming.getText().toString(), new NetWorkTools.RespListener() {
                    @Override
                    public void onResp(boolean ok, Object data) {
                        // On success the form is cleared and ACTION_REFRESH_TASKLIST is broadcast
                        // before the screen closes. A failure keeps the entered text.
                        if (ok) {
                            Utils.showToast(CallRecordDetailActivity.this, "操作成功");
                            et_yuyueshuoming.setText("");
                            timeStr = "";
                            yuyue_shijian.setText("请选择");
                            Intent intent = new Intent();
                            intent.setAction("ACTION_REFRESH_TASKLIST");
                            MyApplication.instance.sendBroadcast(intent);
                            finish();
                        } else {
                            Utils.showToast(CallRecordDetailActivity.this, "预约失败");
                        }
                    }
                });
            }

        } else if (id == R.id.yuyue_shijian) {
            showTime();
        } else if (id == R.id.tv_mail) {
            // The mail button only shows a placeholder toast.
            Utils.showToast(this, "敬请期待");
        }

    }

    /**
     * Dims every tab title and hides every underline. INVISIBLE keeps each underline's space in
     * the layout, so the tabs do not shift when one is highlighted.
     */
    public void setOptionDefault() {
        tv_option1.setTextColor(Color.parseColor("#DAF4FF"));
        tv_option2.setTextColor(Color.parseColor("#DAF4FF"));
        tv_option3.setTextColor(Color.parseColor("#DAF4FF"));
        tv_history_right.setTextColor(Color.parseColor("#DAF4FF"));
        tv_option_yuyue.setTextColor(Color.parseColor("#DAF4FF"));
        tv_option1_line.setVisibility(View.INVISIBLE);
        tv_option2_line.setVisibility(View.INVISIBLE);
        tv_option3_line.setVisibility(View.INVISIBLE);
        tv_history_right_line.setVisibility(View.INVISIBLE);
        tv_optionyuyue_line.setVisibility(View.INVISIBLE);
    }

    /**
     * Checks run in order: task mode, a chosen category, non-empty text, and then length. A
     * 200-character summary passes and a 201-character one is rejected.
     */
    public void submit() {
        //拨打任务不允许提交服务小结
        if (isCallTask) {
            Utils.showToast(this, "拨打任务无法提交服务小结");
            return;
        }
        if (Utils.isEmpty(categoryIds)) {
            Utils.showToast(this, "请选择服务类型");
            return;
        }
        if (Utils.isEmpty(et_fuwuxiaojie.getText().toString())) {
            Utils.showToast(this, "请输入服务小结内容");
        } else {
            String fuwuxiaojieStr = et_fuwuxiaojie.getText().toString();
            if (fuwuxiaojieStr != null && fuwuxiaojieStr.length() > 200) {
                Utils.showToast(this, "请将输入内容控制在200字符以内");
            } else {
                TelSaveSummaryReq req = new TelSaveSummaryReq();
                // The summary is keyed by the call id. The reservation flag is always sent as "0",
                // and neither the radio buttons nor the appointment choices are included.
                req.statuseventid = callid;
                req.reservation = "0";

                List<CategoryJsonBean> categoryJsonBeanList;
                categoryJsonBeanList = new ArrayList<>();
                // Sends a JSON array holding a single element that carries the joined category ids
                // and the summary text.
                CategoryJsonBean bean = new CategoryJsonBean();
                bean.categoryIds = categoryIds;
                bean.summary = et_fuwuxiaojie.getText().toString();
                categoryJsonBeanList.add(bean);
                req.categoryJson = JSON.toJSONString(categoryJsonBeanList);
                NetWorkTools.telSaveSummary(req, new NetWorkTools.RespListener() {
                    @Override
                    public void onResp(boolean ok, Object data) {
                        if (ok) {
                            // On success the form resets, the screen closes, and the server's
                            // message is shown as a toast; on failure only the message is shown.
                            et_fuwuxiaojie.setText("");
                            checkIndextagsSummary = -1;
                            checkIndexreservtype = -1;
                            tv_fuwuleixing.setText("请选择");
                            tv_yuyuefangshi.setText("请选择");
                            tv_yuyueshijian.setText("请选择");
                            rb_shi.setChecked(true);
                            rb_fou.setChecked(false);
                            finish();
                            Utils.showToast(CallRecordDetailActivity.this, (String) data);
                        } else {
                            Utils.showToast(CallRecordDetailActivity.this, (String) data);
                        }
                    }
                });
            }
        }
    }

    /**
     * 0=服务类型
     * 1=预约方式
     * 2=服务类型子级
     */
    public void showSingleAlertDialog(int type) {
        // The dialog opens with row 0 preselected. A confirm without touching the list therefore
        // means row 0, which the -1 checks below map to, so a row picked in an earlier dialog
        // is forgotten here. Child dialogs (type 2) are opened with the index already at 0.
        try {
            // Type 0 uses categoryBeanList, type 1 uses reservtypeRespList, and type 2 uses
            // childrenList; any other type builds an empty dialog. A null list for the type throws
            // at size() and is caught below.
            final int theType = type;
            if (theType == 0) {
                checkIndextagsSummary = -1;
            } else if (theType == 1) {
                checkIndexreservtype = -1;
            }
            int length = 0;
            if (theType == 0) {
                length = categoryBeanList.size();
            } else if (theType == 1) {
                length = reservtypeRespList.size();
            } else if (theType == 2) {
                length = childrenList.size();
            }
            // items is a field rebuilt for each dialog. The type-1 confirm reads it, and that is
            // safe only because type 1 never opens a child dialog.
            items = new String[length];
            for (int i = 0; i < length; i++) {
                if (theType == 0) {
                    items[i] = categoryBeanList.get(i).getLabel();
                } else if (theType == 1) {
                    items[i] = reservtypeRespList.get(i).getName();
                } else if (theType == 2) {
                    items[i] = childrenList.get(i).getLabel();
                }
            }
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle("请选择");
            alertBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (theType == 0) {
                        // Type 2 shares checkIndextagsSummary with type 0, so each child level
                        // overwrites the parent's index after the parent has been used.
                        checkIndextagsSummary = i;
                    } else if (theType == 1) {
                        checkIndexreservtype = i;
                    } else if (theType == 2) {
                        checkIndextagsSummary = i;
                    }
                }
            });
            alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (theType == 0) {
                        if (checkIndextagsSummary == -1) {
                            checkIndextagsSummary = 0;
                        }
                        // A top-level pick resets the path: for a category with value "3" and
                        // label "A", categoryIds becomes "3" and categoryStr becomes "A".
                        categoryIds = categoryBeanList.get(checkIndextagsSummary).getValue();
                        categoryStr = categoryBeanList.get(checkIndextagsSummary).getLabel();
                        tv_fuwuleixing.setText(categoryStr);
                        alertDialog2.dismiss();

                        // When the chosen category has children, the index is set to match the
                        // preselected row 0 and the next level opens.
                        childrenList = categoryBeanList.get(checkIndextagsSummary).getChildren();
                        if (childrenList != null && childrenList.size() > 0) {
                            checkIndextagsSummary = 0;
                            showSingleAlertDialog(2);
                        }


                    } else if (theType == 1) {
                        if (checkIndexreservtype == -1) {
                            checkIndexreservtype = 0;
                        }
                        tv_yuyuefangshi.setText(items[checkIndexreservtype]);
                        alertDialog2.dismiss();
                    } else if (theType == 2) {
                        // Each child level appends to the path. Picking a child with value "7" and
                        // label "B" under "3"/"A" gives "3,7" and "A,B". Cancelling a child dialog
                        // keeps the path chosen so far.
                        categoryIds = categoryIds + "," + childrenList.get(checkIndextagsSummary).getValue();
                        categoryStr = categoryStr + "," + childrenList.get(checkIndextagsSummary).getLabel();
                        tv_fuwuleixing.setText(categoryStr);
                        alertDialog2.dismiss();


                        // Moves one level down the tree. The chain of dialogs ends at a child that
                        // has no children.
                        childrenList = childrenList.get(checkIndextagsSummary).getChildren();
                        if (childrenList != null && childrenList.size() > 0) {
                            checkIndextagsSummary = 0;
                            showSingleAlertDialog(2);
                        }

                    }
                }
            });
            alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alertDialog2.dismiss();
                }
            });
            alertDialog2 = alertBuilder.create();
            alertDialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by getKind when the contact's kind id is found. The edit screen receives both the index
     * and the name.
     */
    int checkIndexKind = -1;
    String ckind, ckindName;
    List<KindResp> kindList;

    /**
     * Fetches the full kind list and scans it for the first entry whose id equals ckind. When
     * nothing matches, checkIndexKind keeps its earlier value (-1 at first) and tv_type is left
     * unchanged.
     */
    public void getKind() {
        NetWorkTools.getKind(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean ok, Object data) {
                if (ok) {
                    try {
                        kindList = JSON.parseArray((String) data, KindResp.class);
                        if (kindList == null) {
                            kindList = new ArrayList<>();
                        }
                        for (int i = 0; i < kindList.size(); i++) {
                            if (ckind != null && kindList.get(i) != null && kindList.get(i).getId() != null && ckind.equals(kindList.get(i).getId())) {
                                checkIndexKind = i;
                                ckindName = kindList.get(i).getName();
                                tv_type.setText(kindList.get(i).getName());
                                break;
                            }

                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the contact window when it is open and closes the screen otherwise; either
        // way the key is consumed.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            if (rl_contacts_window.getVisibility() == View.VISIBLE) {
                rl_contacts_window.setVisibility(View.GONE);
            } else {
                finish();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled child screens change nothing. Picking or editing reloads the contact by
        // callid. A newly created contact opens the picker, so that it can then be linked to this
        // call.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CONTACTS || requestCode == REQUEST_EDIT) {
                NetWorkTools.callrecorddetail(callid, null, new NetWorkTools.RespListener() {
                    @Override
                    public void onResp(boolean ok, Object data) {
                        if (ok) {
                            String contact = (String) data;
                            Log.i(TAG, "【测试】联系人信息 contact = " + contact);
                            constactBean = JSON.parseObject(contact, ConstactRespBean.class);
                            if (constactBean != null) {
                                dataStatus = 2;
                                tv_contacts_message.setText("该访客已关联联系人信息，您可以");
                                tv_contactswindow_option1.setText("关联其它联系人");
                                tv_contactswindow_option2.setText("编辑联系人");
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                tv_chuangjianshijian.setText(sdf.format(Long.valueOf(constactBean.getCreatetime())));
                                tv_mingcheng.setText(constactBean.getName());
                                tv_shoujihaoma.setText(constactBean.getMobileno());
                                tv_youxiang.setText(constactBean.getEmail());
                                ckind = constactBean.getCkind();

                                if (constactBean.getGender() != null) {
                                    if (constactBean.getGender().equals("1")) {
                                        tv_sex.setText("男");
                                    } else if (constactBean.getGender().equals("0")) {
                                        tv_sex.setText("女");
                                    } else {
                                        tv_sex.setText("未知");
                                    }
                                } else {
                                    tv_sex.setText("未知");
                                }
                                getKind();
                            } else {
                                dataStatus = 1;
                            }
                        } else {
                            dataStatus = 1;
                        }
                    }
                });
            } else if (requestCode == REQUEST_NEW) {
                Intent intent = new Intent(this, ContactsActivity.class);
                intent.putExtra("callid", callid);
                intent.putExtra("phone", phone);
                intent.putExtra("theType", 1);
                startActivityForResult(intent, REQUEST_CONTACTS);
            }
        }
    }

    /**
     * Opens at the date in `cal`, which the listener updates. The picker therefore reopens at the
     * last date chosen, or at today before any choice.
     */
    public void showTime() {
        new DatePickerDialog(this, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    ImageView im_media_play;
    RelativeLayout rl_media_play;
    SeekBar seekbar;
    SwipeRefreshLayout srl_history;
    /**
     * Created anew for each recording picked from the history list, and released on switch, stop,
     * close and destroy.
     */
    MediaPlayer mediaPlayer;
    /**
     * Drives the seekbar once a second while playing; it is cancelled on stop, on close, at
     * completion and in onDestroy.
     */
    Timer timer;
    int mediaLength;

    /**
     * A load-more starts when scrolling settles with the last row visible. With 20 rows loaded,
     * last visible position 19 equals count minus 1, which triggers it.
     */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            absListView.getId();
            //滑动停止且到达底部时加载更多
            if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                refresh(loadmore);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };


    /**
     * Set only in task mode, from the CallTaskBean extra. The task path of getData and the dial
     * button read it without a null check.
     */
    CallTaskBean callTaskBean;         //任务列表传来的对象
    /**
     * The intent's record in record mode. On an outgoing call the first history item replaces it.
     */
    CallRecordListBean bean;
    String callid, callrecordid;     //呼叫id
    boolean isEndCall;//是否是通话结束后跳转的
    boolean isCallOut;//是否是呼出
    /**
     * Plays the recording of a tapped history row. The row's bean is read from the view tag under
     * R.id.tv_luyin, and the stream address carries the record id and the access token as query
     * parameters. Any previous player is released first, so only one stream is open at a time.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mTipAlertDialog.showProgress("加载中...");
            CallRecordListBean bean = (CallRecordListBean) view.getTag(R.id.tv_luyin);
            String url = Constant.BaseUrl + Constant.recordfile + "?id=" + bean.getId() + "&authorization=" + MyApplication.access_token;
            Log.i("tag", "【测试】url=" + Constant.BaseUrl + Constant.recordfile + "?id=" + bean.getId());
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(url);
                // The stream is prepared in the background; the window opens once it is ready, and
                // a stream that fails shows the same error as a bad address.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The duration is in milliseconds, so the seekbar's maximum and the
                        // timer's position updates share that unit.
                        mediaLength = mp.getDuration();
                        seekbar.setMax(mediaLength);
                        rl_media_window.setVisibility(View.VISIBLE);
                        if (mTipAlertDialog != null) {
                            mTipAlertDialog.dismiss();
                        }
                    }
                });
                // Returning true marks the error as handled, so the completion listener does not
                // run for this failure.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        DialogUtil.showWindow(CallRecordDetailActivity.this, "录音文件异常", null);
                        if (mTipAlertDialog != null) {
                            mTipAlertDialog.dismiss();
                        }
                        return true;
                    }
                });
                mediaPlayer.prepareAsync();
                // This is attached after prepareAsync, which is still in time because completion
                // can only follow a start.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.i(TAG, "【测试播放】播放完成 onCompletion ");
                        try {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            im_media_play.setImageResource(R.mipmap.play);
                            seekbar.setProgress(0);
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                // Covers an address that setDataSource rejects, and closes the loading dialog that
                // was opened at the start of the click.
                DialogUtil.showWindow(CallRecordDetailActivity.this, "录音文件异常", null);
                Log.i(TAG, "【测试播放】出现异常 " + e.getMessage());
                e.printStackTrace();
                if (mTipAlertDialog != null) {
                    mTipAlertDialog.dismiss();
                }
            }


        }
    };

    /**
     * The loadType value that means "next page"; any other value reloads page 1.
     */
    int loadmore = 1;

    /**
     * totalSize is the server's row count from the latest response; nowPage is the last page
     * requested.
     */
    int totalSize;
    int nowPage = 1;
    /**
     * 记录服务小结
     */
    int checkIndextagsSummary = -1;
    int checkIndexreservtype = -1;
    /**
     * Shared by showTime and the date listener, so each new picker opens at the last chosen date.
     */
    private Calendar cal = Calendar.getInstance();

    /**
     * The picker's month is zero-based, like Calendar.MONTH, so it can be set directly. The
     * formatted "yyyy-MM-dd" text is shown in both tv_yuyueshijian and yuyue_shijian, which share
     * one chosen date.
     */
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {


        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            //将选择的时间信息显示到指定的文本框中

            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            Log.i("TAG", "【测试】【时间选择】" + format.format(cal.getTime()));
            timeLong = cal.getTime().getTime();
            timeStr = format.format(cal.getTime());
            tv_yuyueshijian.setText(timeStr);
            yuyue_shijian.setText(timeStr);
        }
    };

    /**
     * timeStr is what the appointment request sends and is cleared after a successful submit;
     * timeLong holds the same day in milliseconds.
     */
    long timeLong;
    String timeStr;

    RelativeLayout rl_optionyuyue;
    TextView tv_option_yuyue, tv_optionyuyue_line;

    //预约信息
    RelativeLayout rl_yuyue_content;
    TextView yuyue_shijian;
    EditText et_yuyueshuoming;
    TextView yuyue_submit;

    //公共操作
    private InputMethodManager mInputService;
    /**
     * Shows the loading dialog while a recording is being prepared; onPrepared, onError and the
     * catch block each dismiss it.
     */
    private TipAlertDialog mTipAlertDialog;
    RelativeLayout rl_history_right_content;
    TextView tv_history_right;
    TextView tv_history_right_line;

}
