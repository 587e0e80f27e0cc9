/*
 * One page of order types, with total and next strings, backed by a list indexed through size and
 * get.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

public class OrderTypeMetas {
    String total;
    String next;
    List<OrderTypeMeta> items;

    public OrderTypeMetas() {

    }

    /**
     * A null list becomes an empty list; the no-arg constructor leaves items null until it is set.
     */
    public OrderTypeMetas(List<OrderTypeMeta> items) {
        if (items == null)
            items = new ArrayList<>(0);
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public OrderTypeMeta get(final int idx) {
        return items.get(idx);
    }

    public String getNext() {
        return next;
    }

    public List<OrderTypeMeta> getItems() {
        return items;
    }
}
