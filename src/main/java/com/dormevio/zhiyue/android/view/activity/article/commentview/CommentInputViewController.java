package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论输入: 回复对象, 发表(匿名用户先登录), 发表成功的回调
 */
public abstract class CommentInputViewController {

    /** 评论对象 articleId; commentId 不为空时是回复该评论, resevedText 为输入框中的 "回复 xx：" */
    public static class ReplyMeta {
        final String resevedText;
        final String articleId;
        final String commentId;

        public ReplyMeta(String resevedText, String articleId, String commentId) {
            this.resevedText = resevedText;
            this.articleId = articleId;
            this.commentId = commentId;
        }

        public String getResevedText() {
            return resevedText;
        }

        public String getArticleId() {
            return articleId;
        }

        public String getCommentId() {
            return commentId;
        }
    }

    public interface Callback {
        void onNewComment(ActionMessage msg);
    }

    protected final Activity activity;
    protected final ZhiyueModel zhiyueModel;
    final int loginRequestCode;
    final ReplyMeta defaultReplyMeta;
    protected ReplyMeta replyMeta;
    /**
     * Set when a post was put off for login, so the subclass can resume it on return.
     */
    protected boolean waitingLogin;
    /**
     * Set in onBegin and cleared in handle, so taps while a post is in flight are ignored.
     */
    protected boolean posting;
    Callback callback;

    protected CommentInputViewController(Activity activity, int loginRequestCode, ReplyMeta replyMeta) {
        this.activity = activity;
        this.zhiyueModel = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
        this.loginRequestCode = loginRequestCode;
        this.defaultReplyMeta = replyMeta;
        this.replyMeta = replyMeta;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ReplyMeta getReplyMeta() {
        return replyMeta;
    }

    /** 发表前: 空评论不发; 匿名用户先去登录, 登录回来后再发 */
    protected void post(String text, ReplyMeta meta, List<ImageDraftImpl> images) {
        if (posting)
            return;
        // A comment counts as empty only with blank text and no images, so an image-only comment
        // is allowed.
        if (StringUtils.isBlank(text) && (images == null || images.isEmpty())) {
            Notice.notice(activity, R.string.social_comment_empty);
            return;
        }
        // The draft is not kept here. After login the subclass re-sends from the input field.
        if (zhiyueModel.getUser().isAnonymous()) {
            waitingLogin = true;
            activity.startActivityForResult(new Intent(activity, VipLoginActivity.class), loginRequestCode);
            return;
        }
        waitingLogin = false;
        // The draft gets trimmed text and its own copy of the image list, so later panel edits do
        // not change this post.
        final TextCommentDraft draft = new TextCommentDraft(System.currentTimeMillis(), meta.getArticleId(),
                meta.getCommentId(), text.trim(), false, Draft.UploadStat.WAITING);
        draft.setImages(images == null ? null : new ArrayList<ImageDraftImpl>(images));
        new ActionTask() {
            @Override
            protected ActionMessage query() throws Exception {
                // Images are uploaded before the comment, inside the same task.
                return zhiyueModel.postShopComment(draft.getArticleId(), draft.getText(), draft.getCommentId(),
                        uploadImages(draft.getImages()));
            }
        }.setCallback(new ActionTask.ActionCallback() {
            @Override
            public void onBegin() {
                posting = true;
            }

            @Override
            public void handle(Exception e, ActionMessage message) {
                posting = false;
                // An exception, a null reply or a non-OK code is reported, and the input is left
                // untouched for a retry.
                if (e != null || message == null || message.getCode() != ActionMessage.CODE_OK) {
                    if (e != null)
                        Notice.noticeException(activity, e);
                    else
                        Notice.notice(activity, message == null ? null : message.getMessage());
                    return;
                }
                // After success the reply target returns to the one given at construction.
                replyMeta = defaultReplyMeta;
                onPosted();
                if (callback != null)
                    callback.onNewComment(message);
            }
        }).execute();
    }

    /** 图片先上传, 返回以 ';' 分隔的图片 id */
    private String uploadImages(List<ImageDraftImpl> images) throws IOException {
        // No images gives an empty id string.
        if (images == null || images.isEmpty())
            return "";
        SyncImageUploader uploader = new SyncImageUploader(zhiyueModel.getSystemManagers().getAppImageDir()
                .getAbsolutePath(), new DraftImageUploader(zhiyueModel));
        StringBuilder ids = new StringBuilder();
        for (ImageDraftImpl image : images) {
            ImagePostResult result = uploader.execute(image).postResult;
            // One failed image aborts the whole post.
            if (result == null || result.getActionMessage().getCode() != ActionMessage.CODE_OK)
                throw new IOException(result == null ? null : result.getActionMessage().getMessage());
            if (ids.length() > 0)
                ids.append(';');
            // Each id comes from the reply message. For example, ids "a" and "b" join as "a;b".
            ids.append(result.getActionMessage().getMessage());
        }
        return ids.toString();
    }

    /** 发表成功后清空输入 */
    protected abstract void onPosted();
}
