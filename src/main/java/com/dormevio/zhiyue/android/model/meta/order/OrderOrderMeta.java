/*
 * One order as a data model: its id, the ordered item, the buyer, item title and ids, per-product
 * counts, status, creation and confirmation times, and a map of extra data. updateItem refreshes
 * only part of this state from another order; all other fields have getters only.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

import java.util.List;
import java.util.Map;

public class OrderOrderMeta {
    String orderId; // 订单ID
    OrderItemMeta item;
    VoUserMe buyer;
    String title; // Item Title
    String itemId;
    String partnerId;

    List<OrderProductCountMeta> products;

    int status;
    long createTime; // 创建时间
    long confirmTime; // 确认时间
    Map<String, String> data; // 附加信息

    public OrderOrderMeta() {
    }

    /**
     * Copies status, both times, item and title from order. orderId, buyer, itemId, partnerId,
     * products and data keep their current values. The item is shared by reference, not copied.
     */
    public void updateItem(OrderOrderMeta order) {
        status = order.status;
        createTime = order.createTime;
        confirmTime = order.confirmTime;
        item = order.item;
        title = order.title;
    }

    public String getOrderId() {
        return orderId;
    }

    public OrderItemMeta getItem() {
        return item;
    }

    public VoUserMe getBuyer() {
        return buyer;
    }

    public int getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getConfirmTime() {
        return confirmTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getItemId() {
        return itemId;
    }

    public List<OrderProductCountMeta> getProducts() {
        return products;
    }
}
