/*
 * Lets any subclass show a floating "return to call" button over its content while a call screen
 * is minimized. Calling dealFloaingView() registers a receiver for two broadcast actions. The show
 * action adds one TextView to the android.R.id.content FrameLayout, and the hide action removes
 * it; the floatingView field records whether the button is present. onDestroy unregisters the
 * receiver only if dealFloaingView() ran.
 */
package com.pribevo.app.asiptest.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 页面基类。dealFloaingView()之后，通话页最小化时（ACTION_SHOW_FLOATING_VIEW）本页显示“返回通话”悬浮按钮，
 * 点击回到通话页；通话结束时（ACTION_HIDE_FLOATING_VIEW）移除
 */
public class BaseActivity extends FragmentActivity {

    private TextView floatingView;
    private BroadcastReceiver floatingReceiver;

    /**
     * Must be called after setContentView, because showing the button looks up the content
     * FrameLayout. The receiver stays registered, even while this page is in the background, until
     * onDestroy.
     */
    public void dealFloaingView() {
        floatingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any action other than show is treated as hide; only the two actions added to the
                // filter below can arrive.
                if ("ACTION_SHOW_FLOATING_VIEW".equals(intent.getAction())) {
                    showFloatingView();
                } else {
                    hideFloatingView();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SHOW_FLOATING_VIEW");
        filter.addAction("ACTION_HIDE_FLOATING_VIEW");
        registerReceiver(floatingReceiver, filter);
    }

    private void showFloatingView() {
        // Guard so repeated show broadcasts never stack a second button.
        if (floatingView != null) {
            return;
        }
        floatingView = new TextView(this);
        floatingView.setText("返回通话");
        floatingView.setTextColor(Color.WHITE);
        floatingView.setBackgroundColor(Color.parseColor("#4DC972"));
        // 12dp converted to pixels; at density 2.0 this gives 24px of padding on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        floatingView.setPadding(padding, padding, padding, padding);
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, InCallScreenActivity.class);
                // REORDER_TO_FRONT brings an existing call screen forward instead of stacking a
                // new instance on top of this page.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        ((FrameLayout) findViewById(android.R.id.content)).addView(floatingView, lp);
    }

    private void hideFloatingView() {
        if (floatingView != null) {
            ((FrameLayout) findViewById(android.R.id.content)).removeView(floatingView);
            // Cleared so a later show broadcast builds a fresh button.
            floatingView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (floatingReceiver != null) {
            unregisterReceiver(floatingReceiver);
        }
    }
}
