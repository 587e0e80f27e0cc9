/*
 * Holds one push notification as read from JSON: its type name, title, sender, item id and an
 * article payload that getArticleContent always hands back as JSON text, whatever shape it arrived
 * in.
 */
package com.dormevio.zhiyue.android.model.meta.push;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * 推送通知: type 为 NoticeType 的名字; articleContent 为文章 JSON(字符串或对象)
 */
public class PushVO {
    String type;
    String title;
    JsonNode articleContent;
    String userId;
    String userName;
    String itemId;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A text node yields its own string, and an object node is serialized back to JSON text, so
     * callers get a string either way. A missing field or a JSON null gives null.
     */
    public String getArticleContent() {
        if (articleContent == null || articleContent.isNull())
            return null;
        return articleContent.isTextual() ? articleContent.asText() : articleContent.toString();
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getItemId() {
        return itemId;
    }
}
