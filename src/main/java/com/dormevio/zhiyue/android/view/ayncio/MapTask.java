package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.Map;

/**
 * 后台执行一个返回 id -> 值 映射的查询
 */
public abstract class MapTask extends AsyncTask<Void, Void, MapTask.MapResult> {

	MapCallback callback;

	public MapTask setCallback(MapCallback callback) {
		this.callback = callback;
		return this;
	}

	protected abstract Map<String, String> query() throws Exception;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.onBegin();
		}
	}

	@Override
	protected MapResult doInBackground(Void... params) {
		MapResult result = new MapResult();
		try {
			result.map = query();
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(MapResult result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result.e, result.map);
		}
	}

	static class MapResult {
		Exception e;
		Map<String, String> map;
	}

	public interface MapCallback {
		void handle(Exception e, Map<String, String> result);

		void onBegin();
	}
}
