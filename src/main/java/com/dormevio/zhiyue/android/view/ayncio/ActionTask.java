package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * 后台执行一个返回 ActionMessage 的操作
 */
public abstract class ActionTask extends AsyncTask<Void, Void, ActionTask.ActionResult> {

	ActionCallback callback;

	public ActionTask setCallback(ActionCallback callback) {
		this.callback = callback;
		return this;
	}

	protected abstract ActionMessage query() throws Exception;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.onBegin();
		}
	}

	@Override
	protected ActionResult doInBackground(Void... params) {
		ActionResult result = new ActionResult();
		try {
			result.message = query();
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(ActionResult result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result.e, result.message);
		}
	}

	static class ActionResult {
		Exception e;
		ActionMessage message;
	}

	public interface ActionCallback {
		void handle(Exception e, ActionMessage message);

		void onBegin();
	}
}
