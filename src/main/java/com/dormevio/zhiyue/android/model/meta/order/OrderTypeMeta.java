/*
 * Order type with an id and a name; only ids RESERVATION and PRODUCT count as supported.
 */
package com.dormevio.zhiyue.android.model.meta.order;

public class OrderTypeMeta {
    public final static String UNKNOWN = "-1";
    public final static String RESERVATION = "1";
    public final static String PRODUCT = "2";

    /**
     * Compares exact strings, so UNKNOWN and any other id return false. A null typeId throws
     * NullPointerException, as does isSupported() when id is null.
     */
    public static boolean isSupportedType(String typeId) {
        return typeId.equals(RESERVATION) || typeId.equals(PRODUCT);
    }

    String id;
    String name;

    public boolean isSupported() {
        return isSupportedType(id);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
