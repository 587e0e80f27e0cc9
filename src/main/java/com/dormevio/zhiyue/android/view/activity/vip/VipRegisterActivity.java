package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 注册新账号；成功后已登录，返回 RESULT_OK
 */
public class VipRegisterActivity extends FrameActivity {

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

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void showHint(String msg) {
        TextView hint = (TextView) findViewById(R.id.vip_text_hint);
        hint.setText(msg);
        hint.setVisibility(View.VISIBLE);
    }

    private void register() {
        final String username = text(R.id.vip_edit_username).trim();
        final String name = text(R.id.vip_edit_name).trim();
        final String password = text(R.id.vip_edit_password);
        if (StringUtils.isBlank(username)) {
            showHint(getString(R.string.vip_username_empty));
        } else if (StringUtils.isBlank(name)) {
            showHint(getString(R.string.vip_name_empty));
        } else if (password.length() < 6) {
            showHint(getString(R.string.vip_password_short));
        } else if (!password.equals(text(R.id.vip_edit_password_again))) {
            showHint(getString(R.string.vip_password_not_same));
        } else {
            new AsyncTask<Void, Void, Exception>() {
                @Override
                protected void onPreExecute() {
                    findViewById(R.id.vip_text_hint).setVisibility(View.GONE);
                    findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    findViewById(R.id.vip_btn_submit).setEnabled(false);
                }

                @Override
                protected Exception doInBackground(Void... params) {
                    try {
                        ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserManager()
                                .register(username, password, name);
                        return null;
                    } catch (Exception e) {
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(Exception e) {
                    findViewById(R.id.header_progress).setVisibility(View.GONE);
                    findViewById(R.id.vip_btn_submit).setEnabled(true);
                    if (e != null) {
                        showHint(getString(R.string.vip_register_fail) + e.getMessage());
                    } else {
                        notice(R.string.vip_register_success);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }.execute();
        }
    }
}
