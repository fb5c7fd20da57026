/*
 * Static page with a fixed title and a back control that only finishes the activity. It reads no
 * extras and loads no data, so opening it from anywhere needs nothing but the class. Its content
 * comes entirely from the activity_temp layout.
 */
package com.pribevo.app.asiptest.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.utils.CompactUtil;

import org.linphone.R;

/**
 * 通知的测试页面（NoticeTools的type 1）
 */
public class TempActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("通知");
    }
}
