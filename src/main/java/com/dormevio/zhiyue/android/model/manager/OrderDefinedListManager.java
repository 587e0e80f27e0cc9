/*
 * Caches order item lists per category string in a lock-guarded TreeMap, and fetches first and
 * later pages from ZhiyueApi. It folds server results for create, update, delete and member-open
 * back into the cached list. loadNew fills a category only when nothing non-empty is cached, and
 * loadMore appends pages using the cursor held in the list's next value. Each mutating method
 * calls the server first and touches the cache only after it returns, so an HttpException or
 * DataParserException leaves the cache as it was. Simple create and simple update also pass the
 * returned item to the shared OrderItemManager.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OrderDefinedListManager {
	/**
	 * The read lock guards lookups, and the write lock guards puts, removals and in-place edits of
	 * cached lists.
	 */
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	/**
	 * Keyed by category. TreeMap is not thread-safe by itself, which is why every access goes
	 * through rwLocker.
	 */
	final Map<String, OrderItemMetas> data = new TreeMap<String, OrderItemMetas>();
	final ZhiyueApi api;
	/**
	 * The same instance is held by OrderManagers. It receives items after simple create and simple
	 * update.
	 */
	OrderItemManager orderItemManager;

	public OrderDefinedListManager(ZhiyueApi api,
			OrderItemManager orderItemManager) {
		this.api = api;
		this.orderItemManager = orderItemManager;
	}

	public void clear() {
		rwLocker.writeLock().lock();
		data.clear();
		rwLocker.writeLock().unlock();
	}

	public void clear(String category) {
		rwLocker.writeLock().lock();
		data.remove(category);
		rwLocker.writeLock().unlock();
	}

	/**
	 * @throws DataParserException
	 * @throws HttpException
	 */

	public OrderItemMetas loadNew(String category, String number)
			throws HttpException, DataParserException {
		// A cached list with at least one item is returned without a network call.
		OrderItemMetas item = this.getItems(category);
		if (item == null || item.size() <= 0) {
			// "0" requests the first page; number is passed through unchanged.
			item = api.getOrderItems(category, "0", number);
			try {
				rwLocker.writeLock().lock();
				// A null or empty response is not cached, so the next loadNew asks the server
				// again.
				if (item != null && item.size() > 0) {
					data.put(category, item);
				}
			} catch (Throwable e) {
				// An error while storing still returns the fetched list, and the finally block
				// releases the write lock before the method returns.
				return item;
			} finally {
				rwLocker.writeLock().unlock();
			}
		}

		return item;
	}

	public OrderItemMetas getItems(String category) {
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

	public OrderItemMeta submitNewItem(String category, String name,
			String tel, String qq, String email, String address, String memo,
			String fieldName, String title, String desc, String imageId,
			String products, String clipId, String tagId, String openTime,
			String closeTime, String msg, String pics, String lat, String lng)
			throws HttpException, DataParserException {
		OrderItemMeta one = api.orderSimpleCreate(category, name, tel, qq,
				email, address, memo, fieldName, title, desc, imageId,
				products, clipId, tagId, openTime, closeTime, msg, pics, lat,
				lng);
		this.addItem(category, one);
		return one;
	}

	/**
	 * Same server call as submitNewItem, but it also pushes the result into orderItemManager.
	 */
	public OrderItemMeta submitNewSimpleItem(String category, String name,
			String tel, String qq, String email, String address, String memo,
			String field, String title, String desc, String imageId,
			String products, String clipId, String tagId, String openTime,
			String closeTime, String msg, String pics, String lat, String lng)
			throws HttpException, DataParserException {
		OrderItemMeta one = api.orderSimpleCreate(category, name, tel, qq,
				email, address, memo, field, title, desc, imageId, products,
				clipId, tagId, openTime, closeTime, msg, pics, lat, lng);
		this.addItem(category, one);
		orderItemManager.updateOrderItem(one);
		return one;
	}

	public void addItem(String category, OrderItemMeta one) {
		// Builds a fresh list with the new item at index 0, followed by the old items in their
		// order.
		OrderItemMetas newDatas = new OrderItemMetas(null);
		newDatas.getItems().add(one);
		// getItems takes and releases the read lock itself. A ReentrantReadWriteLock cannot
		// upgrade a held read lock to a write lock, so the write lock is taken only afterwards.
		OrderItemMetas olds = getItems(category);
		if (olds != null) {
			newDatas.getItems().addAll(olds.getItems());
			// Carries over the old cursor, so loadMore continues from the same page.
			newDatas.setNext(olds.getNext());
			rwLocker.writeLock().lock();
			data.put(category, newDatas);
			rwLocker.writeLock().unlock();
		} else {
			newDatas.setNext("-1");
		}
	}


	public OrderItemMeta submitUpdateSimpleItem(String category, String name,
			String tel, String qq, String email, String address, String memo,
			String fieldName, String title, String desc, String itemId,
			String imageId, String products, String clipId, String tagId,
			String openTime, String closeTime, String msg, String pics,
			String lat, String lng) throws HttpException, DataParserException {
		OrderItemMeta one = api.orderSimpleUpdate(category, name, tel, qq,
				email, address, memo, fieldName, title, desc, itemId, imageId,
				products, clipId, tagId, openTime, closeTime, msg, pics, lat,
				lng);
		updateItem(category, one);
		orderItemManager.updateOrderItem(one);
		return one;
	}

	public void updateItem(String category, OrderItemMeta one) {
		OrderItemMetas olds = getItems(category);
		if (olds == null || olds.getItems() == null) {
			return;
		}
		rwLocker.writeLock().lock();
		for (Iterator<OrderItemMeta> iterator = olds.getItems().iterator(); iterator
				.hasNext();) {
			OrderItemMeta i = iterator.next();
			// Matches by item id and copies fields onto the existing object with assgin, so other
			// holders of that object see the change. The loop stops at the first match, and
			// nothing changes if there is no match.
			if (i != null && i.getItemId().equals(one.getItemId())) {
				i.assgin(one);
				break;
			}
		}
		rwLocker.writeLock().unlock();
	}

	public ActionMessage removeItem(String category, String itemId)
			throws HttpException, DataParserException {
		// The server removal runs first; if it throws, the cached list is untouched.
		ActionMessage result = api.removeOrderItem(itemId);
		OrderItemMetas olds = getItems(category);
		if (olds == null || olds.getItems() == null) {
			return result;
		}
		rwLocker.writeLock().lock();
		for (Iterator<OrderItemMeta> iterator = olds.getItems().iterator(); iterator
				.hasNext();) {
			OrderItemMeta i = iterator.next();
			if (i != null && i.getItemId().equals(itemId)) {
				// Iterator.remove deletes the item during iteration without a
				// ConcurrentModificationException.
				iterator.remove();
				break;
			}
		}
		rwLocker.writeLock().unlock();
		return result;
	}

	/**
	 * Searches only the cache and returns null when the category is not cached or the id is
	 * absent.
	 */
	public OrderItemMeta findOrderItem(String category, String itemId) {
		try {
			rwLocker.readLock().lock();
			OrderItemMetas olds = data.get(category);
			if (olds == null) {
				return null;
			}
			for (Iterator<OrderItemMeta> iterator = olds.getItems().iterator(); iterator
					.hasNext();) {
				OrderItemMeta i = iterator.next();
				if (i != null && i.getItemId().equals(itemId)) {
					return i;
				}
			}
			return null;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Returns how many items this page brought, not the total list size.
	 */
	public int loadMore(String category, OrderItemMetas metas, String number)
			throws HttpException, DataParserException {

		int resultSize = 0;
		OrderItemMetas result = getItems(category);
		// With nothing cached and no list given, it falls back to loadNew and returns that list's
		// full size.
		if (result == null && metas == null) {
			result = loadNew(category, number);
			if (result != null)
				resultSize = result.size();
		} else if (metas.getLongNext() > 0) {
			OrderItemMetas newMetas = api.getOrderItems(category,
					metas.getNext(), number);
			try {
				rwLocker.writeLock().lock();
				// Re-reads under the write lock. If the category is still missing, the caller's
				// metas becomes the cached list.
				result = data.get(category);
				if (result == null) {
					result = metas;
					data.put(category, metas);
				}
				// Merges when the page has items or a non-blank cursor. For example, a page with 0
				// items and next "40" still moves the cursor to "40" and returns 0.
				if (newMetas != null
						&& (newMetas.size() > 0 || StringUtils
								.isNotBlank(newMetas.getNext()))) {
					result.getItems().addAll(newMetas.getItems());
					result.setNext(newMetas.getNext());
				}
				if (newMetas != null) {
					resultSize = newMetas.size();
				}
			} catch (Exception e) {
			} finally {
				// Exceptions inside the locked block are caught, and resultSize keeps the value it
				// had reached, possibly 0.
				rwLocker.writeLock().unlock();
			}
		}

		return resultSize;
	}

	public OrderItemMeta orderOpenMember(String category, String itemId,
			String intro) throws HttpException, DataParserException {
		// A non-null server result is copied onto the cached item with the same id; a null result
		// leaves the cache alone.
		OrderItemMeta orderItemMeta = api.orderOpenMember(itemId, intro);
		if (orderItemMeta != null) {
			OrderItemMetas olds = getItems(category);
			if (olds == null || olds.getItems() == null) {
				return orderItemMeta;
			}
			try {
				rwLocker.writeLock().lock();
				for (Iterator<OrderItemMeta> iterator = olds.getItems()
						.iterator(); iterator.hasNext();) {
					OrderItemMeta i = iterator.next();
					if (i != null && i.getItemId().equals(itemId)) {
						i.assgin(orderItemMeta);
						break;
					}
				}
			} finally {
				rwLocker.writeLock().unlock();
			}
		}

		return orderItemMeta;

	}
}
