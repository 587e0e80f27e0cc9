package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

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
			User query() throws Exception {
				return zhiyueModel.getUserManager().bind(vendor, userInfo, openId, accessToken, expires);
			}
		}.execute();
	}

	/** 微信: 应用 id, 密钥与授权得到的 code */
	public void bind(final String vendor, final String appId, final String secret, final String code,
			Callback callback) {
		new BindTask(callback) {
			@Override
			User query() throws Exception {
				return zhiyueModel.getUserManager().bindWeixin(vendor, appId, secret, code);
			}
		}.execute();
	}

	abstract class BindTask extends AsyncTask<Void, Void, Void> {
		final Callback callback;
		Exception e;
		User user;

		BindTask(Callback callback) {
			this.callback = callback;
		}

		abstract User query() throws Exception;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBeginBind();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				user = query();
				if (user != null)
					zhiyueModel.clearOnUserChanged(user.getId());
			} catch (Exception ex) {
				e = ex;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (callback != null)
				callback.handle(e, user);
		}
	}
}
