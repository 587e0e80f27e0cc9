package com.dormevio.zhiyue.android.model.meta.comment;

import java.util.ArrayList;
import java.util.List;

public class CommentMetas {
    int total;
    String next;
    List<CommentMeta> items;

    public CommentMetas() {
    }

    public CommentMetas(List<CommentMeta> items) {
        if (items == null)
            items = new ArrayList<>(0);
        this.items = items;
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    public CommentMeta get(final int idx) {
        return items.get(idx);
    }

    public int getTotal() {
        return total;
    }

    public String getNext() {
        return next;
    }

    public long getLongNext() {
        long l = -1;
        try {
            l = Long.valueOf(next);
        } catch (NumberFormatException e) {
        }
        return l;
    }

    public List<CommentMeta> getItems() {
        if (items == null)
            items = new ArrayList<>(0);
        return items;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
