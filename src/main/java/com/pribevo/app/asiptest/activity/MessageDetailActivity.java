/*
 * Shows one message passed in the "MsgBean" serializable extra. The title becomes the heading, the
 * sender name and creation date, joined by two spaces, become the subtitle, and the content fills
 * the body. Without the extra, bean is null and the getter calls throw, so callers must always
 * supply it.
 */
package com.pribevo.app.asiptest.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.bean.MsgBean;
import com.pribevo.app.asiptest.utils.CompactUtil;

import org.linphone.R;

/**
 * 消息详情（extra "MsgBean"）
 */
public class MessageDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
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
        // A null sender or date shows as the text "null" in the subtitle, because Java string
        // concatenation converts null that way.
        MsgBean bean = (MsgBean) getIntent().getSerializableExtra("MsgBean");
        ((TextView) findViewById(R.id.tv_title)).setText("消息详情");
        ((TextView) findViewById(R.id.tv_head)).setText(bean.getTitle());
        ((TextView) findViewById(R.id.tv_sub)).setText(bean.getSenderName() + "  " + bean.getCreateDate());
        ((TextView) findViewById(R.id.tv_content)).setText(bean.getContent());
    }
}
