package com.dormevio.zhiyue.android.model.meta.coupon;

/**
 * Read-only, since no field has a setter outside this package.
 */
public class CouponMeta {
    String shopName;
    String title;
    String desc;
    long endTime;

    public String getShopName() {
        return shopName;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public long getEndTime() {
        return endTime;
    }
}
