/*
 * Draft for uploading a text comment: the base draft class keeps the post time, article id,
 * comment id, text and upload state, and this subclass adds only a share flag and fixed values for
 * its name, tag name and draft type.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class TextCommentDraft extends CommentDraft {
    @SuppressWarnings("unused")
    public TextCommentDraft() {

    }

    /**
     * All arguments except share go to the base constructor, which has no share parameter, so the
     * flag is set here afterwards.
     */
    public TextCommentDraft(long postTime, String articleId, String commentId, String text, boolean share,
            UploadStat uploadStat) {
        super(postTime, articleId, commentId, text, uploadStat);
        this.share = share;
    }

    boolean share;

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    @Override
    public String name() {
        return "文字评论上传";
    }

    @Override
    public String clipTagName() {
        return "评论";
    }

    @Override
    public DraftType type() {
        return DraftType.text_comment;
    }

}
