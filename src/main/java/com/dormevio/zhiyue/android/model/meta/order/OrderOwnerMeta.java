/*
 * Shop owner contact details held as strings, together with the owner's user. Every field can only
 * be read, through its getter.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

public class OrderOwnerMeta {
    String name;
    String memo;
    String tel;
    String qq;
    String email;
    String address;
    VoUserMe user;

    public String getName() {
        return name;
    }

    public String getMemo() {
        return memo;
    }

    public String getTel() {
        return tel;
    }

    public String getQq() {
        return qq;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public VoUserMe getUser() {
        return user;
    }
}
