package com.dormevio.zhiyue.android.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 在界面之间传递不便放入 Intent 的对象: put 得到一个 id, 用 id 取回, 用完后 remove
 */
public class ZhiyueBundle {
	private static final ZhiyueBundle instance = new ZhiyueBundle();

	final AtomicLong ids = new AtomicLong(0);
	final Map<Long, Object> data = new ConcurrentHashMap<Long, Object>();

	public static ZhiyueBundle getInstance() {
		return instance;
	}

	/**
	 * Ids start at 1 and are never reused. A null object still gets an id, but peek returns null
	 * for it.
	 */
	public long put(Object o) {
		long id = ids.incrementAndGet();
		if (o != null)
			data.put(id, o);
		return id;
	}

	public Object peek(long id) {
		return data.get(id);
	}

	/**
	 * Entries stay until removed, so callers must remove after use.
	 */
	public Object remove(long id) {
		return data.remove(id);
	}
}
