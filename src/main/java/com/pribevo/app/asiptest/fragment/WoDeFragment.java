/*
 * Shows the signed-in account's name, account and department, and routes taps on three rows to
 * other screens or to the host's exit dialog. The labels are filled in onResume from MyApplication
 * fields and the saved "organ" preference rather than from a request, and onHiddenChanged reuses
 * onResume when the fragment is shown again.
 */
package com.pribevo.app.asiptest.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.activity.MessageActivity;
import com.pribevo.app.asiptest.activity.ShengWenRenZhengActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.utils.SpUtils;

import org.linphone.R;

/**
 * 我的：坐席的姓名、账号和部门；声纹认证、消息与退出登录
 */
public class WoDeFragment extends BaseFragment implements View.OnClickListener {

    TextView tv_name, tv_account, tv_organ;

    /**
     * Stores content under "ARGS" so the arguments survive the fragment being recreated.
     */
    public static WoDeFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        WoDeFragment fragment = new WoDeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wode, container, false);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_account = (TextView) view.findViewById(R.id.tv_account);
        tv_organ = (TextView) view.findViewById(R.id.tv_organ);
        view.findViewById(R.id.rl_shengwen).setOnClickListener(this);
        view.findViewById(R.id.rl_message).setOnClickListener(this);
        view.findViewById(R.id.rl_exit).setOnClickListener(this);
        return view;
    }

    /**
     * The labels are filled here rather than in onCreateView, so they show current values each
     * time the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        tv_name.setText(MyApplication.uname);
        tv_account.setText("账号：" + MyApplication.username);
        // The department comes from SpUtils under "organ", so it reflects whatever value was last
        // stored there.
        tv_organ.setText("部门：" + SpUtils.getString(MyApplication.instance, "organ"));
    }

    /**
     * Hide and show transactions do not call onResume, so showing the fragment again calls it
     * directly to refresh the labels.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_shengwen) {
            startActivity(new Intent(getActivity(), ShengWenRenZhengActivity.class));
        } else if (id == R.id.rl_message) {
            startActivity(new Intent(getActivity(), MessageActivity.class));
        } else if (id == R.id.rl_exit) {
            ((HomeActivity) getActivity()).showExitWindow();
        }
    }
}
