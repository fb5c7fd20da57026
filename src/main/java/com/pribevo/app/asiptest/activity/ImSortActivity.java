/*
 * Lets the user pick one of two session sort modes, stored as the int preference "ImSortType"
 * through SpUtils. On opening, the stored value decides which option's check icon is visible: 0
 * marks option 1 and 1 marks option 2. Each tap saves the new value, swaps the icons and sends an
 * "ACTION_SORTLIST" broadcast so that receivers can re-sort.
 */
package com.pribevo.app.asiptest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.SpUtils;

import org.linphone.R;

/**
 *@描述: 会话排序
 *
 *
 */
public class ImSortActivity extends BaseActivity implements View.OnClickListener{
    RelativeLayout rl_back;
    TextView tv_title;
    RelativeLayout rl_option1,rl_option2;
    ImageView im_option1, im_option2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imsort);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        initView();
    }

    public void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_option1 = (RelativeLayout) findViewById(R.id.rl_option1);
        rl_option2 = (RelativeLayout) findViewById(R.id.rl_option2);
        im_option1 = (ImageView) findViewById(R.id.im_option1);
        im_option2 = (ImageView) findViewById(R.id.im_option2);

        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        tv_title.setText("会话排序");
        rl_option1.setOnClickListener(this);
        rl_option2.setOnClickListener(this);

        // A stored value other than 0 or 1 matches neither branch, so both icons keep their layout
        // visibility.
        if (SpUtils.getInt(this,"ImSortType")== 0) {
            im_option1.setVisibility(View.VISIBLE);
            im_option2.setVisibility(View.GONE);
        } else if (SpUtils.getInt(this, "ImSortType") == 1) {
            im_option1.setVisibility(View.GONE);
            im_option2.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.rl_option1) {
            // The value is saved before the broadcast, so a receiver that reads "ImSortType" sees
            // the new mode.
            SpUtils.setInt(this, "ImSortType", 0);
            im_option1.setVisibility(View.VISIBLE);
            im_option2.setVisibility(View.GONE);
            Intent intent = new Intent();
            // The broadcast carries only the action and no extras; receivers have to read the mode
            // from the preference.
            intent.setAction("ACTION_SORTLIST");
            sendBroadcast(intent);
        } else if (id == R.id.rl_option2) {
            // Same steps as option 1, with value 1 and the icons reversed.
            SpUtils.setInt(this, "ImSortType", 1);
            im_option1.setVisibility(View.GONE);
            im_option2.setVisibility(View.VISIBLE);
            Intent intent2 = new Intent();
            intent2.setAction("ACTION_SORTLIST");
            sendBroadcast(intent2);
        }
    }

}
