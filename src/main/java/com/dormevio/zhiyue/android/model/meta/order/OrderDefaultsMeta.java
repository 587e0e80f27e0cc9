/*
 * Wraps a list of order fields.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

public class OrderDefaultsMeta {
    List<OrderFieldMeta> fields;

    public List<OrderFieldMeta> getFields() {
        if (fields == null)
            fields = new ArrayList<>(0);
        return fields;
    }

    /**
     * Counts the fields without creating the list, so it gives 0 when fields is null.
     */
    public int size() {
        return fields == null ? 0 : fields.size();
    }
}
