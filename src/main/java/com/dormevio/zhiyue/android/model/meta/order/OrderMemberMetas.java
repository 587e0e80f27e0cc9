/*
 * One page of shop members, with the total as a string and the cursor for the next page.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

public class OrderMemberMetas {
    String total;
    String next;
    List<OrderMemberMeta> items;

    public OrderMemberMeta get(final int idx) {
        // Throws when items is null, while getItems would return an empty list.
        return items.get(idx);
    }

    public String getTotal() {
        return total;
    }

    public String getNext() {
        return next;
    }

    public List<OrderMemberMeta> getItems() {
        if (items == null)
            items = new ArrayList<>(0);
        return items;
    }
}
