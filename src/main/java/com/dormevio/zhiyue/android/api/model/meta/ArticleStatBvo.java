/*
 * JSON-bound holder for an article's comment count.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ArticleStatBvo {
    int commentNum;

    public int getCommentNum() {
        return commentNum;
    }
}
