package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VoUserMe implements Serializable {
    private static final long serialVersionUID = 1L;

    String userId;
    String name;
    String avatar;

    public VoUserMe() {
    }

    public VoUserMe(String userId, String name, String avatar) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
