/*
 * Shared helpers for the register and forget-password screens. Their layouts must contain the hint
 * view, the header progress view and the submit button that these helpers look up by id.
 * checkPassword validates the two password fields, and Task runs a call off the UI thread. Task
 * catches the call's exception in the background and reports it on the UI thread either as a hint
 * or by calling done.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 注册与找回密码页共用: 读输入, 显示提示, 检查密码, 后台提交
 */
abstract class VipFormActivity extends FrameActivity {

    /**
     * Returns the raw text, untrimmed; callers trim where they need to.
     */
    String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    void showHint(String msg) {
        TextView hint = (TextView) findViewById(R.id.vip_text_hint);
        hint.setText(msg);
        hint.setVisibility(View.VISIBLE);
    }

    /** 密码至少 6 位且两次输入一致; 否则显示提示, 返回 false */
    boolean checkPassword(String password) {
        // Length counts characters as typed. "12345" fails with the too-short hint. "123456" with
        // a different second entry fails with the mismatch hint.
        if (password.length() < 6)
            showHint(getString(R.string.vip_password_short));
        else if (!password.equals(text(R.id.vip_edit_password_again)))
            showHint(getString(R.string.vip_password_not_same));
        else
            return true;
        return false;
    }

    /** 后台执行 run(), 其间提交按钮不可用; 失败时提示 fail 加异常信息 */
    abstract class Task extends AsyncTask<Void, Void, Object> {
        /**
         * Prefix placed before the exception message in the failure hint.
         */
        final String fail;
        /**
         * Written in doInBackground and read in onPostExecute, so each task instance reports only
         * its own failure.
         */
        Exception e;

        Task(String fail) {
            this.fail = fail;
        }

        abstract Object run() throws Exception;

        abstract void done(Object result);

        @Override
        protected void onPreExecute() {
            // Clears the previous hint so an old error does not stay on screen while the request
            // runs.
            findViewById(R.id.vip_text_hint).setVisibility(View.GONE);
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            findViewById(R.id.vip_btn_submit).setEnabled(false);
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
            // Re-enabled after both success and failure so the user can submit again.
            findViewById(R.id.vip_btn_submit).setEnabled(true);
            // An exception takes precedence. A null result with no exception still goes to done.
            if (e != null)
                showHint(fail + e.getMessage());
            else
                done(result);
        }
    }
}
