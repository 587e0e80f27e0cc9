package com.dormevio.zhiyue.android.model.meta.coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponMetas {
    String next;
    List<CouponMeta> items;

    public int size() {
        return items == null ? 0 : items.size();
    }

    public CouponMeta get(final int idx) {
        // Unlike size(), this throws if items is null or idx is out of range.
        return items.get(idx);
    }

    public String getNext() {
        return next;
    }

    /**
     * Gives -1 when next is null or not a number. For example, "abc" gives -1 and "40" gives 40.
     */
    public long getLongNext() {
        long l = -1;
        try {
            l = Long.parseLong(next);
        } catch (NumberFormatException e) {
        }
        return l;
    }

    public List<CouponMeta> getItems() {
        if (items == null)
            items = new ArrayList<>(0);
        return items;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
