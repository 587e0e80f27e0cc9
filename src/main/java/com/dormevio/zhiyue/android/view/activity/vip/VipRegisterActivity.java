/*
 * Registration form. It checks the username, display name and password in that order and shows the
 * first problem in the hint view. It then registers through UserManager in a VipFormActivity task.
 * On success it shows a notice, sets RESULT_OK and finishes. On failure the hint shows the
 * register-failed text followed by the exception message.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * 注册新账号；成功后已登录，返回 RESULT_OK
 */
public class VipRegisterActivity extends VipFormActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_register);
        initSlidingMenu();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.vip_register);
        findViewById(R.id.vip_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        final String username = text(R.id.vip_edit_username).trim();
        final String name = text(R.id.vip_edit_name).trim();
        // Left untrimmed so checkPassword counts spaces toward the six-character minimum.
        final String password = text(R.id.vip_edit_password);
        if (StringUtils.isBlank(username)) {
            showHint(getString(R.string.vip_username_empty));
        } else if (StringUtils.isBlank(name)) {
            showHint(getString(R.string.vip_name_empty));
        } else if (checkPassword(password)) {
            // The prefix is used as given, so the exception message follows it with no separator.
            new Task(getString(R.string.vip_register_fail)) {
                @Override
                Object run() throws Exception {
                    return ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserManager()
                            .register(username, password, name);
                }

                @Override
                void done(Object result) {
                    notice(R.string.vip_register_success);
                    setResult(RESULT_OK);
                    finish();
                }
            }.execute();
        }
    }
}
