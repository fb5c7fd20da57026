/*
 * Settings screen whose three checkboxes mirror the static flags MyApplication.NoticeSetNotice,
 * NoticeSetVoice and NoticeSetVibrate. Each toggle updates the static flag for the running process
 * and writes the same value through SpUtils under a key equal to the field name, so memory and
 * storage stay in step. The other rows open ImSetActivity or send the "ACTION_GETVERSION"
 * broadcast for whatever receiver handles version checks.
 */
package com.pribevo.app.asiptest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.SpUtils;

import org.linphone.R;

/**
 * 设置：新消息通知、声音与振动开关，会话设置，检查更新
 */
public class SetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    CheckBox cb_notice, cb_voice, cb_vibrate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        cb_notice = (CheckBox) findViewById(R.id.cb_notice);
        cb_voice = (CheckBox) findViewById(R.id.cb_voice);
        cb_vibrate = (CheckBox) findViewById(R.id.cb_vibrate);
        // The initial states are set before the listeners are attached, so restoring them does not
        // fire onCheckedChanged and rewrite the stored values.
        cb_notice.setChecked(MyApplication.NoticeSetNotice);
        cb_voice.setChecked(MyApplication.NoticeSetVoice);
        cb_vibrate.setChecked(MyApplication.NoticeSetVibrate);
        cb_notice.setOnCheckedChangeListener(this);
        cb_voice.setOnCheckedChangeListener(this);
        cb_vibrate.setOnCheckedChangeListener(this);
        findViewById(R.id.rl_imset).setOnClickListener(this);
        findViewById(R.id.rl_version).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_notice) {
            // The static flag and the stored value are written together, so the rest of the app
            // sees the change at once without rereading preferences.
            MyApplication.NoticeSetNotice = isChecked;
            SpUtils.setBoolean(this, "NoticeSetNotice", isChecked);
        } else if (id == R.id.cb_voice) {
            MyApplication.NoticeSetVoice = isChecked;
            SpUtils.setBoolean(this, "NoticeSetVoice", isChecked);
        } else if (id == R.id.cb_vibrate) {
            MyApplication.NoticeSetVibrate = isChecked;
            SpUtils.setBoolean(this, "NoticeSetVibrate", isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.rl_imset) {
            startActivity(new Intent(this, ImSetActivity.class));
        } else if (id == R.id.rl_version) {
            // Only sends the broadcast. This screen does no version check itself and shows no
            // result.
            sendBroadcast(new Intent("ACTION_GETVERSION"));
        }
    }
}
