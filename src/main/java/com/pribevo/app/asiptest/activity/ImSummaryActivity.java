/*
 * Form for summarising an IM session. It shows visitor details from the intent, then collects a
 * service category path, a reservation choice with its method and date, and a summary text. The
 * category tree is fetched as a JSON string when the page opens and walked one level per dialog,
 * while reservation methods come from MyApplication.reservtypeRespList. submit() checks the
 * category and the text, copies the session fields from the intent and posts them with
 * imSaveSummary.
 */
package com.pribevo.app.asiptest.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.CategoryJsonBean;
import com.pribevo.app.asiptest.bean.SummaryCategoryBean;
import com.pribevo.app.asiptest.bean.req.ImSaveNewReq;
import com.pribevo.app.asiptest.bean.resp.ReservtypeResp;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.Utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.linphone.R;

/**
 * IM会话的服务小结：访客资料，服务类型（逐级选择分类）、是否预约、预约方式与时间、小结内容，提交保存
 */
public class ImSummaryActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_fuwuleixing, tv_yuyuefangshi, tv_yuyueshijian;
    RadioButton rb_shi, rb_fou;
    EditText et_fuwuxiaojie;
    /**
     * Top level of the category tree; it stays null until the fetch succeeds, which the click
     * handler checks.
     */
    List<SummaryCategoryBean> categoryBeanList;
    /**
     * categoryIds and categoryStr hold the chosen path joined by commas; reservtype and reservtime
     * stay null unless chosen.
     */
    String categoryIds, categoryStr, reservtype, reservtime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imsummary);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("服务小结");
        ((TextView) findViewById(R.id.tv_username)).setText(getIntent().getStringExtra("username"));
        ((TextView) findViewById(R.id.tv_channel)).setText(getIntent().getStringExtra("channel"));
        ((TextView) findViewById(R.id.tv_phone)).setText(getIntent().getStringExtra("phonenumber"));
        ((TextView) findViewById(R.id.tv_email)).setText(getIntent().getStringExtra("email"));
        tv_fuwuleixing = (TextView) findViewById(R.id.tv_fuwuleixing);
        tv_yuyuefangshi = (TextView) findViewById(R.id.tv_yuyuefangshi);
        tv_yuyueshijian = (TextView) findViewById(R.id.tv_yuyueshijian);
        rb_shi = (RadioButton) findViewById(R.id.rb_shi);
        rb_fou = (RadioButton) findViewById(R.id.rb_fou);
        et_fuwuxiaojie = (EditText) findViewById(R.id.et_fuwuxiaojie);
        tv_fuwuleixing.setOnClickListener(this);
        tv_yuyuefangshi.setOnClickListener(this);
        tv_yuyueshijian.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        NetWorkTools.getSummaryCategory(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if (success) {
                    // The response is a JSON string parsed here into the tree; on failure the list
                    // stays null.
                    categoryBeanList = JSON.parseArray((String) o, SummaryCategoryBean.class);
                }
            }
        });
        // Called with a null listener; the method dialog later reads
        // MyApplication.reservtypeRespList rather than a result from this call.
        NetWorkTools.getReservtype(null);
    }

    /**
     * 逐级选择服务类型，路径的id以逗号连接
     */
    void chooseCategory(final List<SummaryCategoryBean> level, final boolean top) {
        String[] items = new String[level.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = level.get(i).getLabel();
        }
        new AlertDialog.Builder(this).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SummaryCategoryBean bean = level.get(which);
                // A top-level pick restarts the path and deeper picks append, so choosing values a
                // then b gives "a,b"; reopening from the top discards the earlier path.
                categoryIds = top ? bean.getValue() : categoryIds + "," + bean.getValue();
                categoryStr = top ? bean.getLabel() : categoryStr + "," + bean.getLabel();
                tv_fuwuleixing.setText(categoryStr);
                // Each pick that has children opens the next level; dismissing a dialog midway
                // keeps the partial path chosen so far.
                if (bean.getChildren() != null && bean.getChildren().size() > 0) {
                    chooseCategory(bean.getChildren(), false);
                }
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.tv_fuwuleixing) {
            if (categoryBeanList == null || categoryBeanList.isEmpty()) {
                Utils.showToast(this, "暂未配置服务类型");
            } else {
                chooseCategory(categoryBeanList, true);
            }
        } else if (id == R.id.tv_yuyuefangshi) {
            // A null global list is replaced by an empty one, so the dialog opens with no items.
            final List<ReservtypeResp> types = MyApplication.reservtypeRespList == null
                    ? Collections.<ReservtypeResp>emptyList() : MyApplication.reservtypeRespList;
            String[] items = new String[types.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = types.get(i).getName();
            }
            new AlertDialog.Builder(this).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reservtype = types.get(which).getId();
                    tv_yuyuefangshi.setText(types.get(which).getName());
                }
            }).show();
        } else if (id == R.id.tv_yuyueshijian) {
            Calendar c = Calendar.getInstance();
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The picker month is 0-based, so it is shifted by one and the date is stored
                    // as yyyy-MM-dd.
                    reservtime = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth);
                    tv_yuyueshijian.setText(reservtime);
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        } else if (id == R.id.tv_submit) {
            submit();
        }
    }

    public void submit() {
        String summary = et_fuwuxiaojie.getText().toString();
        // Only the category and the summary are required; the reservation method and time may be
        // sent as null.
        if (Utils.isEmpty(categoryIds)) {
            Utils.showToast(this, "请选择服务类型");
            return;
        }
        if (Utils.isEmpty(summary)) {
            Utils.showToast(this, "请输入服务小结内容");
            return;
        }
        // The limit counts Java chars, so 200 Chinese characters pass and 201 are rejected.
        if (summary.length() > 200) {
            Utils.showToast(this, "请将输入内容控制在200字符以内");
            return;
        }
        ImSaveNewReq req = new ImSaveNewReq();
        // The visitor id arrives here under "touser", not "userid".
        req.userid = getIntent().getStringExtra("touser");
        req.agentserviceid = getIntent().getStringExtra("agentserviceid");
        req.agentuserid = getIntent().getStringExtra("agentuserid");
        req.agentno = getIntent().getStringExtra("agentno");
        req.username = getIntent().getStringExtra("username");
        req.channel = getIntent().getStringExtra("channel");
        req.logindate = getIntent().getStringExtra("logindate");
        req.email = getIntent().getStringExtra("email");
        req.phonenumber = getIntent().getStringExtra("phonenumber");
        req.agent = MyApplication.userid;
        req.agentusername = MyApplication.uname;
        // Reservation is "1" only when rb_shi is checked, otherwise "0".
        req.reservation = rb_shi.isChecked() ? "1" : "0";
        req.reservtype = reservtype;
        req.reservtime = reservtime;
        CategoryJsonBean bean = new CategoryJsonBean();
        bean.categoryIds = categoryIds;
        bean.summary = summary;
        // The category ids and the summary are wrapped in a one-element list, so they are sent as
        // a JSON array.
        req.categoryJson = JSON.toJSONString(Collections.singletonList(bean));
        NetWorkTools.imSaveSummary(req, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                // The response object is shown as the message on both success and failure; only
                // success closes the page.
                Utils.showToast(ImSummaryActivity.this, (String) o);
                if (success) {
                    finish();
                }
            }
        });
    }
}
