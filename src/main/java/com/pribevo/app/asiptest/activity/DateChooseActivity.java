/*
 * Date-range picker for statistics that reuses the call-record search layout with the keyword row
 * hidden. Fields are prefilled through CallRecordSearchActivity.day() and edited with its shared
 * chooseDate() picker. Clear empties both fields but keeps the page open. Confirm returns both
 * texts through setResult, where an empty string means no bound.
 */
package com.pribevo.app.asiptest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.utils.CompactUtil;

import org.linphone.R;

/**
 * 选择统计的起止日期：传入mStartTime、mEndTime，确定时返回timeStr、timeStr2（yyyy-MM-dd，可为空）
 */
public class DateChooseActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_starttime, tv_endtime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the search page; only ll_word is hidden below.
        setContentView(R.layout.activity_callrecord_search);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("选择日期");
        findViewById(R.id.ll_word).setVisibility(View.GONE);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_starttime.setText(CallRecordSearchActivity.day(getIntent().getStringExtra("mStartTime")));
        tv_endtime.setText(CallRecordSearchActivity.day(getIntent().getStringExtra("mEndTime")));
        tv_starttime.setOnClickListener(this);
        tv_endtime.setOnClickListener(this);
        TextView tv_reset = (TextView) findViewById(R.id.tv_reset);
        // Unlike the search page, clearing neither broadcasts nor finishes; the emptied range
        // reaches the caller only if confirm is tapped.
        tv_reset.setText("清空");
        tv_reset.setOnClickListener(this);
        TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setText("确定");
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.tv_starttime || id == R.id.tv_endtime) {
            CallRecordSearchActivity.chooseDate(this, (TextView) v);
        } else if (id == R.id.tv_reset) {
            tv_starttime.setText("");
            tv_endtime.setText("");
        } else if (id == R.id.tv_confirm) {
            Intent intent = new Intent();
            // Values are returned as displayed, so an empty field yields an empty string, not
            // null.
            intent.putExtra("timeStr", tv_starttime.getText().toString());
            intent.putExtra("timeStr2", tv_endtime.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
