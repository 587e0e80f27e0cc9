package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

public class OrderItemMetas {
    String next;
    List<OrderItemMeta> items;

    public OrderItemMetas() {
    }

    /**
     * A null list becomes an empty one, so items is non-null after this constructor.
     */
    public OrderItemMetas(List<OrderItemMeta> items) {
        if (items == null)
            items = new ArrayList<>(0);
        this.items = items;
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    public String getNext() {
        return next;
    }

    /**
     * -1 means no further page, and callers stop paging when this is 0 or less.
     */
    public long getLongNext() {
        long l = -1;
        try {
            l = Long.parseLong(next);
        } catch (NumberFormatException e) {
        }
        return l;
    }

    /**
     * The list is created lazily so callers can append to it, for example when merging a later
     * page.
     */
    public List<OrderItemMeta> getItems() {
        if (items == null)
            items = new ArrayList<>(0);
        return items;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
