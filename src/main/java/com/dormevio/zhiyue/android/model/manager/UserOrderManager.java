/*
 * Holds one paged list of shops for a single user id at a time. loadNew fetches page "0" and
 * replaces both the id and the list. loadMore appends the next page when the cached list belongs
 * to the same user, and otherwise starts over with loadNew. The monitor on this instance guards
 * the id and list, while network calls run outside it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;

import org.apache.http.HttpException;

/**
 * 某个用户开的商铺
 */
public class UserOrderManager {
	final ZhiyueApi api;
	String userId;
	OrderItemMetas items;

	public UserOrderManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized void clear() {
		userId = null;
		items = null;
	}

	public synchronized OrderItemMetas getItems() {
		return items;
	}

	public OrderItemMetas loadNew(String userId, String number)
			throws HttpException, DataParserException {
		OrderItemMetas result = api.getUserShops(userId, "0", number);
		synchronized (this) {
			this.userId = userId;
			this.items = result;
		}
		return result;
	}

	public int loadMore(String userId, String number) throws HttpException,
			DataParserException {
		OrderItemMetas old;
		synchronized (this) {
			// A user id different from the cached one counts as no cache, so two users' lists
			// never mix. A null userId throws here.
			old = userId.equals(this.userId) ? items : null;
		}
		if (old == null) {
			OrderItemMetas result = loadNew(userId, number);
			return result == null ? 0 : result.size();
		}
		// A cursor of zero or less means no more pages.
		if (old.getLongNext() <= 0) {
			return 0;
		}
		OrderItemMetas newMetas = api.getUserShops(userId, old.getNext(), number);
		if (newMetas == null) {
			return 0;
		}
		synchronized (this) {
			old.getItems().addAll(newMetas.getItems());
			old.setNext(newMetas.getNext());
		}
		return newMetas.size();
	}
}
