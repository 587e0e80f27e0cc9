/*
 * Abstract draft of a comment or reply. It carries the target id, the id of the comment replied
 * to, the text and attached images, and subclasses supply the Draft name, tag name and type.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import java.util.List;

/**
 * 评论草稿: articleId 为被评论对象(文章或商铺)的 id, commentId 为被回复的评论 id
 */
public abstract class CommentDraft extends Draft {
    public static final int COMMENT_TYPE_SHOP = 1;

    String articleId;
    String commentId;
    String text;
    List<ImageDraftImpl> images;

    public CommentDraft() {
    }

    /**
     * postTime and uploadStat are accepted but not stored here, and images stay null until
     * setImages is called.
     */
    public CommentDraft(long postTime, String articleId, String commentId, String text, UploadStat uploadStat) {
        this.articleId = articleId;
        this.commentId = commentId;
        this.text = text;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getText() {
        return text;
    }

    public List<ImageDraftImpl> getImages() {
        return images;
    }

    public void setImages(List<ImageDraftImpl> images) {
        this.images = images;
    }
}
