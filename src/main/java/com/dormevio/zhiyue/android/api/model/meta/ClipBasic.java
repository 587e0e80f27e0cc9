package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class ClipBasic implements Serializable {
    private static final long serialVersionUID = 1L;

    String id;
    String name;

    public ClipBasic() {
    }

    public ClipBasic(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
