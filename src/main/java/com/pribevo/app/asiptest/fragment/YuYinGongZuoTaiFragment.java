/*
 * A fragment for a call workstation: an agent status control, four paged call-record lists and
 * three paged task lists (appointments, today's tasks, all tasks). The keyword and the two dates
 * live in fields, get set by the search screen in onActivityResult, and are applied to every
 * request, so changing them reloads all seven lists through refreshALL, getYuYueTask and
 * getAllTask. Each list keeps its own page counter and server total: scrolling to the end fetches
 * the next 20 rows and appends them, while a reload goes back to page 1 and replaces both the list
 * and its adapter. showListNum records the visible record tab and decides which list refresh(...)
 * loads. Agent state changes are sent through SocketTools, and several paths cast the host to
 * HomeActivity.
 */
package com.pribevo.app.asiptest.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.asiptest.activity.CallRecordSearchActivity;
import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.adapter.CallRecordAdapter;
import com.pribevo.app.asiptest.adapter.CallTaskAdapter;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.CallRecordListBean;
import com.pribevo.app.asiptest.bean.CallTaskBean;
import com.pribevo.app.asiptest.bean.PhoneTypeBean;
import com.pribevo.app.asiptest.bean.req.CallRecordListReq;
import com.pribevo.app.asiptest.bean.resp.CallRecordListReap;
import com.pribevo.app.asiptest.bean.resp.CallTaskResp;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.SocketTools;
import com.pribevo.app.asiptest.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.linphone.R;

/**
 * The class handles its own clicks, and onClick dispatches on the id of the clicked view; the
 * annotation tells lint to treat the class as targeting that API level.
 */
