package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;

import org.apache.http.HttpException;

/**
 * 我收藏(喜欢)的商铺
 */
public class OrderLikeManager {
	final ZhiyueApi api;
	OrderItemMetas data;

	public OrderLikeManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized void clear() {
		data = null;
	}

	public synchronized OrderItemMetas getData() {
		return data;
	}

	public ActionMessage orderLike(String itemId) throws HttpException,
			DataParserException {
		ActionMessage result = api.orderLike(itemId);
		if (result != null && result.getCode() == ActionMessage.CODE_OK) {
			// A new like drops the cache so the next loadNew refetches. An unlike removes the item
			// in place instead.
			clear();
		}
		return result;
	}

	public ActionMessage orderUnlike(String itemId) throws HttpException,
			DataParserException {
		ActionMessage result = api.orderUnlike(itemId);
		if (result != null && result.getCode() == ActionMessage.CODE_OK) {
			synchronized (this) {
				if (data != null)
					data.getItems().removeIf(i -> i != null && itemId.equals(i.getItemId()));
			}
		}
		return result;
	}

	public OrderItemMetas loadNew(String number) throws HttpException,
			DataParserException {
		// Returns the cached list whenever it has items. Only a missing or empty cache triggers a
		// fetch of the first page.
		OrderItemMetas item = getData();
		if (item == null || item.size() <= 0) {
			item = api.getLikedShops("0", number);
			synchronized (this) {
				data = item;
			}
		}
		return item;
	}

	public int loadMore(OrderItemMetas metas, String number)
			throws HttpException, DataParserException {
		OrderItemMetas result = getData();
		if (result == null) {
			result = loadNew(number);
			return result == null ? 0 : result.size();
		}
		// A cursor of 0 or less, including an unparsable one, ends paging.
		if (result.getLongNext() <= 0) {
			return 0;
		}
		OrderItemMetas newMetas = api.getLikedShops(result.getNext(), number);
		if (newMetas == null) {
			return 0;
		}
		synchronized (this) {
			result.getItems().addAll(newMetas.getItems());
			result.setNext(newMetas.getNext());
		}
		return newMetas.size();
	}
}
