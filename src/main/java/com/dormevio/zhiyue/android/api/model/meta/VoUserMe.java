/*
 * JSON-bound holder for a user's id and display name.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoUserMe {
    String userId;
    String name;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
