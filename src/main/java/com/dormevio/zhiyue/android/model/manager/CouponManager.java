/*
 * Caches paged coupon lists per id, and subclasses supply the server query. loadNew fetches the
 * first page with cursor "0" and replaces the cached entry. loadMore appends the next page into
 * the cached object in place and moves its cursor on, or falls back to loadNew when nothing is
 * cached.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMetas;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpException;

/**
 * 按 id(商铺或栏目)分页缓存的优惠券
 */
public abstract class CouponManager {
	/**
	 * A concurrent map, so lookups and puts from different threads need no extra lock; appends to
	 * a cached list lock on that list instead.
	 */
	final Map<String, CouponMetas> data = new ConcurrentHashMap<String, CouponMetas>();

	abstract CouponMetas query(String id, String next, String number) throws HttpException,
			DataParserException;

	public void clear() {
		data.clear();
	}

	public CouponMetas getData(String id) {
		return id == null ? null : data.get(id);
	}

	public CouponMetas loadNew(String id, String number) throws HttpException,
			DataParserException {
		CouponMetas result = query(id, "0", number);
		// A null result keeps the list cached earlier rather than erasing it.
		if (result != null)
			data.put(id, result);
		return result;
	}

	public int loadMore(String id, String number) throws HttpException,
			DataParserException {
		CouponMetas old = getData(id);
		if (old == null) {
			CouponMetas result = loadNew(id, number);
			return result == null ? 0 : result.size();
		}
		// A cursor of zero or less means there is no further page, so no request is made.
		if (old.getLongNext() <= 0)
			return 0;
		CouponMetas newMetas = query(id, old.getNext(), number);
		if (newMetas == null)
			return 0;
		synchronized (old) {
			old.getItems().addAll(newMetas.getItems());
			old.setNext(newMetas.getNext());
		}
		return newMetas.size();
	}
}
