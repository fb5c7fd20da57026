/*
 * Shows a visitor's details and linked contact, loaded by imVisitor using the userid from the
 * intent. Linking opens ContactsActivity and adding opens ContactEditActivity with type 2; both
 * receive userid and agentserviceid. Results come back through onActivityResult, which either
 * chains into linking or reloads the page so the new link shows.
 */
package com.pribevo.app.asiptest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;

import org.linphone.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 客户资料：访客的资料和已关联的联系人；可关联已有联系人或新增联系人
 */
public class KeHuXinXiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell the two child pages apart in onActivityResult.
     */
    static final int REQUEST_LINK = 100, REQUEST_NEW = 200;
    TextView tv_username, tv_channel, tv_phone, tv_email, tv_logindate, tv_contact;
    String userid, agentserviceid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kehuxinxi);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("客户资料");
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_channel = (TextView) findViewById(R.id.tv_channel);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_logindate = (TextView) findViewById(R.id.tv_logindate);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        findViewById(R.id.tv_link).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        userid = getIntent().getStringExtra("userid");
        agentserviceid = getIntent().getStringExtra("agentserviceid");
        load();
    }

    public void load() {
        NetWorkTools.imVisitor(userid, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if (success) {
                    JSONObject data = (JSONObject) o;
                    tv_username.setText(data.getString("username"));
                    tv_channel.setText(data.getString("channel"));
                    tv_phone.setText(data.getString("phone"));
                    tv_email.setText(data.getString("email"));
                    // logindate is read as epoch milliseconds; getLongValue yields 0 when the
                    // field is absent, which formats as the epoch start in the device time zone.
                    tv_logindate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(data.getLongValue("logindate"))));
                    // A missing contact object means nothing is linked yet.
                    JSONObject contact = data.getJSONObject("contact");
                    tv_contact.setText(contact == null ? "暂未关联联系人"
                            : contact.getString("name") + "  " + contact.getString("mobileno"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.tv_link) {
            link();
        } else if (id == R.id.tv_add) {
            Intent intent = new Intent(this, ContactEditActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("userid", userid);
            intent.putExtra("agentserviceid", agentserviceid);
            startActivityForResult(intent, REQUEST_NEW);
        }
    }

    void link() {
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("userid", userid);
        intent.putExtra("agentserviceid", agentserviceid);
        startActivityForResult(intent, REQUEST_LINK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child page changes nothing; only RESULT_OK leads to chaining or a reload.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_NEW) {
                // 新增的联系人再到联系人列表中关联
                link();
            } else {
                // Any other request code here is REQUEST_LINK; reloading shows the newly linked
                // contact.
                load();
            }
        }
    }
}
