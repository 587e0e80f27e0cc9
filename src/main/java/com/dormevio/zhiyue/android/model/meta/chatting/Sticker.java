package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * 聊天表情贴图
 */
public class Sticker {
    String id;
    String name;
    String imageId;

    public Sticker() {
    }

    public Sticker(String id, String name, String imageId) {
        this.id = id;
        this.name = name;
        this.imageId = imageId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageId() {
        return imageId;
    }
}
