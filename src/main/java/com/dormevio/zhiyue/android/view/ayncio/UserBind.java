/*
 * Runs a third-party login in the background: each bind overload wraps one UserManager call in a
 * BindTask, whose query() calls clearOnUserChanged with the returned user's id before the callback
 * gets the user or the exception.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;

/**
 * 用第三方账号登录: 把第三方给的凭据交给服务端, 得到绑定的用户
 */
public class UserBind {
	final ZhiyueModel zhiyueModel;

	public interface Callback {
		void onBeginBind();

		void handle(Exception e, User user);
	}

	public UserBind(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/** QQ 等: 第三方的用户信息, openId 与 access token */
	public void bind(final String vendor, final String userInfo, final String openId, final String accessToken,
			final String expires, Callback callback) {
		new BindTask(callback) {
			@Override
			User bindUser() throws Exception {
				return zhiyueModel.getUserManager().bind(vendor, userInfo, openId, accessToken, expires);
			}
		}.execute();
	}

	/** 微信: 应用 id, 密钥与授权得到的 code */
	public void bind(final String vendor, final String appId, final String secret, final String code,
			Callback callback) {
		new BindTask(callback) {
			@Override
			User bindUser() throws Exception {
				return zhiyueModel.getUserManager().bindWeixin(vendor, appId, secret, code);
			}
		}.execute();
	}

	abstract class BindTask extends ResultTask<User> {
		/**
		 * May be null; begin() and end() then report nothing.
		 */
		final Callback callback;

		BindTask(Callback callback) {
			this.callback = callback;
		}

		abstract User bindUser() throws Exception;

		@Override
		protected User query() throws Exception {
			User user = bindUser();
			// Only a returned user triggers the clear; a null user or a thrown exception leaves
			// clearOnUserChanged uncalled.
			if (user != null)
				zhiyueModel.clearOnUserChanged(user.getId());
			return user;
		}

		@Override
		void begin() {
			if (callback != null)
				callback.onBeginBind();
		}

		@Override
		void end(Exception e, User user) {
			if (callback != null)
				callback.handle(e, user);
		}
	}
}