@TargetApi(Build.VERSION_CODES.O)
public class YuYinGongZuoTaiFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag for the "no more data", "load more" and search-result messages below.
     */
    final String TAG = "YuYinGongZuoTaiFragment";
    /**
     * The framework recreates fragments through a public no-argument constructor, which is why
     * newInstance passes its data as arguments rather than through a constructor.
     */
    public YuYinGongZuoTaiFragment() {
        super();
    }
    /**
     * rl_online_type opens the status chooser, and rl_online_status carries the icon for the
     * current agent state as its background.
     */
    RelativeLayout rl_online_type, rl_online_status;      //在线状态
    /**
     * Each of the four record lists sits in its own swipe layout, and a pull reloads page 1 of the
     * tab named by showListNum.
     */
    SwipeRefreshLayout swipeRefreshLayout;  //刷新
    SwipeRefreshLayout swipeRefreshLayout2;  //刷新
    SwipeRefreshLayout swipeRefreshLayout3;  //刷新
    SwipeRefreshLayout swipeRefreshLayout4;  //刷新
    /**
     * Their order matches showListNum: 0 is lv_all, 1 is lv_unanswered, 2 is lv_connect and 3 is
     * lv_callout.
     */
    ListView lv_all, lv_unanswered, lv_connect, lv_callout;
    TextView tv_option1, tv_option2, tv_option3, tv_option4;               //通话记录
    TextView tv_topoption1, tv_topoption2;                              //通话记录、任务中心
    TextView tv_calltask_option1, tv_calltask_option2, tv_calltask_option3; //预约任务、即时任务、全部任务
    RelativeLayout rl_search, rl_tonghualishi, rl_calltask;              //搜索按钮和“通话记录”“任务中心”
    RelativeLayout rl_calltask1, rl_calltask2, rl_calltask3;             //预约任务、即时任务、全部任务列表
    /**
     * rl_shanchu_word clears the keyword, rl_shanchu_time and rl_shanchu_time2 clear the dates,
     * and rl_search_time1/2 are the date bars shown in the record pane and the task pane.
     */
    RelativeLayout rl_shanchu_word, rl_search_time1, rl_search_time2, rl_shanchu_time, rl_shanchu_time2;
    TextView tv_search;
    TextView tv_starttime1, tv_endtime1, tv_starttime2, tv_endtime2;
    ImageView im_sousuo;
    /**
     * Shown in place of rl_online_type while the agent is logged out; showOnlineView swaps the two
     * back.
     */
    RelativeLayout rl_phone_login;
    RelativeLayout rl_call_all, rl_unanswered, rl_connect, rl_callout; //通话记录的列表，全部通话、未接来电等
    RelativeLayout rl_calltask1_nodata, rl_calltask2_nodata, rl_calltask3_nodata; //无数据显示
    RelativeLayout rl_call_all_nodata, rl_unanswered_nodata, rl_connect_nodata, rl_callout_nodata;
    TextView tv_line_option1, tv_line_option2, tv_line_option3, tv_line_option4; //通话记录下方的资源
    TextView tv_line_topoption1, tv_line_topoption2; //通话记录、任务中心下方的资源
    TextView tv_line_calltask_option1, tv_line_calltask_option2, tv_line_calltask_option3; //预约任务、即时任务、全部任务下方的资源
    /**
     * Index of the visible record tab, 0 to 3. It starts at 0, so the first refresh() fills
     * lv_all.
     */
    int showListNum;
    /**
     * adapterN wraps listN. Load-more appends to listN in place and notifies adapterN, so the two
     * must always refer to the same list, which is why a reload replaces both together.
     */
    CallRecordAdapter adapter1;
    CallRecordAdapter adapter2;
    CallRecordAdapter adapter3;
    CallRecordAdapter adapter4;
    List<CallRecordListBean> list1;
    List<CallRecordListBean> list2;
    List<CallRecordListBean> list3;
    List<CallRecordListBean> list4;
    /**
     * Server totals from the last reply for each record list. Load-more stops once the list size
     * reaches its total, and each total is 0 until the first reply arrives.
     */
    int totalSize1, totalSize2, totalSize3, totalSize4;
    /**
     * Screen width in pixels, read in onActivityCreated and handed to every adapter built here.
     */
    int width;
    /**
     * Task lists: srl_calltask1, lv_calltask_yuyue and tasklist1 are the appointment list fed by
     * getYuYueTask; the "2" set is today's list fed by getAllTask(1); the "3" set is the full list
     * fed by getAllTask(2).
     */
    SwipeRefreshLayout srl_calltask1, srl_calltask2, srl_calltask3;
    ListView lv_calltask_yuyue, lv_calltask_today, lv_calltask_all;
    CallTaskAdapter taskAdapter1;
    CallTaskAdapter taskAdapter2;
    CallTaskAdapter taskAdapter3;
    List<CallTaskBean> tasklist1;
    List<CallTaskBean> tasklist2;
    List<CallTaskBean> tasklist3;
    /**
     * Server total for tasklist1, used by the load-more guard in getYuYueTask.
     */
    int totalTaskNum1;

    /**
     * timeStr and timeStr2 hold the raw day strings returned by the search screen and appear in
     * the date bars; mStartTime and mEndTime hold the same days with a time of day appended, and
     * those are what get sent to the server.
     */
    String timeStr; //时间1
    String timeStr2; //时间2
    /**
     * The keyword is null until the first search or reset. Record requests send it as phone when
     * it is numeric and as area otherwise, while task queries receive it unchanged.
     */
    String mAppSearchInfo;
    String mStartTime;
    String mEndTime;
    /**
     * Request code for the search screen, matched again in onActivityResult.
     */
    public static int CallRecordSearch = 400; //呼叫记录搜索

    /**
     * Only inflates the layout and looks up the views. Listeners and the first loads wait for
     * onActivityCreated, so every view field has been assigned before anything uses it.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view built by the superclass is ignored; the layout inflated below is the one
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_yuyingognzuotai_new, container, false);
        rl_online_type = (RelativeLayout) view.findViewById(R.id.rl_online_type);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        swipeRefreshLayout2 = (SwipeRefreshLayout) view.findViewById(R.id.srl2);
        swipeRefreshLayout3 = (SwipeRefreshLayout) view.findViewById(R.id.srl3);
        swipeRefreshLayout4 = (SwipeRefreshLayout) view.findViewById(R.id.srl4);
        lv_all = (ListView) view.findViewById(R.id.lv_all);
        lv_unanswered = (ListView) view.findViewById(R.id.lv_unanswered);
        lv_connect = (ListView) view.findViewById(R.id.lv_connect);
        lv_callout = (ListView) view.findViewById(R.id.lv_callout);
        tv_option1 = (TextView) view.findViewById(R.id.tv_option1);
        tv_option2 = (TextView) view.findViewById(R.id.tv_option2);
        tv_option3 = (TextView) view.findViewById(R.id.tv_option3);
        tv_option4 = (TextView) view.findViewById(R.id.tv_option4);

        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        rl_tonghualishi = (RelativeLayout) view.findViewById(R.id.rl_tonghualishi);
        rl_calltask = (RelativeLayout) view.findViewById(R.id.rl_calltask);
        tv_topoption1 = (TextView) view.findViewById(R.id.tv_topoption1);
        tv_topoption2 = (TextView) view.findViewById(R.id.tv_topoption2);
        tv_calltask_option1 = (TextView) view.findViewById(R.id.tv_calltask_option1);
        tv_calltask_option2 = (TextView) view.findViewById(R.id.tv_calltask_option2);
        tv_calltask_option3 = (TextView) view.findViewById(R.id.tv_calltask_option3);
        srl_calltask1 = (SwipeRefreshLayout) view.findViewById(R.id.srl_calltask1);
        srl_calltask2 = (SwipeRefreshLayout) view.findViewById(R.id.srl_calltask2);
        srl_calltask3 = (SwipeRefreshLayout) view.findViewById(R.id.srl_calltask3);
        lv_calltask_yuyue = (ListView) view.findViewById(R.id.lv_calltask_yuyue);
        lv_calltask_today = (ListView) view.findViewById(R.id.lv_calltask_today);
        lv_calltask_all = (ListView) view.findViewById(R.id.lv_calltask_all);

        tv_line_topoption1 = (TextView) view.findViewById(R.id.tv_line_topoption1);
        tv_line_topoption2 = (TextView) view.findViewById(R.id.tv_line_topoption2);
        tv_line_option1 = (TextView) view.findViewById(R.id.tv_line_option1);
        tv_line_option2 = (TextView) view.findViewById(R.id.tv_line_option2);
        tv_line_option3 = (TextView) view.findViewById(R.id.tv_line_option3);
        tv_line_option4 = (TextView) view.findViewById(R.id.tv_line_option4);
        tv_line_calltask_option1 = (TextView) view.findViewById(R.id.tv_line_calltask_option1);
        tv_line_calltask_option2 = (TextView) view.findViewById(R.id.tv_line_calltask_option2);
        tv_line_calltask_option3 = (TextView) view.findViewById(R.id.tv_line_calltask_option3);
        rl_online_status = (RelativeLayout) view.findViewById(R.id.rl_online_status);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        rl_shanchu_word = (RelativeLayout) view.findViewById(R.id.rl_shanchu_word);
        rl_search_time1 = (RelativeLayout) view.findViewById(R.id.rl_search_time1);
        tv_starttime1 = (TextView) view.findViewById(R.id.tv_starttime1);
        tv_endtime1 = (TextView) view.findViewById(R.id.tv_endtime1);
        rl_shanchu_time = (RelativeLayout) view.findViewById(R.id.rl_shanchu_time);
        rl_search_time2 = (RelativeLayout) view.findViewById(R.id.rl_search_time2);
        tv_starttime2 = (TextView) view.findViewById(R.id.tv_starttime2);
        tv_endtime2 = (TextView) view.findViewById(R.id.tv_endtime2);
        rl_shanchu_time2 = (RelativeLayout) view.findViewById(R.id.rl_shanchu_time2);
        im_sousuo = (ImageView) view.findViewById(R.id.im_sousuo);
        rl_phone_login = (RelativeLayout) view.findViewById(R.id.rl_phone_login);

        rl_call_all = (RelativeLayout) view.findViewById(R.id.rl_call_all);
        rl_unanswered = (RelativeLayout) view.findViewById(R.id.rl_unanswered);
        rl_connect = (RelativeLayout) view.findViewById(R.id.rl_connect);
        rl_callout = (RelativeLayout) view.findViewById(R.id.rl_callout);

        rl_calltask1 = (RelativeLayout) view.findViewById(R.id.rl_calltask1);
        rl_calltask2 = (RelativeLayout)  view.findViewById(R.id.rl_calltask2);
        rl_calltask3 = (RelativeLayout) view.findViewById(R.id.rl_calltask3);

        rl_call_all_nodata = (RelativeLayout) view.findViewById(R.id.rl_call_all_nodata);
        rl_unanswered_nodata = (RelativeLayout) view.findViewById(R.id.rl_unanswered_nodata);
        rl_connect_nodata = (RelativeLayout) view.findViewById(R.id.rl_connect_nodata);
        rl_callout_nodata = (RelativeLayout) view.findViewById(R.id.rl_callout_nodata);

        rl_calltask1_nodata = (RelativeLayout) view.findViewById(R.id.rl_calltask1_nodata);
        rl_calltask2_nodata = (RelativeLayout) view.findViewById(R.id.rl_calltask2_nodata);
        rl_calltask3_nodata = (RelativeLayout) view.findViewById(R.id.rl_calltask3_nodata);

        return view;
    }

    /**
     * Wires the click, pull-to-refresh and scroll listeners, then loads the first page of lv_all
     * and of the appointment list. The other lists load the first time their tab opens or when the
     * filters change.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        WindowManager wm1 = getActivity().getWindowManager();
        // The width is read once each time this method runs and is not updated afterwards.
        width = wm1.getDefaultDisplay().getWidth();

        rl_online_type.setOnClickListener(this);
        tv_option1.setOnClickListener(this);
        tv_option2.setOnClickListener(this);
        tv_option3.setOnClickListener(this);
        tv_option4.setOnClickListener(this);
        rl_search.setOnClickListener(this);
        tv_topoption1.setOnClickListener(this);
        tv_topoption2.setOnClickListener(this);
        tv_calltask_option1.setOnClickListener(this);
        tv_calltask_option2.setOnClickListener(this);
        tv_calltask_option3.setOnClickListener(this);
        rl_shanchu_word.setOnClickListener(this);
        rl_shanchu_time.setOnClickListener(this);
        rl_shanchu_time2.setOnClickListener(this);
        rl_phone_login.setOnClickListener(this);

        // showListNum is 0 on first creation, so this fills only lv_all for now.
        refresh();
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE);
        swipeRefreshLayout2.setColorSchemeColors(Color.BLUE);
        swipeRefreshLayout3.setColorSchemeColors(Color.BLUE);
        swipeRefreshLayout4.setColorSchemeColors(Color.BLUE);
        // The spinner is stopped as soon as refresh() returns. The list itself is replaced later,
        // in the request callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                swipeRefreshLayout2.setRefreshing(false);
            }
        });
        swipeRefreshLayout3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                swipeRefreshLayout3.setRefreshing(false);
            }
        });
        swipeRefreshLayout4.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                swipeRefreshLayout4.setRefreshing(false);
            }
        });

        srl_calltask1.setColorSchemeColors(Color.BLUE);
        srl_calltask2.setColorSchemeColors(Color.BLUE);
        srl_calltask3.setColorSchemeColors(Color.BLUE);
        // Pulling the appointment list reloads its page 1 with the current filters.
        srl_calltask1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getYuYueTask();
                srl_calltask1.setRefreshing(false);
            }
        });
        // Pulling today's list reloads page 1 of getAllTask list 1.
        srl_calltask2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllTask(1);
                srl_calltask2.setRefreshing(false);
            }
        });
        // Pulling the full task list reloads page 1 of getAllTask list 2.
        srl_calltask3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllTask(2);
                srl_calltask3.setRefreshing(false);
            }
        });

        /**
         * 加载更多
         */
        lv_all.setOnScrollListener(mOnScrollListener);
        // One listener serves every list and tells them apart by view id. Only these five lists
        // register it; lv_calltask_today and lv_calltask_all do not.
        lv_unanswered.setOnScrollListener(mOnScrollListener);
        lv_connect.setOnScrollListener(mOnScrollListener);
        lv_callout.setOnScrollListener(mOnScrollListener);
        lv_calltask_yuyue.setOnScrollListener(mOnScrollListener);

        // The appointment tab is the task tab open at start, so it loads now; today's and the full
        // list wait until their tabs are opened.
        getYuYueTask();
    }

    /**
     * Sends the chosen state to SocketTools and swaps the status icon. For most states the word
     * and its numeric code are handled alike, but ready, notready and logout accept the word only.
     * A code that matches nothing changes nothing, and a null code throws at the first equals
     * because there is no try here.
     */
    public void changeOnlineType(PhoneTypeBean bean){
        if(bean.getCode().equals("ready")){
            SocketTools.command(bean.getCode());
            // getActivity() is used for resources, so the fragment must still be attached when
            // this runs.
            rl_online_status.setBackground(getActivity().getResources().getDrawable (R.mipmap.phoneonline));
        }else if(bean.getCode().equals("notready")) {
            SocketTools.command(bean.getCode());
            rl_online_status.setBackground(getActivity().getResources().getDrawable(R.mipmap.phonebusy));
        }else if(bean.getCode().equals("logout")) {
            SocketTools.command(bean.getCode());
            // On logout the status button is swapped for the login button. This is the only branch
            // here that writes SocketTools.PhoneStatus.
            if(rl_online_status != null){
                rl_online_status.setBackground(getActivity().getResources().getDrawable (R.mipmap.phonebusy));
                rl_online_type.setVisibility(View.GONE);
                rl_phone_login.setVisibility(View.VISIBLE);
            }
            SocketTools.PhoneStatus = "logout";
            // Any failure in quitLinPhone, including a host that is not HomeActivity, is swallowed
            // so that the logout state set above stays in place.
            try {
                ((HomeActivity) getActivity()).quitLinPhone();
            }catch (Exception e){

            }
        }else if (bean.getCode().equals("summary") || bean.getCode().equals("8")){
            // Both the word and its numeric code send the same word command.
            SocketTools.command("summary");
            rl_online_status.setBackground(getActivity().getResources().getDrawable (R.mipmap.phonesummary));
        }else if (bean.getCode().equals("rest") || bean.getCode().equals("9")){
            SocketTools.command("rest");
            rl_online_status.setBackground(getActivity().getResources().getDrawable (R.mipmap.phonerest));
        }else if (bean.getCode().equals("noonbreak") || bean.getCode().equals("13")){
            SocketTools.command("noonbreak");
            rl_online_status.setBackground(getActivity().getResources().getDrawable (R.mipmap.phonenoonbreak));
        }else if (bean.getCode().equals("dining") || bean.getCode().equals("10")){
            SocketTools.command("dining");
            rl_online_status.setBackground(getActivity().getResources().getDrawable (R.mipmap.phonedining));
        }else if (bean.getCode().equals("meeting") || bean.getCode().equals("11")){
            SocketTools.command("meeting");
            rl_online_status.setBackground(getActivity().getResources().getDrawable (R.mipmap.phonemeeting));
        }else if (bean.getCode().equals("training") || bean.getCode().equals("12")) {
            SocketTools.command("training");
            rl_online_status.setBackground(getActivity().getResources().getDrawable(R.mipmap.phonetraining));
        }else if (bean.getCode().equals("yuce") || bean.getCode().equals("14")) {
            // The command sent here differs from the code received: "yuce" and "14" both send
            // "prediction".
            SocketTools.command("prediction");
            rl_online_status.setBackground(getActivity().getResources().getDrawable(R.mipmap.phoneyuce));
        }

    }

    /**
     * The empty body has no super call, so showing or hiding the fragment triggers no reload.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opening the status chooser casts the host to HomeActivity, and any other host throws
        // here.
        if (id == R.id.rl_online_type) {//在线状态选择
            HomeActivity activity = (HomeActivity) getActivity();
            activity.showCallOnlineView();
        } else if (id == R.id.tv_option1) {
            // Tab 0 does not refetch because lv_all was loaded in onActivityCreated.
            showListNum = 0;
            // All tabs are greyed first, then the chosen one is highlighted; reversing the two
            // calls would grey the chosen tab again.
            setOptionDefault();
            tv_option1.setTextColor(getResources().getColor(R.color.black));
            tv_line_option1.setVisibility(View.VISIBLE);
            rl_call_all.setVisibility(View.VISIBLE);
            rl_unanswered.setVisibility(View.GONE);
            rl_connect.setVisibility(View.GONE);
            rl_callout.setVisibility(View.GONE);
        } else if (id == R.id.tv_option2) {
            showListNum = 1;
            setOptionDefault();
            tv_option2.setTextColor(getResources().getColor(R.color.black));
            tv_line_option2.setVisibility(View.VISIBLE);
            rl_call_all.setVisibility(View.GONE);
            rl_unanswered.setVisibility(View.VISIBLE);
            rl_connect.setVisibility(View.GONE);
            rl_callout.setVisibility(View.GONE);
            // The list is fetched only when it has never loaded or came back empty; otherwise
            // earlier pages and the scroll position are kept.
            if(list2 == null || list2.size() == 0){
                refresh();
            }
        } else if (id == R.id.tv_option3) {
            showListNum = 2;
            setOptionDefault();
            tv_option3.setTextColor(getResources().getColor(R.color.black));
            tv_line_option3.setVisibility(View.VISIBLE);
            rl_call_all.setVisibility(View.GONE);
            rl_unanswered.setVisibility(View.GONE);
            rl_connect.setVisibility(View.VISIBLE);
            rl_callout.setVisibility(View.GONE);
            if(list3 == null || list3.size() == 0){
                refresh();
            }
        } else if (id == R.id.tv_option4) {
            showListNum = 3;
            setOptionDefault();
            tv_option4.setTextColor(getResources().getColor(R.color.black));
            tv_line_option4.setVisibility(View.VISIBLE);
            rl_call_all.setVisibility(View.GONE);
            rl_unanswered.setVisibility(View.GONE);
            rl_connect.setVisibility(View.GONE);
            rl_callout.setVisibility(View.VISIBLE);
            if(list4 == null || list4.size() == 0){
                refresh();
            }
        } else if(id == R.id.rl_search){
            // Passes the current filters so the search screen can prefill them; its answer arrives
            // in onActivityResult under CallRecordSearch.
            Intent intnet = new Intent(getActivity(), CallRecordSearchActivity.class);
            intnet.putExtra("mAppSearchInfo", mAppSearchInfo);
            intnet.putExtra("mStartTime", mStartTime);
            intnet.putExtra("mEndTime", mEndTime);
            startActivityForResult(intnet, CallRecordSearch);
        } else if(id == R.id.tv_topoption1){
            // Switches to the record pane and sets the search hint for record searches; the
            // selection inside the task pane is left as it was.
            tv_search.setHint("电话号码/归属地");
            rl_tonghualishi.setVisibility(View.VISIBLE);
            rl_calltask.setVisibility(View.GONE);
            tv_topoption1.setTextColor(getResources().getColor(R.color.white));
            tv_topoption2.setTextColor(Color.parseColor("#DAF4FF"));
            tv_topoption1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗
            tv_topoption2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//不加粗
            tv_line_topoption1.setVisibility(View.VISIBLE);
            tv_line_topoption2.setVisibility(View.GONE);
        } else if(id == R.id.tv_topoption2){
            tv_search.setHint("电话号码/客户姓名/任务名称");
            rl_tonghualishi.setVisibility(View.GONE);
            rl_calltask.setVisibility(View.VISIBLE);
            tv_topoption1.setTextColor(Color.parseColor("#DAF4FF"));
            tv_topoption2.setTextColor(getResources().getColor(R.color.white));
            tv_topoption1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//不加粗
            tv_topoption2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗
            tv_line_topoption1.setVisibility(View.GONE);
            tv_line_topoption2.setVisibility(View.VISIBLE);
        } else if(id == R.id.tv_calltask_option1){
            // The appointment tab does not fetch, since getYuYueTask already ran in
            // onActivityCreated.
            setOptionDefaultCallTask();
            rl_calltask1.setVisibility(View.VISIBLE);
            tv_calltask_option1.setTextColor(getResources().getColor(R.color.black));
            tv_line_calltask_option1.setVisibility(View.VISIBLE);
        } else if(id == R.id.tv_calltask_option2){
            setOptionDefaultCallTask();
            rl_calltask2.setVisibility(View.VISIBLE);
            tv_calltask_option2.setTextColor(getResources().getColor(R.color.black));
            tv_line_calltask_option2.setVisibility(View.VISIBLE);
            // Today's tasks are fetched the first time the tab opens, or again while the list is
            // empty.
            if(tasklist2 == null || tasklist2.size() == 0){
                getAllTask(1);
            }
        } else if(id == R.id.tv_calltask_option3){
            setOptionDefaultCallTask();
            rl_calltask3.setVisibility(View.VISIBLE);
            tv_calltask_option3.setTextColor(getResources().getColor(R.color.black));
            tv_line_calltask_option3.setVisibility(View.VISIBLE);
            if(tasklist3 == null || tasklist3.size() == 0){
                getAllTask(2);
            }
        } else if(id == R.id.rl_shanchu_word){
            // Clearing the keyword keeps the dates and reloads page 1 of all three task lists and
            // all four record lists.
            mAppSearchInfo = "";
            tv_search.setText(mAppSearchInfo);
            rl_shanchu_word.setVisibility(View.GONE);
            im_sousuo.setVisibility(View.VISIBLE);
            getYuYueTask();
            getAllTask(1);
            getAllTask(2);
            refreshALL();
        } else if(id == R.id.rl_shanchu_time || id == R.id.rl_shanchu_time2){
            // Both clear buttons clear both dates in both panes and keep the keyword, then reload
            // every list.
            timeStr = "";
            timeStr2 = "";
            mStartTime = "";
            mEndTime = "";
            tv_starttime1.setText(timeStr);
            tv_endtime1.setText(timeStr2);
            tv_starttime2.setText(timeStr);
            tv_endtime2.setText(timeStr2);
            rl_search_time1.setVisibility(View.GONE);
            rl_search_time2.setVisibility(View.GONE);
            getYuYueTask();
            getAllTask(1);
            getAllTask(2);
            refreshALL();
        } else if(id == R.id.rl_phone_login){
            // The login request goes out as an application-wide broadcast with action
            // "ACTION_PHONE_LOGIN"; the fragment does not change its own views here.
            Intent intent = new Intent();
            intent.setAction("ACTION_PHONE_LOGIN");
            MyApplication.instance.sendBroadcast(intent);
        }
    }

    /**
     * Hides all three task panels and resets every tab's look; the caller then shows and
     * highlights one.
     */
    public void setOptionDefaultCallTask(){
        rl_calltask1.setVisibility(View.GONE);
        rl_calltask2.setVisibility(View.GONE);
        rl_calltask3.setVisibility(View.GONE);
        tv_calltask_option1.setTextColor(getResources().getColor(R.color.text_grey_2));
        tv_calltask_option2.setTextColor(getResources().getColor(R.color.text_grey_2));
        tv_calltask_option3.setTextColor(getResources().getColor(R.color.text_grey_2));
        tv_line_calltask_option1.setVisibility(View.GONE);
        tv_line_calltask_option2.setVisibility(View.GONE);
        tv_line_calltask_option3.setVisibility(View.GONE);
    }

    /**
     * Resets only the text colors and underlines of the four record tabs. Panel visibility is set
     * separately by each tab branch in onClick.
     */
    public void setOptionDefault(){
        tv_option1.setTextColor(getResources().getColor(R.color.text_grey_2));
        tv_option2.setTextColor(getResources().getColor(R.color.text_grey_2));
        tv_option3.setTextColor(getResources().getColor(R.color.text_grey_2));
        tv_option4.setTextColor(getResources().getColor(R.color.text_grey_2));
        tv_line_option1.setVisibility(View.GONE);
        tv_line_option2.setVisibility(View.GONE);
        tv_line_option3.setVisibility(View.GONE);
        tv_line_option4.setVisibility(View.GONE);
    }

    /**
     * 加载通话记录列表数据
     */
    public void refreshALL(){
        // Reloads page 1 of all four call-record lists at once, whatever tab is shown, with the
        // current keyword and dates, and shows each list's no-data panel when it comes back
        // empty. It runs after the filters change and resets nowPage1 to nowPage4.
        CallRecordListReq req = new CallRecordListReq();
        // The all-records list leaves both answerStatus and calldirector unset.
        req.answerStatus = null;
        nowPage1 = 1;

        // Twenty rows per page, the same size refresh uses, so a later load-more continues at page
        // 2.
        req.p = "1";
        req.ps = "20";

        // A keyword that Utils.isNumeric accepts goes in phone, and any other keyword goes in
        // area; an empty or null keyword sets neither.
        if (!Utils.isEmpty(mAppSearchInfo)) {
            if (Utils.isNumeric(mAppSearchInfo)) {
                req.phone = mAppSearchInfo;
            }else {
                req.area = mAppSearchInfo;
            }
        }
        if (!Utils.isEmpty(mStartTime)) {
            req.start = mStartTime;
        }
        if (!Utils.isEmpty(mEndTime)) {
            req.end = mEndTime;
        }

        // All four requests are sent without waiting for one another, and each reply updates only
        // its own list, in whatever order the replies arrive.
        NetWorkTools.callrecordlist(req, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                // A failed reply leaves the list, the adapter and the no-data panel as they were,
                // although the page counter has already been reset to 1.
                if(success){
                    try {
                        CallRecordListReap resp = (CallRecordListReap) o;
                        List<CallRecordListBean> tempList = resp.getData();
                        totalSize1 = resp.getTotal();
                        // A null data field becomes an empty list, so the no-data panel shows and
                        // a later addAll has a list to extend.
                        if(tempList == null){
                            tempList = new ArrayList<CallRecordListBean>();
                        }
                        list1 = tempList;
                        rl_call_all_nodata.setVisibility(list1.size() != 0 ? View.GONE : View.VISIBLE);
                        // A fresh adapter for every reload, so the list scrolls back to the top.
                        adapter1 = new CallRecordAdapter(getActivity(), list1, width);
                        lv_all.setAdapter(adapter1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        CallRecordListReq req1 = new CallRecordListReq();
        // "0" is the filter value for the unanswered list.
        req1.answerStatus = "0";
        nowPage2 = 1;
        req1.p = "1";
        req1.ps = "20";

        if (!Utils.isEmpty(mAppSearchInfo)) {
            if (Utils.isNumeric(mAppSearchInfo)) {
                req1.phone = mAppSearchInfo;
            }else {
                req1.area = mAppSearchInfo;
            }
        }
        if (!Utils.isEmpty(mStartTime)) {
            req1.start = mStartTime;
        }
        if (!Utils.isEmpty(mEndTime)) {
            req1.end = mEndTime;
        }

        NetWorkTools.callrecordlist(req1, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if(success){
                    try {
                        CallRecordListReap resp = (CallRecordListReap) o;
                        List<CallRecordListBean> tempList = resp.getData();
                        totalSize2 = resp.getTotal();
                        if(tempList == null){
                            tempList = new ArrayList<CallRecordListBean>();
                        }
                        list2 = tempList;
                        rl_unanswered_nodata.setVisibility(list2.size() != 0 ? View.GONE : View.VISIBLE);
                        adapter2 = new CallRecordAdapter(getActivity(), list2, width);
                        // Only the unanswered adapter gets this tag, and refresh sets the same
                        // tag, so both load paths render that list alike.
                        adapter2.setTagStr("未接");
                        lv_unanswered.setAdapter(adapter2);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        CallRecordListReq req2 = new CallRecordListReq();
        // lv_connect and lv_callout both ask for answerStatus "1" and differ only in calldirector,
        // "0" here and "1" for req3.
        req2.answerStatus = "1";
        nowPage3 = 1;
        req2.p = "1";
        req2.ps = "20";
        req2.calldirector = "0";

        if (!Utils.isEmpty(mAppSearchInfo)) {
            if (Utils.isNumeric(mAppSearchInfo)) {
                req2.phone = mAppSearchInfo;
            }else {
                req2.area = mAppSearchInfo;
            }
        }
        if (!Utils.isEmpty(mStartTime)) {
            req2.start = mStartTime;
        }
        if (!Utils.isEmpty(mEndTime)) {
            req2.end = mEndTime;
        }

        NetWorkTools.callrecordlist(req2, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if(success){
                    try {
                        CallRecordListReap resp = (CallRecordListReap) o;
                        List<CallRecordListBean> tempList = resp.getData();
                        totalSize3 = resp.getTotal();
                        if(tempList == null){
                            tempList = new ArrayList<CallRecordListBean>();
                        }
                        list3 = tempList;
                        rl_connect_nodata.setVisibility(list3.size() != 0 ? View.GONE : View.VISIBLE);
                        adapter3 = new CallRecordAdapter(getActivity(), list3, width);
                        lv_connect.setAdapter(adapter3);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        CallRecordListReq req3 = new CallRecordListReq();
        req3.answerStatus = "1";
        nowPage4 = 1;
        req3.p = "1";
        req3.ps = "20";
        req3.calldirector = "1";

        if (!Utils.isEmpty(mAppSearchInfo)) {
            if (Utils.isNumeric(mAppSearchInfo)) {
                req3.phone = mAppSearchInfo;
            }else {
                req3.area = mAppSearchInfo;
            }
        }
        if (!Utils.isEmpty(mStartTime)) {
            req3.start = mStartTime;
        }
        if (!Utils.isEmpty(mEndTime)) {
            req3.end = mEndTime;
        }

        NetWorkTools.callrecordlist(req3, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if(success){
                    try {
                        CallRecordListReap resp = (CallRecordListReap) o;
                        List<CallRecordListBean> tempList = resp.getData();
                        totalSize4 = resp.getTotal();
                        if(tempList == null){
                            tempList = new ArrayList<CallRecordListBean>();
                        }
                        list4 = tempList;
                        rl_callout_nodata.setVisibility(list4.size() != 0 ? View.GONE : View.VISIBLE);
                        adapter4 = new CallRecordAdapter(getActivity(), list4, width);
                        lv_callout.setAdapter(adapter4);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same as getYuYueTask(0): reload page 1 of the appointment list.
     */
    public void getYuYueTask(){
        getYuYueTask(0);
    }
    /**
     * loadType equal to loadmore (1) fetches the next page and appends it; any other value reloads
     * page 1. Load-more reads tasklist1.size(), so it needs a first load that has already
     * completed.
     */
    public void getYuYueTask(final int loadType){
        if(loadType == loadmore){
            // For example, with 40 rows loaded and totalTaskNum1 at 40, no request is sent; with
            // 20 rows loaded, page 2 is requested.
            if(tasklist1.size() >= totalTaskNum1){
                Log.i(TAG, "【测试】无更多数据");
                return;
            }
            // The page counter goes up before the request is sent.
            nowTaskPage1++;
        }else{
            nowTaskPage1 = 1;
        }

        // Page size 20 and the page number are sent as strings, together with the keyword and both
        // filter dates, any of which may be null or empty.
        NetWorkTools.queryAppointMentInfo("20", nowTaskPage1+"", mAppSearchInfo, mStartTime, mEndTime, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                try {
                    if (success){
                        // This reply is a JSON string parsed with fastjson, unlike the call-record
                        // reply, which arrives already as a CallRecordListReap.
                        CallTaskResp resp = JSON.parseObject((String) o, CallTaskResp.class);
                        List<CallTaskBean> tempList = resp.getContent();
                            totalTaskNum1 = resp.getTotal();
                            if(tempList == null){
                                tempList = new ArrayList<CallTaskBean>();
                            }
                        // Load-more appends to the existing list so the adapter keeps its scroll
                        // position; a reload swaps in a new list and adapter instead.
                        if(loadType == loadmore){
                            tasklist1.addAll(tempList);
                            taskAdapter1.notifyDataSetChanged();
                        }else{
                            tasklist1 = tempList;
                            if(tasklist1 != null && tasklist1.size() != 0){
                                rl_calltask1_nodata.setVisibility(View.GONE);
                            }else{
                                rl_calltask1_nodata.setVisibility(View.VISIBLE);
                            }
                            taskAdapter1 = new CallTaskAdapter(getActivity(), tasklist1, width);
                            // Only the appointment adapter gets the "yuyue" tag.
                            taskAdapter1.setTagStr("yuyue");
                            lv_calltask_yuyue.setAdapter(taskAdapter1);
                        }
                        }
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Page counters and server totals for today's tasks (2) and the full task list (3). A reload
     * resets the counter to 1.
     */
    int nowTaskPage2 = 1, nowTaskPage3 = 1;
    int totalTaskNum2, totalTaskNum3;
    /**
     * Same as getAllTask(0, taskListNum): reload page 1. The lock covers only the page bookkeeping
     * and the request dispatch on the calling thread, not the reply callback.
     */
    public synchronized void getAllTask(final int taskListNum){
        getAllTask(0, taskListNum);
    }
    /**
     * taskListNum 1 feeds tasklist2 and lv_calltask_today, and 2 feeds tasklist3 and
     * lv_calltask_all. nowPage stays 1 unless load-more raises it. Any other number sends page 1
     * with empty dates, and its reply updates no list.
     */
    public synchronized void getAllTask(final int loadType, final int taskListNum){
        int nowPage = 1;
        if(loadType == loadmore){
            if(taskListNum == 1){
                // Stops once all rows are loaded; for example, with 60 rows loaded and a total of
                // 60, the method returns without a request.
                if(tasklist2.size() >= totalTaskNum2){
                    return;
                }else{
                    nowTaskPage2++;
                    nowPage = nowTaskPage2;
                }
            }else if(taskListNum == 2){
                if(tasklist3.size() >= totalTaskNum3){
                    return;
                }else{
                    nowTaskPage3++;
                    nowPage = nowTaskPage3;
                }
            }
        }else{
            if(taskListNum == 1){
                nowTaskPage2 = 1;
            }else if(taskListNum == 2){
                nowTaskPage3 = 1;
            }
        }

        String start = "", end = "", today = "";
        //获取当前时间
        if(taskListNum == 1){
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            start = df.format(new Date()) + " 00:00:00";// new Date()为获取当前系统时间
            end = df.format(new Date()) + " 23:59:59";
            today = "1";
        }else if(taskListNum == 2){
            // The full list uses the filter dates as they are, and today stays "".
            start = mStartTime;
            end = mEndTime;
        }

        NetWorkTools.queryListInfo("20", nowPage+"", mAppSearchInfo, start, end, today, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                try {
                    if (success){
                        CallTaskResp resp = JSON.parseObject((String) o, CallTaskResp.class);
                        List<CallTaskBean> tempList = resp.getContent();
                        // The total is stored on every reply, reload or append, so the load-more
                        // guard always uses the latest count.
                        if(taskListNum == 1){
                            totalTaskNum2 = resp.getTotal();
                        }else if(taskListNum == 2){
                            totalTaskNum3 = resp.getTotal();
                        }
                        if(tempList == null){
                            tempList = new ArrayList<CallTaskBean>();
                        }
                        if(loadType == loadmore){
                            if(taskListNum == 1){
                                tasklist2.addAll(tempList);
                                taskAdapter2.notifyDataSetChanged();
                            }else if(taskListNum == 2){
                                tasklist3.addAll(tempList);
                                taskAdapter3.notifyDataSetChanged();
                            }
                        }else{
                            if(taskListNum == 1){
                                tasklist2 = tempList;
                                if(tasklist2 != null && tasklist2.size() != 0){
                                    rl_calltask2_nodata.setVisibility(View.GONE);
                                }else{
                                    rl_calltask2_nodata.setVisibility(View.VISIBLE);
                                }
                                taskAdapter2 = new CallTaskAdapter(getActivity(), tasklist2, width);
                                lv_calltask_today.setAdapter(taskAdapter2);
                            }else if(taskListNum == 2){
                                tasklist3 = tempList;
                                if(tasklist3 != null && tasklist3.size() != 0){
                                    rl_calltask3_nodata.setVisibility(View.GONE);
                                }else{
                                    rl_calltask3_nodata.setVisibility(View.VISIBLE);
                                }
                                taskAdapter3 = new CallTaskAdapter(getActivity(), tasklist3, width);
                                lv_calltask_all.setAdapter(taskAdapter3);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Reloads page 1 of the tab named by showListNum.
     */
    public void refresh(){
        refresh(0);
    }
    /**
     * loadType equal to loadmore appends the next page of the visible tab; any other value reloads
     * its page 1.
     */
    public void refresh(final int loadType){
        CallRecordListReq req = new CallRecordListReq();
        // Tab filters: 1 sets answerStatus "0", 2 sets calldirector "0", 3 sets calldirector "1",
        // and 0 sets neither.
        if(showListNum == 1){
            req.answerStatus = "0";
        }else if(showListNum == 2){
            req.calldirector = "0";
        }else if(showListNum == 3){
            req.calldirector = "1";
        }

        // Load-more stops once the loaded size reaches the server total. A null list skips this
        // check.
        if(loadType == loadmore){
            if(showListNum == 0){
                if(list1 != null && list1.size() >= totalSize1){
                    Log.i(TAG, "【测试】无更多数据");
                    return;
                }
            }else if(showListNum == 1){
                if(list2 != null && list2.size() >= totalSize2){
                    Log.i(TAG, "【测试】无更多数据");
                    return;
                }
            }else if(showListNum == 2){
                if(list3 != null && list3.size() >= totalSize3){
                    Log.i(TAG, "【测试】无更多数据");
                    return;
                }
            }else if(showListNum == 3){
                if(list4 != null && list4.size() >= totalSize4){
                    Log.i(TAG, "【测试】无更多数据");
                    return;
                }
            }
            Log.i(TAG, "【测试】加载更多");
        }

        // Example: total 45 and list1 holds 20, so nowPage1 goes from 1 to 2 and p = "2"; after
        // append, 40 rows, then p = "3" brings 45, and the next try stops at the guard above.
        if(loadType == loadmore){
            if(showListNum == 0){
                nowPage1++;
                req.p = nowPage1+"";
            }else if(showListNum == 1){
                nowPage2++;
                req.p = nowPage2+"";
            }else if(showListNum == 2){
                nowPage3++;
                req.p = nowPage3+"";
            }else if(showListNum == 3){
                nowPage4++;
                req.p = nowPage4+"";
            }
        }else{
            if(showListNum == 0){
                nowPage1 = 1;
            }else if(showListNum == 1){
                nowPage2 = 1;
            }else if(showListNum == 2){
                nowPage3 = 1;
            }else if(showListNum == 3){
                nowPage4 = 1;
            }
            // A reload always asks for page 1, whatever page the tab had reached.
            req.p = "1";
        }

        // Twenty rows per page, the step the page arithmetic above assumes.
        req.ps = "20";

        if (!Utils.isEmpty(mAppSearchInfo)) {
            if (Utils.isNumeric(mAppSearchInfo)) {
                req.phone = mAppSearchInfo;
            }else {
                req.area = mAppSearchInfo;
            }
        }
        if (!Utils.isEmpty(mStartTime)) {
            req.start = mStartTime;
        }
        if (!Utils.isEmpty(mEndTime)) {
            req.end = mEndTime;
        }

        // The reply goes to the tab it was asked for, even if another tab is shown by then.
        final int listNum = showListNum;
        NetWorkTools.callrecordlist(req, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                try {
                    if(success){
                        CallRecordListReap resp = (CallRecordListReap) o;
                        List<CallRecordListBean> tempList = resp.getData();
                        // listNum picks the list to update, and the total is refreshed on every
                        // reply, whether it is a reload or an append.
                        if(listNum == 0){
                            totalSize1 = resp.getTotal();
                            if(tempList == null){
                                tempList = new ArrayList<CallRecordListBean>();
                            }
                            if(loadType == loadmore){
                                list1.addAll(tempList);
                                adapter1.notifyDataSetChanged();
                            }else{
                                list1 = tempList;
                                if(list1 != null && list1.size() != 0){
                                    rl_call_all_nodata.setVisibility(View.GONE);
                                }else{
                                    rl_call_all_nodata.setVisibility(View.VISIBLE);
                                }
                                adapter1 = new CallRecordAdapter(getActivity(), list1, width);
                                lv_all.setAdapter(adapter1);
                            }
                        }else if(listNum == 1){
                            totalSize2 = resp.getTotal();
                            if(tempList == null){
                                tempList = new ArrayList<CallRecordListBean>();
                            }
                            if(loadType == loadmore){
                                list2.addAll(tempList);
                                adapter2.notifyDataSetChanged();
                            }else{
                                list2 = tempList;
                                if(list2 != null && list2.size() != 0){
                                    rl_unanswered_nodata.setVisibility(View.GONE);
                                }else{
                                    rl_unanswered_nodata.setVisibility(View.VISIBLE);
                                }
                                adapter2 = new CallRecordAdapter(getActivity(), list2, width);
                                adapter2.setTagStr("未接");
                                lv_unanswered.setAdapter(adapter2);
                            }
                        }else if(listNum == 2){
                            totalSize3 = resp.getTotal();
                            if(tempList == null){
                                tempList = new ArrayList<CallRecordListBean>();
                            }
                            if(loadType == loadmore){
                                list3.addAll(tempList);
                                adapter3.notifyDataSetChanged();
                            }else{
                                list3 = tempList;
                                if(list3 != null && list3.size() != 0){
                                    rl_connect_nodata.setVisibility(View.GONE);
                                }else{
                                    rl_connect_nodata.setVisibility(View.VISIBLE);
                                }
                                adapter3 = new CallRecordAdapter(getActivity(), list3, width);
                                lv_connect.setAdapter(adapter3);
                            }
                        }else if(listNum == 3){
                            totalSize4 = resp.getTotal();
                            if(tempList == null){
                                tempList = new ArrayList<CallRecordListBean>();
                            }
                            if(loadType == loadmore){
                                list4.addAll(tempList);
                                adapter4.notifyDataSetChanged();
                            }else{
                                list4 = tempList;
                                if(list4 != null && list4.size() != 0){
                                    rl_callout_nodata.setVisibility(View.GONE);
                                }else{
                                    rl_callout_nodata.setVisibility(View.VISIBLE);
                                }
                                adapter4 = new CallRecordAdapter(getActivity(), list4, width);
                                lv_callout.setAdapter(adapter4);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns the counterpart number used to match contacts: orgcallernumber when calltype is "1"
     * or "9", and orgcalleenumber for any other calltype, including null.
     */
    public String getPhone(CallRecordListBean bean){
        String phone;
        if (bean.getCalltype() != null && (bean.getCalltype().equals("1") || bean.getCalltype().equals("9"))) {
            phone = bean.getOrgcallernumber();
        } else {
            phone = bean.getOrgcalleenumber();
        }
        return phone;
    }

    /**
     * Sets the contact name on every row, in all four record lists, whose getPhone(...) equals
     * phone, then notifies each list's adapter once. phone must be non-null because equals is
     * called on it, and any exception is swallowed.
     */
    public void updataConstant(String name, String phone){
        try {
            if(list1 != null && list1.size() > 0){
                for (int i=0; i<list1.size(); i++){
                    if (phone.equals(getPhone(list1.get(i)))){
                        list1.get(i).setContactname(name);
                    }
                }
                adapter1.notifyDataSetChanged();
            }

            if(list2 != null && list2.size() > 0){
                for (int i=0; i<list2.size(); i++){
                    if (phone.equals(getPhone(list2.get(i)))){
                        list2.get(i).setContactname(name);
                    }
                }
                adapter2.notifyDataSetChanged();
            }

            if(list3 != null && list3.size() > 0){
                for (int i=0; i<list3.size(); i++){
                    if (phone.equals(getPhone(list3.get(i)))){
                        list3.get(i).setContactname(name);
                    }
                }
                adapter3.notifyDataSetChanged();
            }

            if(list4 != null && list4.size() > 0){
                for (int i=0; i<list4.size(); i++){
                    if (phone.equals(getPhone(list4.get(i)))){
                        list4.get(i).setContactname(name);
                    }
                }
                adapter4.notifyDataSetChanged();
            }
        }catch (Exception e){

        }
    }

    /**
     * Reloads page 1 of the three task lists with the current filters; the record lists are left
     * alone.
     */
    public void refreshTaskList(){
        getYuYueTask();
        getAllTask(1);
        getAllTask(2);
    }

    /**
     * In each task list, the loop keeps overwriting index, so it removes the last row whose id
     * equals id, at most one row per list. The adapter is notified even when nothing was removed.
     * A row with a null id throws, and the catch then skips the lists that follow.
     */
    public void updataTaskList(String id){
        try {
            if(tasklist1 != null && tasklist1.size() > 0){
                int index = -1;
                for (int i=0; i<tasklist1.size(); i++){
                    if (tasklist1.get(i).getId().equals(id)){
                        index = i;
                    }
                }
                if(index >= 0){
                    tasklist1.remove(index);
                }
                taskAdapter1.notifyDataSetChanged();
            }

            if(tasklist2 != null && tasklist2.size() > 0){
                int index = -1;
                for (int i=0; i<tasklist2.size(); i++){
                    if (tasklist2.get(i).getId().equals(id)){
                        index = i;
                    }
                }
                if(index >= 0){
                    tasklist2.remove(index);
                }
                taskAdapter2.notifyDataSetChanged();
            }

            if(tasklist3 != null && tasklist3.size() > 0){
                int index = -1;
                for (int i=0; i<tasklist3.size(); i++){
                    if (tasklist3.get(i).getId().equals(id)){
                        index = i;
                    }
                }
                if(index >= 0){
                    tasklist3.remove(index);
                }
                taskAdapter3.notifyDataSetChanged();
            }
        }catch (Exception e){

        }
    }

    /**
     * Packs content into the arguments under the key "ARGS" and returns a new fragment.
     */
    public static YuYinGongZuoTaiFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        YuYinGongZuoTaiFragment fragment = new YuYinGongZuoTaiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies the filters from the search screen and reloads every list with them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for CallRecordSearch counts; a cancelled search keeps the current
        // filters. A null data intent throws inside the try, and the result is dropped.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CallRecordSearch) {
                try {
                    String word = data.getStringExtra("word");
                    timeStr = data.getStringExtra("timeStr");
                    timeStr2 = data.getStringExtra("timeStr2");
                    Log.i(TAG, "【测试】【通话记录搜索返回】word="+word+" , timeStr="+timeStr+" , timeStr2="+timeStr2);

                    // A non-empty keyword is shown and swaps the search icon for the clear button;
                    // an empty keyword swaps them back.
                    mAppSearchInfo = word;
                    if(!Utils.isEmpty(mAppSearchInfo)){
                        tv_search.setText(mAppSearchInfo);
                        rl_shanchu_word.setVisibility(View.VISIBLE);
                        im_sousuo.setVisibility(View.GONE);
                    }else{
                        rl_shanchu_word.setVisibility(View.GONE);
                        im_sousuo.setVisibility(View.VISIBLE);
                    }
                    if(!Utils.isEmpty(timeStr)) {
                        // A day string D becomes "D 00:00:00", and an end day E becomes "E
                        // 23:59:59", so the whole end day is included. Either date on its own
                        // shows both date bars.
                        mStartTime = timeStr + " 00:00:00";
                        rl_search_time1.setVisibility(View.VISIBLE);
                        rl_search_time2.setVisibility(View.VISIBLE);
                    }else{
                        mStartTime = "";
                    }
                    if(!Utils.isEmpty(timeStr2)) {
                        mEndTime = timeStr2 + " 23:59:59";
                        rl_search_time1.setVisibility(View.VISIBLE);
                        rl_search_time2.setVisibility(View.VISIBLE);
                    }else{
                        mEndTime = "";
                    }

                    // The bars are hidden only when both dates are empty.
                    if(Utils.isEmpty(mStartTime) && Utils.isEmpty(mEndTime)) {
                        rl_search_time1.setVisibility(View.GONE);
                        rl_search_time2.setVisibility(View.GONE);
                    }
                    // The labels show the raw day strings, without the time suffix.
                    tv_starttime1.setText(timeStr);
                    tv_endtime1.setText(timeStr2);
                    tv_starttime2.setText(timeStr);
                    tv_endtime2.setText(timeStr2);
                    // Every list is reloaded from page 1 with the new filters.
                    getYuYueTask();
                    getAllTask(1);
                    getAllTask(2);
                    refreshALL();
                }catch (Exception e){

                }
            }
        }
    }

    /**
     * Swaps the login button back for the status button.
     */
    public void showOnlineView(){
        rl_phone_login.setVisibility(View.GONE);
        rl_online_type.setVisibility(View.VISIBLE);
    }

    //处理电话坐席连接状态
    public void dealDianHuaZuoXiStatus(String status){
        // Status "2" logs the agent out: the login button is shown, PhoneStatus is set to "logout"
        // and the phone is quit. "3" sets ready and "4" sets notready. Any other value is ignored.
        // Unlike changeOnlineType, no command is sent; only the icon and PhoneStatus change, and
        // errors are swallowed.
        try {
            if(status.equals("2")){
                if(rl_online_status != null){
                    rl_online_status.setBackground(getActivity().getResources().getDrawable (R.mipmap.phonebusy));
                    rl_online_type.setVisibility(View.GONE);
                    rl_phone_login.setVisibility(View.VISIBLE);
                }
                SocketTools.PhoneStatus = "logout";
                ((HomeActivity) getActivity()).quitLinPhone();
            }else if(status.equals("3")) {
                rl_online_status.setBackground(getActivity().getResources().getDrawable (R.mipmap.phoneonline));
                SocketTools.PhoneStatus = "ready";
            }else if(status.equals("4")) {
                rl_online_status.setBackground(getActivity().getResources().getDrawable(R.mipmap.phonebusy));
                SocketTools.PhoneStatus = "notready";
            }
        }catch (Exception e){

        }
    }

    /**
     * Clears the keyword and the dates, then reloads every task and call-record list.
     */
    public void searchReset(){
        try {
            mAppSearchInfo = "";
            timeStr = "";
            timeStr2 = "";
            mStartTime = "";
            mEndTime = "";
            tv_search.setText(mAppSearchInfo);

            // Both dates were cleared just above, so this always hides both date bars.
            if(Utils.isEmpty(mStartTime) && Utils.isEmpty(mEndTime)) {
                rl_search_time1.setVisibility(View.GONE);
                rl_search_time2.setVisibility(View.GONE);
            }
            tv_starttime1.setText(timeStr);
            tv_endtime1.setText(timeStr2);
            tv_starttime2.setText(timeStr);
            tv_endtime2.setText(timeStr2);
            getYuYueTask();
            getAllTask(1);
            getAllTask(2);
            refreshALL();
        }catch (Exception e){

        }
    }

    //滑动监听
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        //OnScrollListener.SCROLL_STATE_IDLE表示滑动已停止
        //visibleItemCount表示一个屏幕显示了多少条数据
        //totalItemCount表示ListView的内容总数
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires when scrolling stops with the last row visible.
            int id = view.getId();
            //当不滚动时
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                //判断是否滚动到最后一行
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // The four record lists share refresh(loadmore), which pages the tab in
                    // showListNum; the scrolled list is the one shown, so they agree.
                    if(id == R.id.lv_all || id == R.id.lv_unanswered || id == R.id.lv_connect || id == R.id.lv_callout){
                        refresh(loadmore);
                    }else if(id == R.id.lv_calltask_yuyue){
                        // The appointment list appends its next page through its own counter and
                        // total.
                        getYuYueTask(loadmore);
                    }else{
                        getAllTask(loadmore);
                    }
                }
            }
        }

        // Left empty; only the stop state is used.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    /**
     * The value of loadType that means "append the next page"; 0 means reload page 1.
     */
    int loadmore = 1;
    /**
     * Page counters, all starting at 1. Each one equals the number of pages loaded into its list,
     * and every reload sets it back to 1.
     */
    int nowPage1 = 1, nowPage2 = 1, nowPage3 = 1, nowPage4 = 1, nowTaskPage1 = 1;
}
