/*
 * One page of comments, with the cursor for the next page.
 */
package com.dormevio.zhiyue.android.model.meta.comment;

import java.util.ArrayList;
import java.util.List;

public class CommentMetas {
    String next;
    List<CommentMeta> items;

    public CommentMeta get(final int idx) {
        // Throws when items is null, while getItems would create an empty list instead.
        return items.get(idx);
    }

    public String getNext() {
        return next;
    }

    public List<CommentMeta> getItems() {
        if (items == null)
            items = new ArrayList<>(0);
        return items;
    }
}
