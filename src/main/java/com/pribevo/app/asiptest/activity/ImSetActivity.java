/*
 * Settings screen with a back button and one row that opens ImSortActivity. The static instance
 * field exposes the running activity to other code from onCreate until the activity pauses while
 * finishing.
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
 *@描述: 会话设置
 *
 *
 */
public class ImSetActivity extends BaseActivity implements View.OnClickListener{
    RelativeLayout rl_back;
    TextView tv_title;
    RelativeLayout rl_huihuapaixu;

    /**
     * Set in onCreate and cleared in onPause only when finishing; it holds the last created
     * screen.
     */
    public static ImSetActivity instance = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imset);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        instance = this;
        initView();
    }

    public void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        rl_huihuapaixu = (RelativeLayout) findViewById(R.id.rl_huihuapaixu);

        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        rl_huihuapaixu.setOnClickListener(this);
        tv_title.setText("会话设置");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing to open ImSortActivity keeps the reference, because only a finishing pause
        // clears it.
        if (this != null && this.isFinishing()) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.rl_huihuapaixu) {
            Intent intent = new Intent(this, ImSortActivity.class);
            startActivity(intent);
        }
    }
}
