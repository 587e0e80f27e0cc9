package com.dormevio.zhiyue.android.api.model.meta;

public class VoArticleDetail {
    String id;
    String title;
    String content;
    String imageId;
    long createTime;
    VoUserMe user;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageId() {
        return imageId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public VoUserMe getUser() {
        return user;
    }
}
