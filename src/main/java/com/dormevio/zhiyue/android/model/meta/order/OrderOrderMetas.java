/*
 * One page of orders, with a total and a next cursor kept as strings; size and get index straight
 * into the list.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

public class OrderOrderMetas {
    String total;
    String next;
    List<OrderOrderMeta> items;

    public OrderOrderMetas() {

    }

    /**
     * A null list becomes an empty one. After the no-arg constructor items stays null, and size()
     * and get() then throw.
     */
    public OrderOrderMetas(List<OrderOrderMeta> items) {
        if (items == null)
            items = new ArrayList<>(0);
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public OrderOrderMeta get(final int idx) {
        return items.get(idx);
    }

    public String getTotal() {
        return total;
    }

    public String getNext() {
        return next;
    }

    /**
     * Returns -1 when next is not a valid long; "20" gives 20, while null, "" or "abc" all give
     * -1, because Long.parseLong throws NumberFormatException on each.
     */
    public long getLongNext() {
        long l = -1;
        try {
            l = Long.parseLong(next);
        } catch (NumberFormatException e) {
        }
        return l;
    }

    public List<OrderOrderMeta> getItems() {
        return items;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
