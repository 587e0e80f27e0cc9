package com.dormevio.zhiyue.android.model.meta.coupon;

public class CouponMeta {
    String id;
    String itemId;
    String shopName;
    String title;
    String desc;
    long createTime;
    long endTime;

    public String getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
