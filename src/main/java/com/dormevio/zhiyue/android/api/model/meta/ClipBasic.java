package com.dormevio.zhiyue.android.api.model.meta;

/**
 * There are no setters or constructor, so fields can only be set from this package or by
 * reflection.
 */
public class ClipBasic {
    String id;
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
