/*
 * Wraps a list of products; the list constructor swaps null for an empty list, while the no-arg
 * constructor leaves it null, and size() and get() then throw.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

public class OrderProductMetas {
    List<OrderProductMeta> items;

    public OrderProductMetas() {

    }

    public OrderProductMetas(List<OrderProductMeta> items) {
        if (items == null)
            items = new ArrayList<>(0);
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public OrderProductMeta get(final int idx) {
        return items.get(idx);
    }
}
