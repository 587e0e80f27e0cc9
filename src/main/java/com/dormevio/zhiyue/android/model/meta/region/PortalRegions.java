package com.dormevio.zhiyue.android.model.meta.region;

import java.util.ArrayList;
import java.util.List;

public class PortalRegions {
    String next;
    List<PortalRegion> items;

    public int size() {
        return items == null ? 0 : items.size();
    }

    public String getNext() {
        return next;
    }

    /**
     * A null or non-numeric next gives -1, which paging callers treat as the end.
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
     * Never returns null. The empty list created here is kept and can be appended to.
     */
    public List<PortalRegion> getItems() {
        if (items == null)
            items = new ArrayList<>(0);
        return items;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
