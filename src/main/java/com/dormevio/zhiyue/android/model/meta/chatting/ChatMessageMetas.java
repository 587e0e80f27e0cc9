/*
 * One page of chat messages, with the cursor for the next page.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageMetas {
    String next;
    List<ChatMessageMeta> items;

    public ChatMessageMeta get(final int idx) {
        // Unlike getItems, this does not create the list, so it throws when items is null.
        return items.get(idx);
    }

    public String getNext() {
        return next;
    }

    public List<ChatMessageMeta> getItems() {
        if (items == null)
            items = new ArrayList<>(0);
        return items;
    }
}
