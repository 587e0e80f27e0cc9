package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;

import java.util.List;

/**
 * 评论输入栏: 文字(回复时以 "回复 xx：" 开头), 图片面板, 发送
 */
public class CommentInputViewV2Controller extends CommentInputViewController {

    /**
     * Maximum images per comment, passed to the image controller.
     */
    static final int MAX_IMAGES = 3;

    final CommentInputViewV2 view;
    final DraftImageController imageController;

    public CommentInputViewV2Controller(Activity activity, CommentInputViewV2 view, int loginRequestCode,
            boolean snsBindShow, ReplyMeta replyMeta, int takePictureRequestCode, int peekPictureRequestCode,
            int commentType) {
        super(activity, loginRequestCode, replyMeta);
        this.view = view;
        ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
        imageController = new DraftImageController(activity, application.getSystemManager(),
                application.createScopedImageFetcher(), view.imageHolder, view.addImageButton,
                takePictureRequestCode, peekPictureRequestCode, false, MAX_IMAGES, null);
        view.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        view.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoreViewPanelVisible(view.morePanel.getVisibility() != View.VISIBLE);
            }
        });
    }

    /** 输入框中的回复前缀被删掉时, 改为普通评论 */
    void send() {
        String text = view.text.getText().toString();
        ReplyMeta meta = replyMeta;
        // Applies only to replies with a prefix, which is stripped before posting.
        if (StringUtils.isNotBlank(meta.getCommentId()) && StringUtils.isNotBlank(meta.getResevedText())) {
            if (text.startsWith(meta.getResevedText())) {
                text = text.substring(meta.getResevedText().length());
            } else {
                meta = defaultReplyMeta;
                replyMeta = meta;
            }
        }
        post(text, meta, imageController.getImageInfos());
    }

    @Override
    protected void onPosted() {
        view.text.setText("");
        imageController.clearImages(true);
        setMoreViewPanelVisible(false);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.text.getWindowToken(), 0);
    }

    public void setVisible(boolean visible) {
        view.commentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible)
            view.morePanel.setVisibility(View.GONE);
    }

    public void beginReplyMeta(ReplyMeta meta) {
        String text = view.text.getText().toString();
        // The old prefix is removed first so switching targets does not stack prefixes: prefixA +
        // "hi" becomes prefixB + "hi".
        if (replyMeta != null && StringUtils.isNotBlank(replyMeta.getResevedText())
                && text.startsWith(replyMeta.getResevedText()))
            text = text.substring(replyMeta.getResevedText().length());
        replyMeta = meta;
        if (StringUtils.isNotBlank(meta.getResevedText()) && !text.startsWith(meta.getResevedText()))
            text = meta.getResevedText() + text;
        view.text.setText(text);
        // The cursor moves to the end so typing continues after the existing text.
        view.text.setSelection(text.length());
        view.text.requestFocus();
    }

    public void setImageList(List<ImageDraftImpl> list) {
        imageController.resetImageInfos(list);
    }

    public List<ImageDraftImpl> getImageInfos() {
        return imageController.getImageInfos();
    }

    public void setMoreViewPanelVisible(boolean visible) {
        view.morePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** 登录页返回后调用: 已登录且有等待登录的评论时, 接着发表 */
    public void setSnsBindShow(boolean show) {
        // Resumes only when a post was put off for login and the user is no longer anonymous.
        if (show && waitingLogin && !zhiyueModel.getUser().isAnonymous())
            send();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        imageController.onActivityResult(requestCode, resultCode, data);
        // The panel is shown whenever images are present after a pick.
        if (!imageController.isEmpty())
            setMoreViewPanelVisible(true);
    }

    public void onEmojiconClicked(Emoticon emoticon) {
        if (emoticon == null || emoticon.getEmoji() == null)
            return;
        EditText text = view.text;
        // Selection ends can be -1, so they are clamped to 0. The min and max calls handle a
        // backward selection.
        int start = Math.max(text.getSelectionStart(), 0);
        int end = Math.max(text.getSelectionEnd(), 0);
        text.getText().replace(Math.min(start, end), Math.max(start, end), emoticon.getEmoji());
    }

    public void onEmoticonBackspaceClicked(View v) {
        // Sends a DEL key event instead of editing the text, so the editor's own delete handling
        // applies.
        view.text.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }
}
