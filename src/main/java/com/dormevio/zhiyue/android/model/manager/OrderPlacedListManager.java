/*
 * Keeps placed orders per category with a lock-guarded TreeMap, but a remoteOnly flag decides
 * whether that cache is used at all. When remoteOnly is true, loads always go to the server,
 * findOrder returns null, and confirm and place skip the cache. placeOrder also stores the
 * submitted data string in UserSettings under the current user's id. Cached orders go under fixed
 * keys: confirmed orders are patched in "0" and new orders are prepended to "1".
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OrderPlacedListManager {
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final Map<String, OrderOrderMetas> data = new TreeMap<String, OrderOrderMetas>();
	final ZhiyueApi api;
	/**
	 * Fixed at construction. When true, loadNew, loadMore, findOrder, confirmOrder and placeOrder
	 * bypass the map.
	 */
	final boolean remoteOnly;
	final UserManager userManager;
	final UserSettings userSettings;

	public OrderPlacedListManager(ZhiyueApi api, UserManager userManager,
			UserSettings userSettings) {
		this.api = api;
		this.remoteOnly = true;
		this.userManager = userManager;
		this.userSettings = userSettings;
	}

	public OrderPlacedListManager(ZhiyueApi api, boolean remoteOnly,
			UserManager userManager, UserSettings userSettings) {
		this.api = api;
		this.remoteOnly = remoteOnly;
		this.userManager = userManager;
		this.userSettings = userSettings;
	}

	public void clear() {
		data.clear();
	}

	/**
	 * @throws DataParserException
	 * @throws HttpException
	 */

	public OrderOrderMetas loadNew(String category, String number)
			throws HttpException, DataParserException {
		OrderOrderMetas item;
		if (remoteOnly) {
			// Fetches the first page ("0") afresh on every call and does not store it.
			item = api.getOrderOrders(category, "0", number);
		} else {
			item = this.getItems(category);
			// A missing or empty cached list counts as a miss, and an empty reply is not stored.
			if (item == null || item.size() <= 0) {
				item = api.getOrderOrders(category, "0", number);
				try {
					rwLocker.writeLock().lock();
					if (item != null && item.size() > 0) {
						data.put(category, item);
					}
				} catch (Throwable e) {
					return item;
				} finally {
					rwLocker.writeLock().unlock();
				}
			}
		}
		return item;
	}

	public OrderOrderMetas getItems(String category) {
		try {
			rwLocker.readLock().lock();
			return data.get(category);
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * @throws DataParserException
	 * @throws HttpException
	 */

	public OrderOrderMeta confirmOrder(String orderId) throws HttpException,
			DataParserException {
		OrderOrderMeta one = api.orderConfirm(orderId);
		// Only the copy cached under category "0" is patched; other categories keep their old
		// copy.
		if (!remoteOnly)
			updateItem("0", one);
		return one;
	}

	public void updateItem(String category, OrderOrderMeta one) {
		OrderOrderMetas olds = getItems(category);
		if (olds == null || olds.getItems() == null) {
			return;
		}
		rwLocker.writeLock().lock();
		for (Iterator<OrderOrderMeta> iterator = olds.getItems().iterator(); iterator
				.hasNext();) {
			OrderOrderMeta i = iterator.next();
			if (i.getOrderId().equals(one.getOrderId())) {
				i.updateItem(one);
				break;
			}
		}
		rwLocker.writeLock().unlock();
	}

	public OrderOrderMeta placeOrder(String itemId, String rev, String data,
			String pids, String amounts) throws HttpException,
			DataParserException {
		OrderOrderMeta one = api.orderPlace(itemId, rev, data, pids, amounts);
		// Saves the submitted data under the user's id in both modes; this is skipped when no user
		// is signed in.
		if (userManager.getUser() != null)
			userSettings.setOrderUserData(userManager.getUser().getId(), data);
		if (!remoteOnly) {
			// New orders are prepended to category "1".
			addItem("1", one);
		}
		return one;
	}

	public void addItem(String category, OrderOrderMeta one) {
		// When the category has no cached list, the result holds only this order with next "-1".
		// loadMore treats that cursor as the last page.
		OrderOrderMetas newDatas = new OrderOrderMetas(null);
		newDatas.getItems().add(one);
		OrderOrderMetas olds = getItems(category);
		if (olds != null) {
			newDatas.getItems().addAll(olds.getItems());
			newDatas.setNext(olds.getNext());
		} else {
			newDatas.setNext("-1");
		}
		// The write lock is taken only after getItems has released its read lock.
		rwLocker.writeLock().lock();
		data.put(category, newDatas);
		rwLocker.writeLock().unlock();
	}

	public OrderOrderMeta findOrder(String category, String orderId) {
		if (remoteOnly)
			return null;
		try {
			rwLocker.readLock().lock();
			OrderOrderMetas olds = data.get(category);
			if (olds == null) {
				return null;
			}
			for (Iterator<OrderOrderMeta> iterator = olds.getItems().iterator(); iterator
					.hasNext();) {
				OrderOrderMeta i = iterator.next();
				if (i.getOrderId().equals(orderId)) {
					return i;
				}
			}
			return null;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * The return value depends on the mode: the caller's extended list in remoteOnly mode,
	 * otherwise only the fetched page, loadNew's list, or null when paging is done.
	 */
	public OrderOrderMetas loadMore(String category, OrderOrderMetas metas,
			String number) throws HttpException, DataParserException {

		if (remoteOnly) {
			// Appends straight into the caller's metas and caches nothing. An empty page leaves
			// next unchanged.
			OrderOrderMetas newMetas = api.getOrderOrders(category,
					metas.getNext(), number);
			if (newMetas != null && newMetas.size() != 0) {
				metas.getItems().addAll(newMetas.getItems());
				metas.setNext(newMetas.getNext());
			}
			return metas;

		}

		OrderOrderMetas result = getItems(category);
		if (result == null && metas == null) {
			return loadNew(category, number);
		} else if (metas.getLongNext() <= 0) {
			return null;
		} else {
			OrderOrderMetas newMetas = api.getOrderOrders(category,
					metas.getNext(), number);
			try {
				rwLocker.writeLock().lock();
				// Allowed while holding the write lock, because ReentrantReadWriteLock lets the
				// writing thread also take the read lock.
				result = getItems(category);
				if (result == null) {
					result = metas;
					data.put(category, metas);
				}
				if (newMetas != null && newMetas.size() > 0) {
					result.getItems().addAll(newMetas.getItems());
					result.setNext(newMetas.getNext());
				}
				// Returns only the new page, which may be null or empty.
				return newMetas;
			} finally {
				rwLocker.writeLock().unlock();
			}
		}
	}
}
