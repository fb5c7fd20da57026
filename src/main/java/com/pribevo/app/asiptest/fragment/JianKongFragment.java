/*
 * Shows call-monitoring figures. refresh requests them through NetWorkTools.monitor and, on
 * success, copies three counters into the header and rebuilds the list adapter from the "list"
 * array of the same response. It refreshes when the view is created and again each time the
 * fragment is shown after being hidden. A tap on the statistics row opens HuJiaoTongJiActivity.
 */
package com.pribevo.app.asiptest.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.activity.HuJiaoTongJiActivity;
import com.pribevo.app.asiptest.adapter.HuJiaoJianKongAdapter;
import com.pribevo.app.asiptest.bean.HuJiaoJianKongBean;
import com.pribevo.app.asiptest.bean.ZuoXiStatusBean;
import com.pribevo.app.asiptest.utils.NetWorkTools;

import org.linphone.R;

/**
 * 监控统计：未接、排队、通话中的数量与各坐席的状态；进入呼叫统计
 */
public class JianKongFragment extends BaseFragment implements View.OnClickListener {

    TextView tv_misscount, tv_queuecount, tv_callingcount;
    ListView listview;

    /**
     * Stores content under "ARGS" so the arguments survive the fragment being recreated.
     */
    public static JianKongFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        JianKongFragment fragment = new JianKongFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jiankong, container, false);
        tv_misscount = (TextView) view.findViewById(R.id.tv_misscount);
        tv_queuecount = (TextView) view.findViewById(R.id.tv_queuecount);
        tv_callingcount = (TextView) view.findViewById(R.id.tv_callingcount);
        listview = (ListView) view.findViewById(R.id.listview);
        view.findViewById(R.id.rl_tongji).setOnClickListener(this);
        refresh();
        return view;
    }

    /**
     * Fires when a show or hide transaction toggles visibility, not on creation; onCreateView
     * covers the first load.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            refresh();
        }
    }

    public void refresh() {
        NetWorkTools.monitor(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                // Skips the update when the fragment is detached, since its views are no longer
                // shown.
                if (success && getActivity() != null) {
                    JSONObject data = (JSONObject) o;
                    // One JSON object supplies both the counters, mapped onto HuJiaoJianKongBean's
                    // fields, and the per-agent array read below.
                    HuJiaoJianKongBean counts = data.toJavaObject(HuJiaoJianKongBean.class);
                    tv_misscount.setText(String.valueOf(counts.MISSCOUNT));
                    tv_queuecount.setText(String.valueOf(counts.QUEUECOUNT));
                    tv_callingcount.setText(String.valueOf(counts.CALLINGCOUNT));
                    // A new adapter on each refresh replaces the previous rows entirely rather
                    // than updating them.
                    listview.setAdapter(new HuJiaoJianKongAdapter(getActivity(),
                            data.getJSONArray("list").toJavaList(ZuoXiStatusBean.class), null));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_tongji) {
            startActivity(new Intent(getActivity(), HuJiaoTongJiActivity.class));
        }
    }
}
