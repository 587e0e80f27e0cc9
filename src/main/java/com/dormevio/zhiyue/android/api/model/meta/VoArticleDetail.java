/*
 * JSON-bound article returned by getArticle, with its id, title and body text.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoArticleDetail {
    String id;
    String title;
    String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
