/*
 * Caches each item's status, and subclasses supply the single and batch server calls. get always
 * fetches and stores a non-null result under the item id, while peek only reads the cache. query
 * sends several ids in one request and returns the result without caching it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpException;

/**
 * 当前用户在各商铺的状态 S, 按商铺 id 缓存
 */
public abstract class ItemStatusManager<S> {
	final Map<String, S> data = new ConcurrentHashMap<String, S>();

	abstract S fetch(String itemId) throws HttpException, DataParserException;

	/** ids 以 ';' 分隔 */
	abstract Map<String, String> fetchAll(String ids) throws HttpException, DataParserException;

	public S get(String itemId) throws HttpException, DataParserException {
		S status = fetch(itemId);
		// A null status or id leaves the cache unchanged, because ConcurrentHashMap rejects a null
		// key or value.
		if (status != null && itemId != null)
			data.put(itemId, status);
		return status;
	}

	public S peek(String itemId) {
		return itemId == null ? null : data.get(itemId);
	}

	public Map<String, String> query(List<String> ids) throws HttpException,
			DataParserException {
		// Null or empty input returns a new empty map and sends no request.
		if (ids == null || ids.isEmpty())
			return new HashMap<String, String>();
		// For example, the ids [a, b] become "a;b".
		return fetchAll(String.join(";", ids));
	}

	public void clear() {
		data.clear();
	}
}
