/*
 * Describes one input field of an order form, exposed through getters with no setters: name,
 * title, memo, an int type code, an option list, and int optional, size and fix values.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.List;

public class OrderFieldMeta {
    /**
     * Named values for the type field; this class never checks that type holds one of them.
     */
    public final static int TYPE_STRING = 0;
    public final static int TYPE_NUMBER = 1;
    public final static int TYPE_EMAIL = 2;
    public final static int TYPE_OPTIONS = 3;

    String name;
    String title;
    String memo;
    int type;
    List<String> options;
    int optional;
    int size;
    int fix;

    public int getFix() {
        return fix;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getMemo() {
        return memo;
    }

    public int getOptional() {
        return optional;
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

}
