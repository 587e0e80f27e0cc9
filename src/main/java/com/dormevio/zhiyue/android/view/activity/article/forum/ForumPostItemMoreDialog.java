/*
 * Shows a list dialog for one comment with a reply entry and, when the caller passes canDelete, a
 * delete entry. Reply hands the comment's id and user name to the caller's listener. Delete first
 * asks for confirmation with the comment text, then sends a shop-comment delete request in the
 * background and reports the outcome with a notice.
 */
package com.dormevio.zhiyue.android.view.activity.article.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.comment.CommentMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * 点一条评论弹出: 回复; 自己的评论(或商铺主人)可删除
 */
public class ForumPostItemMoreDialog {

    public interface OnReplyClickListener {
        void onReply(String replyCommentId, String appellation);
    }

    public interface OnDeletedCommentCallback {
        void onDeletedComment();
    }

    public static AlertDialog show(final Activity activity, final ZhiyueModel zhiyueModel, final CommentMeta comment,
            boolean canDelete, final OnReplyClickListener replyListener,
            final OnDeletedCommentCallback deletedCallback) {
        // Reply is always at index 0, and delete exists only at index 1 when canDelete is true, so
        // onClick can treat any index other than 0 as delete.
        String[] items = canDelete
                ? new String[] { activity.getString(R.string.social_comment_reply),
                        activity.getString(R.string.social_comment_delete) }
                : new String[] { activity.getString(R.string.social_comment_reply) };
        // The cancel button has a null listener, so it only dismisses the dialog and never reaches
        // onClick.
        return new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // A null listener makes reply a no-op; the dialog still closes.
                    if (replyListener != null)
                        replyListener.onReply(comment.getId(), comment.getUserName());
                } else {
                    // Nothing is deleted unless the user confirms in this second dialog.
                    CuttDialog.createDeleteDialog(activity, activity.getLayoutInflater(),
                            activity.getString(R.string.social_comment_delete_ask), comment.getText(),
                            new CuttDialog.ConfirmCallback() {
                                @Override
                                public void onClick(View view) {
                                    delete(activity, zhiyueModel, comment, deletedCallback);
                                }
                            });
                }
            }
        }).setNegativeButton(R.string.utils_cancel, null).show();
    }

    /**
     * The request runs in ActionTask's query(); handle() then checks three cases in order: an
     * exception gives an exception notice, a null or non-OK message gives a failure notice, and
     * only an OK code shows the deleted notice and fires the callback.
     */
    static void delete(final Activity activity, final ZhiyueModel zhiyueModel, final CommentMeta comment,
            final OnDeletedCommentCallback deletedCallback) {
        new ActionTask() {
            @Override
            protected ActionMessage query() throws Exception {
                return zhiyueModel.deleteShopComment(comment.getId());
            }
        }.setCallback(new ActionTask.ActionCallback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void handle(Exception e, ActionMessage message) {
                if (e != null) {
                    Notice.noticeException(activity, e);
                } else if (message == null || message.getCode() != ActionMessage.CODE_OK) {
                    // A null message has no text of its own, so the generic action-failed string
                    // is shown instead.
                    Notice.notice(activity, message == null ? activity.getString(R.string.utils_action_failed)
                            : message.getMessage());
                } else {
                    Notice.notice(activity, R.string.social_comment_deleted);
                    if (deletedCallback != null)
                        deletedCallback.onDeletedComment();
                }
            }
        }).execute();
    }
}
