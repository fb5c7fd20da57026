/*
 * Entry screen that skips straight to HomeActivity when MyApplication.access_token is already set,
 * and otherwise shows an account and password form. Pressing the login view sends a LoginReq
 * through NetWorkTools.login. On success it opens HomeActivity, and on failure it toasts the
 * returned text. The other view switches to ShengWenLoginActivity.
 */
package com.pribevo.app.asiptest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.req.LoginReq;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.Utils;

import org.linphone.R;

/**
 * 启动页与账号登录。已保存登录信息时直接进入首页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText et_account, et_password;
    TextView tv_login, tv_shengwen_login;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token check runs before setContentView, so a logged-in user never inflates the form.
        // The return keeps the rest of onCreate from touching views that were never looked up.
        if (!Utils.isEmpty(MyApplication.access_token)) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        CompactUtil.setTranslucentStatus(getWindow());
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_shengwen_login = (TextView) findViewById(R.id.tv_shengwen_login);
        tv_login.setOnClickListener(this);
        tv_shengwen_login.setOnClickListener(this);
        // Prefills only the account with the last known username. The password field always starts
        // empty.
        if (MyApplication.username != null) {
            et_account.setText(MyApplication.username);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_login) {
            LoginReq req = new LoginReq();
            // The account is trimmed, but the password is sent exactly as typed, so leading or
            // trailing spaces are part of it.
            req.username = et_account.getText().toString().trim();
            req.password = et_password.getText().toString();
            // Disabled until the response arrives so repeated taps cannot send overlapping login
            // requests. It is enabled again on both outcomes.
            tv_login.setEnabled(false);
            NetWorkTools.login(req, new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object o) {
                    tv_login.setEnabled(true);
                    if (success) {
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                        finish();
                    } else {
                        // On failure the callback object is cast to String and used as the toast
                        // text.
                        Utils.showToast(LoginActivity.this, (String) o);
                    }
                }
            });
        } else if (id == R.id.tv_shengwen_login) {
            // Finishing here removes the login screen from the back stack when switching to the
            // other login page.
            startActivity(new Intent(this, ShengWenLoginActivity.class));
            finish();
        }
    }
}
