/*
 * Wraps an existing comment bar view. It finds the text box and send button, prefills the text,
 * inserts a new image button at the front of the bar, and inflates an image panel into the bar's
 * parent just before the bar. The panel starts hidden, and both record layouts are hidden, so only
 * text and images are offered.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;

/**
 * 评论输入栏的视图: 输入框(R.id.text), 发送按钮(R.id.btn_comment_send), "图片"按钮和其上方的图片面板
 */
public class CommentInputViewV2 {

    final View commentView;
    final EditText text;
    final View sendButton;
    final Button moreButton;
    final View morePanel;
    final LinearLayout imageHolder;
    final View addImageButton;

    /**
     * commentView must already be a ViewGroup attached to a parent, because both it and its parent
     * are cast and modified here.
     */
    public CommentInputViewV2(View commentView, String text, RelativeLayout startRecord, RelativeLayout cancelRecord) {
        this.commentView = commentView;
        this.text = (EditText) commentView.findViewById(R.id.text);
        this.sendButton = commentView.findViewById(R.id.btn_comment_send);
        if (text != null) {
            this.text.setText(text);
            // Places the cursor after the prefilled text.
            this.text.setSelection(text.length());
        }

        moreButton = new Button(commentView.getContext());
        moreButton.setId(R.id.btn_comment_more);
        moreButton.setText(R.string.social_comment_image);
        ((ViewGroup) commentView).addView(moreButton, 0, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup parent = (ViewGroup) commentView.getParent();
        morePanel = LayoutInflater.from(commentView.getContext()).inflate(R.layout.comment_input_more, parent, false);
        // Inserting at the bar's own index places the panel before the bar. For example, a bar at
        // index 2 moves to 3 and the panel takes 2.
        parent.addView(morePanel, parent.indexOfChild(commentView));
        imageHolder = (LinearLayout) morePanel.findViewById(R.id.comment_image_holder);
        addImageButton = morePanel.findViewById(R.id.btn_comment_add_image);
        morePanel.setVisibility(View.GONE);

        if (startRecord != null)
            startRecord.setVisibility(View.GONE);
        if (cancelRecord != null)
            cancelRecord.setVisibility(View.GONE);
    }
}
