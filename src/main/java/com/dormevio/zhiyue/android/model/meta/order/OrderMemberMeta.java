/*
 * One shop member: the user and the time they joined.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

public class OrderMemberMeta {
    VoUserMe user;
    long joinTime;

    public VoUserMe getUser() {
        return user;
    }

    public long getJoinTime() {
        return joinTime;
    }
}
