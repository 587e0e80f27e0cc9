package com.dormevio.zhiyue.android.model.meta.article;

import java.util.List;

/**
 * 供显示的文章: content 为纯文本, html 为原文
 */
public class Article {
    String itemId;
    String title;
    String content;
    String html;
    String imageId;
    List<String> imageIds;
    long createTime;
    String userId;
    String userName;

    public Article() {
    }

    public Article(String itemId, String title, String content, String html, String imageId,
            List<String> imageIds, long createTime, String userId, String userName) {
        this.itemId = itemId;
        this.title = title;
        this.content = content;
        this.html = html;
        this.imageId = imageId;
        this.imageIds = imageIds;
        this.createTime = createTime;
        this.userId = userId;
        this.userName = userName;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getHtml() {
        return html;
    }

    public String getImageId() {
        return imageId;
    }

    public List<String> getImageIds() {
        return imageIds;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
