/*
 * Pages through the current user's contacts with an optional keyword and links the tapped contact
 * to a call or a visitor. load() requests 20 per page into the shared list behind the adapter.
 * Scrolling to the last row while fewer than totalElements are held fetches the next page, and a
 * search restarts at page 1. link() passes whichever of callid, phone, userid and agentserviceid
 * the caller supplied, and on success returns RESULT_OK.
 */
package com.pribevo.app.asiptest.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.req.GetContactsReq;
import com.pribevo.app.asiptest.bean.req.LinkReq;
import com.pribevo.app.asiptest.bean.resp.ConstactRespBean;
import com.pribevo.app.asiptest.bean.resp.GetContactsResp;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.linphone.R;

/**
 * 选择已有联系人并关联：通话（callid、phone，theType 1）或访客（userid、agentserviceid）。
 * 关联成功后RESULT_OK
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener {

    EditText et_sousuo;
    ListView listview;
    /**
     * Backing list given to the adapter; it is changed in place so notifyDataSetChanged sees every
     * change.
     */
    List<ConstactRespBean> list = new ArrayList<>();
    ArrayAdapter<ConstactRespBean> adapter;
    /**
     * Last page that loaded successfully; it is updated only in the response callback.
     */
    int nowPage = 1;
    /**
     * Server total for the current query; paging stops once list.size() reaches it.
     */
    int totalElements;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("关联联系人");
        et_sousuo = (EditText) findViewById(R.id.et_sousuo);
        findViewById(R.id.rl_sousuo).setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        // simple_list_item_2 has two text lines; getView replaces the default toString text with
        // the name and the mobile number.
        adapter = new ArrayAdapter<ConstactRespBean>(this, android.R.layout.simple_list_item_2, android.R.id.text1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ConstactRespBean bean = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(bean.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(bean.getMobileno());
                return view;
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                link(list.get(position));
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops on the last row; e.g. with 20 rows held and 45
                // in total, page 2 is requested.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                        && list.size() < totalElements) {
                    load(nowPage + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // First load uses whatever the search box holds, normally an empty keyword.
        load(1);
    }

    /**
     * 按关键字（名称或号码）分页取联系人，第1页替换列表
     */
    public void load(final int page) {
        GetContactsReq req = new GetContactsReq();
        req.creater = MyApplication.userid;
        req.p = String.valueOf(page);
        // Page size is fixed at 20; the scroll check relies on totalElements, not on this size.
        req.ps = "20";
        // The keyword is read each time a page is requested, so later pages use the box's current
        // text.
        req.q = et_sousuo.getText().toString().trim();
        NetWorkTools.getContacts(req, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if (success) {
                    GetContactsResp resp = (GetContactsResp) o;
                    // nowPage and totalElements change only on success, so a failed request leaves
                    // paging where it was.
                    nowPage = page;
                    totalElements = resp.getTotalElements();
                    // Page 1 replaces the list and later pages append to it.
                    if (page == 1) {
                        list.clear();
                    }
                    if (resp.getTopicList() != null) {
                        list.addAll(resp.getTopicList());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void link(ConstactRespBean bean) {
        LinkReq req = new LinkReq();
        req.contactsid = bean.getId();
        // Extras the caller did not supply stay null in the request; KeHuXinXiActivity, for
        // example, passes only userid and agentserviceid.
        req.callid = getIntent().getStringExtra("callid");
        req.phone = getIntent().getStringExtra("phone");
        req.userid = getIntent().getStringExtra("userid");
        req.agentserviceid = getIntent().getStringExtra("agentserviceid");
        NetWorkTools.contactsLink(req, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if (success) {
                    Utils.showToast(ContactsActivity.this, "关联成功");
                    // RESULT_OK lets the caller reload its linked contact, as KeHuXinXiActivity
                    // does.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Utils.showToast(ContactsActivity.this, "关联失败");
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
            // The keyboard is hidden before a fresh page-1 search.
            Utils.hiddenKeybord(this, et_sousuo);
            load(1);
        }
    }
}
