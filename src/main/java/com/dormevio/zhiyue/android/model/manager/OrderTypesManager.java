/*
 * Caches the order type list in a plain field and per-category defaults in a lock-guarded TreeMap.
 * Either is fetched from ZhiyueApi when the cached value is missing or empty.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OrderTypesManager {
	OrderTypeMetas orderTypeMetas;
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final Map<String, OrderDefaultsMeta> data = new TreeMap<String, OrderDefaultsMeta>();
	final ZhiyueApi api;

	public OrderTypesManager(ZhiyueApi api) {
		this.api = api;
	}

	public OrderTypeMetas getOrderTypes() throws DataParserException,
			HttpException {
		// An empty cached list counts as a miss, so an empty reply is fetched again on the next
		// call. This field is read and written without the lock.
		if (orderTypeMetas != null) {
			if (orderTypeMetas.size() > 0)
				return orderTypeMetas;
		}
		orderTypeMetas = api.getOrderTypes();
		return orderTypeMetas;
	}

	public OrderDefaultsMeta getOrderDefaults(String category)
			throws DataParserException, HttpException {
		OrderDefaultsMeta result;
		rwLocker.readLock().lock();
		result = data.get(category);
		rwLocker.readLock().unlock();
		if (result == null || result.size() <= 0) {
			try {
				// The server call runs while the write lock is held, so other readers and writers
				// wait for it. A result with no entries is returned but not stored.
				rwLocker.writeLock().lock();
				result = api.getOrderDefaults(category);
				if (result != null && result.size() > 0) {
					data.put(category, result);
				}
			} finally {
				rwLocker.writeLock().unlock();
			}
		}
		return result;
	}

}
