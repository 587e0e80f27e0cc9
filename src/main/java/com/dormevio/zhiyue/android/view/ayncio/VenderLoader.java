/*
 * Loads the account's third-party vendors in the background and hands them to an optional
 * callback; unless the execute type is LOCAL it first reloads the current user from the server.
 * checkAnonymous separately reloads the user and tells its callback whether that user is
 * anonymous, passing the given push along.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * 取第三方账户类型; 从服务端取时也重新取当前用户(网页登录后设备已绑定到新用户)
 */
public class VenderLoader {
	final ZhiyueModel zhiyueModel;
	final ContentProviderTemplateMethod.ExcuteType excuteType;
	Callbak callbak;

	public interface Callbak {
		void handle(Vendors vendors);
	}

	/** 检查当前用户是否匿名(先从服务端重新取用户) */
	public interface AnonymousCheckCallback2 {
		void onAnonymous(PushVO push);

		void onNotAnonymous(PushVO push);
	}

	public VenderLoader(ZhiyueModel zhiyueModel, ContentProviderTemplateMethod.ExcuteType excuteType, boolean isNav,
			boolean isFixNav) {
		this.zhiyueModel = zhiyueModel;
		this.excuteType = excuteType;
	}

	public VenderLoader setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}

	Vendors load() {
		// Any type other than LOCAL counts as remote, so the user is refreshed before the vendors
		// are read.
		final boolean remote = excuteType != ContentProviderTemplateMethod.ExcuteType.LOCAL;
		if (remote) {
			// A failed reload is ignored; the vendors are still read.
			try {
				zhiyueModel.reloadUser();
			} catch (Exception e) {
			}
		}
		try {
			// excute is given excuteType; queryLocal reads the stored vendors and queryRemote
			// loads them from the server.
			return new ContentProviderTemplateMethod<Vendors>() {
				@Override
				protected Vendors queryLocal() {
					return zhiyueModel.getVendors();
				}

				@Override
				protected Vendors queryRemote() throws Exception {
					return zhiyueModel.loadVendors();
				}
			}.excute(excuteType);
		} catch (Exception e) {
			// If that throws, the stored vendors are returned instead, so the callback still gets
			// whatever is stored.
			return zhiyueModel.getVendors();
		}
	}

	public void execute() {
		new AsyncTask<Void, Void, Vendors>() {
			@Override
			protected Vendors doInBackground(Void... params) {
				return load();
			}

			@Override
			protected void onPostExecute(Vendors vendors) {
				super.onPostExecute(vendors);
				if (callbak != null)
					callbak.handle(vendors);
			}
		}.execute();
	}

	public static void checkAnonymous(final ZhiyueModel zhiyueModel, Activity activity,
			final AnonymousCheckCallback2 callback, final PushVO push, boolean isNav, boolean isFixNav) {
		new AsyncTask<Void, Void, User>() {
			@Override
			protected User doInBackground(Void... params) {
				try {
					return zhiyueModel.reloadUser();
				} catch (Exception e) {
					return zhiyueModel.getUser();
				}
			}

			@Override
			protected void onPostExecute(User user) {
				super.onPostExecute(user);
				if (callback == null)
					return;
				// A user that could not be obtained at all is treated as anonymous.
				if (user == null || user.isAnonymous())
					callback.onAnonymous(push);
				else
					callback.onNotAnonymous(push);
			}
		}.execute();
	}
}
