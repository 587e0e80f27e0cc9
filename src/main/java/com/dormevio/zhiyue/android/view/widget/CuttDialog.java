/*
 * Builds and shows an AlertDialog with a title, a message, a cancel button and a confirm button,
 * and returns it already showing; the delete variant fixes the confirm text and allows cancelling.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dormevio.zhiyue.android.R;

/**
 * 确认对话框: 标题, 内容, 确认按钮和"取消"
 */
public class CuttDialog {

    public interface ConfirmCallback {
        void onClick(View view);
    }

    public static AlertDialog createConfirmDialog(Context context, LayoutInflater inflater, String title,
            String content, String confirmText, boolean cancelable, final ConfirmCallback callback) {
        // The cancel button has no listener, so it only closes the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setNegativeButton(R.string.utils_cancel, null).setCancelable(cancelable).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) {
                    // Hands the callback the confirm Button itself rather than the
                    // DialogInterface.
                    callback.onClick(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                }
            }
        });
        // cancelable governs both the back key and a touch outside the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    public static AlertDialog createDeleteDialog(Context context, LayoutInflater inflater, String title,
            String content, ConfirmCallback callback) {
        return createConfirmDialog(context, inflater, title, content, context.getString(R.string.utils_delete), true,
                callback);
    }
}
