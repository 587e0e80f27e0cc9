/*
 * One comment, with its author, text, images, creation time and the name it replies to.
 */
package com.dormevio.zhiyue.android.model.meta.comment;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

import java.util.List;

/**
 * 商铺的一条评论; replyName 为被回复评论的作者
 */
public class CommentMeta {
    String id;
    VoUserMe user;
    String text;
    String replyName;
    List<ImageInfo> images;
    long createTime;

    public String getId() {
        return id;
    }

    public String getUserId() {
        // Without a user, both getUserId and getUserName return empty strings rather than null.
        return user == null ? "" : user.getUserId();
    }

    public String getUserName() {
        return user == null ? "" : user.getName();
    }

    public String getText() {
        return text;
    }

    public String getReplyName() {
        return replyName;
    }

    public List<ImageInfo> getImages() {
        // Unlike the list getters elsewhere, this returns null when no images were set.
        return images;
    }

    public long getCreateTime() {
        return createTime;
    }
}
