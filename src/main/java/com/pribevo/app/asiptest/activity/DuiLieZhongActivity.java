/*
 * Lists the visitors waiting in the queue, fetched once in onCreate, and opens a chat with the
 * tapped one. The adapter gets this activity as its click listener. A row click is recognised by
 * the tag "rl_all" and carries its AgentuserResp under the R.id.rl_all key, which is forwarded to
 * OnlineHelpChatActivity.
 */
package com.pribevo.app.asiptest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.adapter.DuiLieZhongAdapter;
import com.pribevo.app.asiptest.bean.resp.AgentuserResp;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;

import java.util.ArrayList;
import java.util.List;

import org.linphone.R;

/**
 * 队列中：排队等候的访客；点击打开与该访客的会话
 */
public class DuiLieZhongActivity extends BaseActivity implements View.OnClickListener {

    ListView listview;
    List<AgentuserResp> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("队列中");
        listview = (ListView) findViewById(R.id.listview);
        // The adapter is attached only after a successful response; on failure the list stays
        // empty.
        NetWorkTools.imQueue(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if (success) {
                    list = (List<AgentuserResp>) o;
                    listview.setAdapter(new DuiLieZhongAdapter(DuiLieZhongActivity.this, list, DuiLieZhongActivity.this));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        } else if ("rl_all".equals(v.getTag())) {
            Intent intent = new Intent(this, OnlineHelpChatActivity.class);
            intent.putExtra("AgentuserResp", (AgentuserResp) v.getTag(R.id.rl_all));
            startActivity(intent);
        }
    }
}
