/*
 * Sends a shop phone call for an item to the server in the background, through an ActionTask whose
 * outcome is passed on to the caller's callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

/**
 * 提交用户的点击(拨打商铺电话), 服务端计数
 */
public class UserClickCommiter {
	final ZhiyueApplication application;

	public interface UserClickCommiterCallback {
		void handle(Exception e, ActionMessage message);
	}

	public UserClickCommiter(ZhiyueApplication application) {
		this.application = application;
	}

	public void commitShopTel(final String tel, final String itemId, final UserClickCommiterCallback callback) {
		new ActionTask() {
			@Override
			protected ActionMessage query() throws Exception {
				return application.getZhiyueModel().commitShopTel(tel, itemId);
			}
		}.setCallback(new ActionTask.ActionCallback() {
			@Override
			public void handle(Exception e, ActionMessage message) {
				// A null callback just drops the result.
				if (callback != null)
					callback.handle(e, message);
			}

			// The caller's callback has no begin hook, so the start is not reported.
			@Override
			public void onBegin() {
			}
		}).execute();
	}
}
