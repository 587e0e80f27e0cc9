/*
 * Wraps a possibly absent list of linked accounts so it can be iterated and searched by id without
 * null checks.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Vendors implements Iterable<Vender> {
    List<Vender> items;

    /**
     * Lazily installs an empty list when items was never set, so iterator and getVendor also work
     * on an empty object.
     */
    public List<Vender> getItems() {
        if (items == null)
            items = new ArrayList<>(0);
        return items;
    }

    /**
     * Linear search where the first entry with a matching id wins; a null id or no match gives
     * null.
     */
    public Vender getVendor(String id) {
        for (Vender v : getItems()) {
            if (v != null && id != null && id.equals(v.getId()))
                return v;
        }
        return null;
    }

    @Override
    public Iterator<Vender> iterator() {
        return getItems().iterator();
    }
}
