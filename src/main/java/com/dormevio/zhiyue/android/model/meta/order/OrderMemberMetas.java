package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

public class OrderMemberMetas {
    String total;
    String next;
    List<OrderMemberMeta> items;

    public OrderMemberMetas() {
    }

    public OrderMemberMetas(List<OrderMemberMeta> items) {
        if (items == null)
            items = new ArrayList<>(0);
        this.items = items;
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    public OrderMemberMeta get(final int idx) {
        return items.get(idx);
    }

    public String getTotal() {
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

    public List<OrderMemberMeta> getItems() {
        if (items == null)
            items = new ArrayList<>(0);
        return items;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
