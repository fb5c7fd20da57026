/*
 * Lists system messages fetched once from NetWorkTools.messageList into a list shared with
 * MessageAdapter, which gets this activity as its click listener. Row controls carry their MsgBean
 * as a tag under their own id, so onClick can either mark a message read through refresh or delete
 * it. Each action changes the local list only after the server reports success, and then redraws
 * the adapter.
 */
package com.pribevo.app.asiptest.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.adapter.MessageAdapter;
import com.pribevo.app.asiptest.bean.MsgBean;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;

import java.util.ArrayList;
import java.util.List;

import org.linphone.R;

/**
 * 系统消息：左滑可标为已读或删除，点击查看详情并标为已读
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    ListView listview;
    /**
     * Shared by reference with the adapter. It is changed in place and never replaced, so the
     * adapter always sees the current contents.
     */
    List<MsgBean> list = new ArrayList<>();
    MessageAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("消息");
        listview = (ListView) findViewById(R.id.listview);
        // The screen width in pixels is handed to the adapter for sizing its swipeable rows.
        adapter = new MessageAdapter(this, list, this, getResources().getDisplayMetrics().widthPixels);
        listview.setAdapter(adapter);
        NetWorkTools.messageList(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if (success) {
                    // Clearing and then adding keeps the same list instance. A failed load leaves
                    // the list untouched, which is empty on first open.
                    list.clear();
                    list.addAll((List<MsgBean>) o);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 把一条消息标为已读
     */
    public void refresh(final String msgId) {
        // Every bean whose id equals msgId gets isRead set to "0", so duplicate ids are all
        // updated. A bean with a null id would make equals throw here.
        NetWorkTools.messageRead(msgId, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if (success) {
                    for (MsgBean bean : list) {
                        if (bean.getId().equals(msgId)) {
                            bean.setIsRead("0");
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.rl_read) {
            // The MsgBean comes from the tag stored under R.id.rl_read on the clicked view.
            refresh(((MsgBean) v.getTag(R.id.rl_read)).getId());
        } else if (id == R.id.rl_cancle) {
            // The bean is captured so the callback removes this exact entry. The removal happens
            // only after the server confirms the delete.
            final MsgBean bean = (MsgBean) v.getTag(R.id.rl_cancle);
            NetWorkTools.messageDelete(bean.getId(), new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object o) {
                    if (success) {
                        list.remove(bean);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
