/*
 * Caches order items by item id in a concurrent map. getOrderItem returns the cached copy when
 * there is one and loads it otherwise. loadOrderItem always asks the server and stores the result
 * through updateOrderItem, which callers can also use to store items they fetched elsewhere.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpException;

public class OrderItemManager {
	final ZhiyueApi api;
	final Map<String, OrderItemMeta> data = new ConcurrentHashMap<String, OrderItemMeta>();

	public OrderItemManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * 先取缓存, 没有再从服务端取
	 */
	public OrderItemMeta getOrderItem(String itemId) throws HttpException,
			DataParserException {
		// A null itemId throws here, because ConcurrentHashMap rejects null keys.
		OrderItemMeta item = data.get(itemId);
		if (item == null) {
			item = loadOrderItem(itemId);
		}
		return item;
	}

	public OrderItemMeta loadOrderItem(String itemId) throws HttpException,
			DataParserException {
		OrderItemMeta item = api.getOrderItem(itemId);
		updateOrderItem(item);
		return item;
	}

	public void updateOrderItem(OrderItemMeta one) {
		// Items with no id are skipped, since the map cannot hold a null key.
		if (one != null && one.getItemId() != null) {
			data.put(one.getItemId(), one);
		}
	}

	public void clear() {
		data.clear();
	}
}
