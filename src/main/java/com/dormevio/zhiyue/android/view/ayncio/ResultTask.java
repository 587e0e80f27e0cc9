/*
 * Subclasses supply only query(): onPreExecute calls begin(), doInBackground runs query(), and
 * onPostExecute calls end() with the caught exception or null; a throw always gives a null result.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * 后台执行 query(), 前后各通知一次: begin(), end(异常, 结果)
 */
abstract class ResultTask<T> extends AsyncTask<Void, Void, T> {
	Exception e;

	protected abstract T query() throws Exception;

	abstract void begin();

	abstract void end(Exception e, T result);

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		begin();
	}

	@Override
	protected T doInBackground(Void... params) {
		try {
			return query();
		} catch (Exception ex) {
			e = ex;
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		end(e, result);
	}
}
