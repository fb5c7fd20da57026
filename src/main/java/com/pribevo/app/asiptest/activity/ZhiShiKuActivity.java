/*
 * Searchable knowledge list built on the activity_contacts layout, with the search hint changed to
 * a question prompt. search asks NetWorkTools.searchKnowledge for one page of 20 results matching
 * the trimmed query; page 0 replaces the list and later pages append to it. Scrolling to the last
 * row loads the next page while hasMore is true. Tapping an answer row returns its text to the
 * caller as RESULT_OK with the extra "answer".
 */
package com.pribevo.app.asiptest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.adapter.ZhiShiKuAdapter;
import com.pribevo.app.asiptest.bean.req.SearchKnowledgeReq;
import com.pribevo.app.asiptest.bean.resp.KnowledgeResp;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.linphone.R;

/**
 * 知识库：按问题搜索，点击答案以"answer"返回聊天
 */
public class ZhiShiKuActivity extends BaseActivity implements View.OnClickListener {

    EditText et_sousuo;
    ListView listview;
    List<KnowledgeResp> list = new ArrayList<>();
    ZhiShiKuAdapter adapter;
    /**
     * Last page that loaded successfully. It is set only in the response, so after a failed
     * request the next scroll asks for the same page again.
     */
    int nowPage;
    /**
     * True when the last page came back full with exactly 20 items; a short or empty page stops
     * further loading. Example: 45 matches come as pages of 20, 20 and 5, and after the third
     * hasMore is false.
     */
    boolean hasMore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("知识库");
        et_sousuo = (EditText) findViewById(R.id.et_sousuo);
        et_sousuo.setHint("请输入问题");
        findViewById(R.id.rl_sousuo).setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new ZhiShiKuAdapter(this, list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter stores each row's answer string under the R.id.rl_all tag of the
                // clicked view.
                String answer = (String) v.getTag(R.id.rl_all);
                setResult(RESULT_OK, new Intent().putExtra("answer", answer));
                finish();
            }
        });
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row visible and the previous page
                // was full. It then requests nowPage + 1.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && hasMore) {
                    search(nowPage + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        search(0);
    }

    /**
     * 按问题分页搜索（页码从0起，每页20条）
     */
    public void search(final int page) {
        SearchKnowledgeReq req = new SearchKnowledgeReq();
        req.page = String.valueOf(page);
        req.size = "20";
        // The current field text is read on every call, including paging calls.
        req.question = et_sousuo.getText().toString().trim();
        NetWorkTools.searchKnowledge(req, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if (success) {
                    List<KnowledgeResp> result = (List<KnowledgeResp>) o;
                    nowPage = page;
                    hasMore = result.size() == 20;
                    // Page 0 clears the list first, so a new search replaces the old results.
                    // Later pages only append.
                    if (page == 0) {
                        list.clear();
                    }
                    list.addAll(result);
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
        } else if (id == R.id.rl_sousuo) {
            // Hides the keyboard, then restarts the search from page 0.
            Utils.hiddenKeybord(this, et_sousuo);
            search(0);
        }
    }
}
