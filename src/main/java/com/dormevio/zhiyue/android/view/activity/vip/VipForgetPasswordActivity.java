package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 找回密码: 服务端给账号发验证码，凭验证码设新密码；成功返回 RESULT_OK
 */
public class VipForgetPasswordActivity extends FrameActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_forget_password);
        initSlidingMenu();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.vip_forget_password);
        findViewById(R.id.vip_btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.vip_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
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

    private UserManager userManager() {
        return ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserManager();
    }

    private void sendCode() {
        final String username = text(R.id.vip_edit_username).trim();
        if (StringUtils.isBlank(username)) {
            showHint(getString(R.string.vip_username_empty));
            return;
        }
        new Task() {
            @Override
            Object run() throws Exception {
                return userManager().forgetPassword(username);
            }

            @Override
            void done(Object result) {
                ActionMessage message = (ActionMessage) result;
                showHint(StringUtils.isNotBlank(message.getMessage()) ? message.getMessage()
                        : getString(R.string.vip_code_sent));
            }
        }.execute();
    }

    private void resetPassword() {
        final String username = text(R.id.vip_edit_username).trim();
        final String code = text(R.id.vip_edit_code).trim();
        final String password = text(R.id.vip_edit_password);
        if (StringUtils.isBlank(username)) {
            showHint(getString(R.string.vip_username_empty));
        } else if (StringUtils.isBlank(code)) {
            showHint(getString(R.string.vip_code_empty));
        } else if (password.length() < 6) {
            showHint(getString(R.string.vip_password_short));
        } else if (!password.equals(text(R.id.vip_edit_password_again))) {
            showHint(getString(R.string.vip_password_not_same));
        } else {
            new Task() {
                @Override
                Object run() throws Exception {
                    // 只设新密码，登录仍走登录页
                    return ((ZhiyueApplication) getApplication()).getZhiyueModel().getApi()
                            .resetPassword(username, code, password);
                }

                @Override
                void done(Object result) {
                    notice(R.string.vip_reset_password_success);
                    setResult(RESULT_OK);
                    finish();
                }
            }.execute();
        }
    }

    private abstract class Task extends AsyncTask<Void, Void, Object> {
        Exception e;

        abstract Object run() throws Exception;

        abstract void done(Object result);

        @Override
        protected void onPreExecute() {
            findViewById(R.id.vip_text_hint).setVisibility(View.GONE);
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                return run();
            } catch (Exception ex) {
                e = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            if (e != null)
                showHint(getString(R.string.action_fail) + "：" + e.getMessage());
            else
                done(result);
        }
    }
}
