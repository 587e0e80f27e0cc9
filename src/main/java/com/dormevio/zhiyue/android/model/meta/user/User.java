/*
 * Models the current user, including an anonymous placeholder built from a device id, with a shop
 * flag, an auth token and a chosen region that callers can update after creation.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;

/**
 * 当前用户; 未登录时为以设备号为 id 的匿名用户
 */
public class User {
    /**
     * Values for the shop field; a new User starts at 0, which equals USER_NOT_CREATED_SHOP.
     */
    public static final int USER_NOT_CREATED_SHOP = 0;
    public static final int USER_HAVE_CREATED_SHOP = 1;
    public static final String ANONYMOUS_NAME = "游客";

    String id;
    String name;
    boolean anonymous;
    int shop;
    String token;
    PortalRegion region;

    /**
     * Only id, name and the anonymous flag are set, so token and region stay null and shop stays
     * 0.
     */
    public static User anonymous(String deviceId) {
        User user = new User();
        user.id = deviceId;
        user.name = ANONYMOUS_NAME;
        user.anonymous = true;
        return user;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public int getShop() {
        return shop;
    }

    public void setShop(int shop) {
        this.shop = shop;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public PortalRegion getRegion() {
        return region;
    }

    public void setRegion(PortalRegion region) {
        this.region = region;
    }
}
