/*
 * One chat message: its sender, text and creation time.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

public class ChatMessageMeta {
    VoUserMe from;
    String text;
    long createTime;

    public VoUserMe getFrom() {
        return from;
    }

    public String getFromId() {
        // A missing sender gives an empty id rather than null, so callers can compare ids without
        // a null check.
        return from == null ? "" : from.getUserId();
    }

    public String getText() {
        return text;
    }

    public long getCreateTime() {
        return createTime;
    }
}
