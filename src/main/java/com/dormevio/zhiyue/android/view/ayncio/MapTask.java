/*
 * Runs a subclass's query() via ResultTask and reports its start and its outcome (an exception or
 * a map) to an optional MapCallback; setCallback returns this so execute() can be chained.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import java.util.Map;

/**
 * 后台执行一个返回 id -> 值 映射的查询
 */
public abstract class MapTask extends ResultTask<Map<String, String>> {

	MapCallback callback;

	public MapTask setCallback(MapCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	void begin() {
		if (callback != null)
			callback.onBegin();
	}

	@Override
	void end(Exception e, Map<String, String> result) {
		if (callback != null)
			callback.handle(e, result);
	}

	public interface MapCallback {
		void handle(Exception e, Map<String, String> result);

		void onBegin();
	}
}
