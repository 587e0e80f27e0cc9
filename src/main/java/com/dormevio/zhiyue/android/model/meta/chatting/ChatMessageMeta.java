package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

public class ChatMessageMeta {
    String id;
    VoUserMe from;
    String toId;
    String text;
    long createTime;

    public String getId() {
        return id;
    }

    public VoUserMe getFrom() {
        return from;
    }

    public String getFromId() {
        return from == null ? "" : from.getUserId();
    }

    public String getToId() {
        return toId;
    }

    public String getText() {
        return text;
    }

    public long getCreateTime() {
        return createTime;
    }
}
