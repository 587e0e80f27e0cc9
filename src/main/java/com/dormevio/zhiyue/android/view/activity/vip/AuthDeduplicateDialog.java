/*
 * Alert dialog with a fixed title, a message and one positive button. The button has a null
 * listener, so pressing it only dismisses the dialog.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;

/**
 * 第三方账号已绑定到别的用户时的说明
 */
public class AuthDeduplicateDialog extends AlertDialog {

    public AuthDeduplicateDialog(Context context) {
        super(context);
        setTitle(R.string.vip_auth_dedup_title);
        setMessage(context.getString(R.string.vip_auth_dedup_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.vip_auth_dedup_ok), (DialogInterface.OnClickListener) null);
    }
}
