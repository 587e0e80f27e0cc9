/*
 * Runs query off the UI thread and puts its value, count or exception into a Result. The optional
 * callback gets onBegin on the UI thread before the work and handle after it.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * 后台执行一个查询, 结果与条数放入 Result
 */
public abstract class GenericAsyncTask<T> extends AsyncTask<Void, Void, GenericAsyncTask<T>.Result> {

	/**
	 * An inner non-static class, so each Result is tied to its task. count stays 0 unless query
	 * sets it.
	 */
	public class Result {
		public Exception e;
		public T result;
		public int count;
	}

	Callback<T> callback;

	public GenericAsyncTask<T> setCallback(Callback<T> callback) {
		this.callback = callback;
		return this;
	}

	protected abstract void query(Result result) throws Exception;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.onBegin();
		}
	}

	@Override
	protected Result doInBackground(Void... params) {
		// A new Result is made for each run. If query throws, fields it set before the throw are
		// kept alongside the exception.
		Result result = new Result();
		try {
			query(result);
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null) {
			// All three fields are delivered even when an exception occurred, so the callback must
			// check e first.
			callback.handle(result.e, result.result, result.count);
		}
	}

	public interface Callback<T> {
		void handle(Exception e, T result, int count);

		void onBegin();
	}
}
