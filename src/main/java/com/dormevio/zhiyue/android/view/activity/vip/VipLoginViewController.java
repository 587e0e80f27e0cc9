/*
 * Binds a login form to the user manager. The button checks that username and password are not
 * blank, then LoginTask calls UserManager.login off the UI thread. While the request runs, the
 * progress view shows and the button is disabled. On failure the hint view shows the exception
 * message or a default text; on success the optional callback runs. LoginView only bundles the
 * widgets, so the same logic can drive any layout that supplies them.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

/**
 * 账号登录: 用户名和密码交给服务端，失败时显示服务端的说明
 */
public class VipLoginViewController {

    /**
     * Called on the UI thread from onPostExecute, after login returned a non-null user.
     */
    public interface LoginSuccessCallback {
        void onSuccess();
    }

    /**
     * Holds the views the caller passes in; none are looked up here.
     */
    public static class LoginView {
        final AutoHideSoftInputEditView username;
        final AutoHideSoftInputEditView password;
        final Button btnLogin;
        final TextView hintMsg;
        final View loadingField;

        public LoginView(AutoHideSoftInputEditView username, AutoHideSoftInputEditView password, Button btnLogin,
                TextView hintMsg, View loadingField) {
            this.username = username;
            this.password = password;
            this.btnLogin = btnLogin;
            this.hintMsg = hintMsg;
            this.loadingField = loadingField;
        }
    }

    final LoginView view;
    final ZhiyueApplication application;
    /**
     * Optional. When it is not set, a successful login only hides the progress view and re-enables
     * the button.
     */
    LoginSuccessCallback loginSuccessCallback;

    public VipLoginViewController(LoginView view, ZhiyueApplication application) {
        this.view = view;
        this.application = application;
        // The listener is attached in the constructor, so the form works as soon as the controller
        // exists.
        view.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    public void setLoginSuccessCallback(LoginSuccessCallback loginSuccessCallback) {
        this.loginSuccessCallback = loginSuccessCallback;
    }

    private void login() {
        // The username is trimmed but the password is not. The blank checks stop at the first
        // empty field.
        String username = view.username.getText().toString().trim();
        String password = view.password.getText().toString();
        if (StringUtils.isBlank(username)) {
            showHint(application.getString(R.string.vip_username_empty));
        } else if (StringUtils.isBlank(password)) {
            showHint(application.getString(R.string.vip_password_empty));
        } else {
            new LoginTask(username, password).execute();
        }
    }

    private void showHint(String msg) {
        view.hintMsg.setText(msg);
        view.hintMsg.setVisibility(View.VISIBLE);
    }

    /**
     * The result type is the failure itself: null means the login succeeded.
     */
    private class LoginTask extends AsyncTask<Void, Void, Exception> {
        final String username;
        final String password;

        LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            view.hintMsg.setVisibility(View.GONE);
            view.loadingField.setVisibility(View.VISIBLE);
            view.btnLogin.setEnabled(false);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                User user = application.getZhiyueModel().getUserManager().login(username, password);
                // A null user becomes an exception with the default failure text, so onPostExecute
                // has a single failure path.
                return user == null ? new Exception(application.getString(R.string.login_fail)) : null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            view.loadingField.setVisibility(View.GONE);
            view.btnLogin.setEnabled(true);
            if (e != null) {
                // An exception with a blank or null message falls back to the default login-failed
                // text.
                showHint(StringUtils.isBlank(e.getMessage()) ? application.getString(R.string.login_fail) : e.getMessage());
            } else if (loginSuccessCallback != null) {
                loginSuccessCallback.onSuccess();
            }
        }
    }
}
