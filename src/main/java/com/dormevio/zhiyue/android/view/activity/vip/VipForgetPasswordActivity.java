/*
 * Two-step password reset. The first button asks the server, through UserManager, to send a
 * verification code for the username; the second sends the username, code and new password through
 * the API. Both run as VipFormActivity tasks, which show progress, disable the submit button and
 * put any exception message in the hint view. Only a successful reset sets RESULT_OK and closes
 * the page.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * 找回密码: 服务端给账号发验证码，凭验证码设新密码；成功返回 RESULT_OK
 */
public class VipForgetPasswordActivity extends VipFormActivity {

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

    /**
     * Looked up from the application's model on each call rather than kept in a field.
     */
    private UserManager userManager() {
        return ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserManager();
    }

    private void sendCode() {
        final String username = text(R.id.vip_edit_username).trim();
        if (StringUtils.isBlank(username)) {
            showHint(getString(R.string.vip_username_empty));
            return;
        }
        // Any exception message is appended after this prefix in the hint. While the code request
        // runs, the submit button is disabled as well.
        new Task(getString(R.string.action_fail) + "：") {
            @Override
            Object run() throws Exception {
                return userManager().forgetPassword(username);
            }

            @Override
            void done(Object result) {
                // A non-blank server message takes priority over the default code-sent text.
                ActionMessage message = (ActionMessage) result;
                showHint(StringUtils.isNotBlank(message.getMessage()) ? message.getMessage()
                        : getString(R.string.vip_code_sent));
            }
        }.execute();
    }

    private void resetPassword() {
        final String username = text(R.id.vip_edit_username).trim();
        final String code = text(R.id.vip_edit_code).trim();
        // The password is not trimmed, matching checkPassword's length rule. For example, "  abc "
        // counts as six characters.
        final String password = text(R.id.vip_edit_password);
        // The checks stop at the first failure, so only one hint shows at a time.
        if (StringUtils.isBlank(username)) {
            showHint(getString(R.string.vip_username_empty));
        } else if (StringUtils.isBlank(code)) {
            showHint(getString(R.string.vip_code_empty));
        } else if (checkPassword(password)) {
            new Task(getString(R.string.action_fail) + "：") {
                @Override
                Object run() throws Exception {
                    // 只设新密码，登录仍走登录页
                    return ((ZhiyueApplication) getApplication()).getZhiyueModel().getApi()
                            .resetPassword(username, code, password);
                }

                @Override
                void done(Object result) {
                    // Only reached without an exception. The result is set before finish so the
                    // caller receives RESULT_OK.
                    notice(R.string.vip_reset_password_success);
                    setResult(RESULT_OK);
                    finish();
                }
            }.execute();
        }
    }
}
