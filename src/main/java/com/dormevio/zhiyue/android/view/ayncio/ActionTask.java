/*
 * Specializes ResultTask for calls that return an ActionMessage. It forwards the begin and end
 * hooks to an optional ActionCallback; subclasses supply the query itself.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

/**
 * 后台执行一个返回 ActionMessage 的操作
 */
public abstract class ActionTask extends ResultTask<ActionMessage> {

	ActionCallback callback;

	/**
	 * Returns this so the callback can be set in the same chain that calls execute.
	 */
	public ActionTask setCallback(ActionCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	void begin() {
		if (callback != null)
			callback.onBegin();
	}

	@Override
	void end(Exception e, ActionMessage message) {
		if (callback != null)
			callback.handle(e, message);
	}

	public interface ActionCallback {
		void handle(Exception e, ActionMessage message);

		void onBegin();
	}
}
