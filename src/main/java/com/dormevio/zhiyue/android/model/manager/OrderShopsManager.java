/*
 * Caches shop lists for each clip and tag pair under a read-write lock. getItems reads under the
 * read lock. loadNew returns a cached non-empty list, or fetches page "0" and stores it only if it
 * has entries. loadMore appends the next page into the cached list in place and updates its
 * cursor, or falls back to loadNew when nothing is cached. clear drops all lists or a single pair.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * 某栏目(及标签)下的商铺列表
 */
public class OrderShopsManager {
	/**
	 * Guards the TreeMap, which is not thread-safe by itself, and also guards appends to the
	 * cached lists.
	 */
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final Map<String, OrderItemMetas> data = new TreeMap<String, OrderItemMetas>();
	final ZhiyueApi api;

	public OrderShopsManager(ZhiyueApi api, UserManager userManager,
			UserSettings userSettings) {
		this.api = api;
	}

	/**
	 * Null parts become empty strings. For example, clip "5" with no tag gives "5|", and a null
	 * clip with tag "t" gives "|t".
	 */
	static String key(String clipId, String tagId) {
		return (clipId == null ? "" : clipId) + "|" + (tagId == null ? "" : tagId);
	}

	public void clear() {
		rwLocker.writeLock().lock();
		data.clear();
		rwLocker.writeLock().unlock();
	}

	public void clear(String clipId, String tagId) {
		rwLocker.writeLock().lock();
		data.remove(key(clipId, tagId));
		rwLocker.writeLock().unlock();
	}

	public OrderItemMetas getItems(String clipId, String tagId) {
		try {
			rwLocker.readLock().lock();
			return data.get(key(clipId, tagId));
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public OrderItemMetas loadNew(String clipId, String tagId, String number)
			throws HttpException, DataParserException {
		OrderItemMetas item = getItems(clipId, tagId);
		// An empty cached list counts as missing, so it is fetched again.
		if (item == null || item.size() <= 0) {
			item = api.getShops(clipId, tagId, "0", number);
			// Null or empty server results are not stored, so the next call asks the server again.
			if (item != null && item.size() > 0) {
				rwLocker.writeLock().lock();
				data.put(key(clipId, tagId), item);
				rwLocker.writeLock().unlock();
			}
		}
		return item;
	}

	public int loadMore(String clipId, String tagId, OrderItemMetas metas,
			String number) throws HttpException, DataParserException {
		OrderItemMetas result = getItems(clipId, tagId);
		if (result == null) {
			result = loadNew(clipId, tagId, number);
			return result == null ? 0 : result.size();
		}
		// A cursor at or below zero means there are no further pages.
		if (result.getLongNext() <= 0) {
			return 0;
		}
		OrderItemMetas newMetas = api.getShops(clipId, tagId, result.getNext(),
				number);
		if (newMetas == null) {
			return 0;
		}
		try {
			rwLocker.writeLock().lock();
			// Appends change the cached object itself, so anyone holding the list from getItems
			// sees the new items.
			result.getItems().addAll(newMetas.getItems());
			result.setNext(newMetas.getNext());
		} finally {
			rwLocker.writeLock().unlock();
		}
		return newMetas.size();
	}
}
