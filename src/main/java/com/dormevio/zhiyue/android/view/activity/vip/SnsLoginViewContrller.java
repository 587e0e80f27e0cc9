/*
 * Wires the third-party login rows of a login screen. SnsLoginView inflates one row for each known
 * vendor id into a parent layout, and the controller attaches a click listener to each row that
 * exists. Each click takes one of three paths. QQ goes through the application's QQSession and
 * binds the returned token with UserBind. Weixin sends an authorization request through the WXAPI
 * SDK. Every other vendor opens the internal browser on a login URL, so its result returns to the
 * hosting activity's onActivityResult under the request code given here.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserBind;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 第三方账户登录表现层逻辑处理
 * 
 */
public class SnsLoginViewContrller {

	final SnsLoginView view;
	final Activity activity;
	final QQSession qqSession;
	/**
	 * Shared loading indicator. It is shown when QQ starts fetching user info and hidden on a QQ
	 * error or a failed bind. A successful bind leaves it visible.
	 */
	final View loadingField;
	final QQLoginCallback qqLoginCallback;

	final static String loginSinaWeibo = "使用新浪微博登录";
	final static String loginTengxunWeibo = "使用腾讯微博登录";
	final static String loginQQ = "使用QQ登录";
	final static String loginRenren = "使用人人账户登录";
	final static String loginWeixin = "使用微信账户登录";

	/**
	 * Runs only when a QQ bind returns a user and no exception. It does not run on error, cancel
	 * or a failed bind.
	 */
	public interface QQLoginCallback {
		void onSuccess();
	}

	/**
	 * The int parameters are activity request codes for the browser-based vendors. The caller must
	 * keep them distinct so its onActivityResult can tell the results apart.
	 */
	public SnsLoginViewContrller(final Activity activity, final SnsLoginView view, final View loadingField,
			int sinaWeibo, int tengxunWeibo, int qq, QQLoginCallback qqLoginCallback, int renren) {
		this.view = view;
		this.activity = activity;
		ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
		this.qqSession = app.getQqSession();
		this.loadingField = loadingField;
		this.qqLoginCallback = qqLoginCallback;

		// qq默认隐藏。当网站配置了才显示
		if (view.qq != null) {
			// A QQ row taken from the vendor list is still hidden while qqKey() is blank.
			view.qq.setVisibility(StringUtils.isNotBlank(app.qqKey()) ? View.VISIBLE : View.GONE);
		}

		setLoginButton(view.qq, Vender.QQ_TAG, loginQQ, qq, Vender.needCookie(Vender.QQ_TAG));
		setLoginButton(view.sinaWeibo, Vender.SINA_WEIBO_TAG, loginSinaWeibo, sinaWeibo,
				Vender.needCookie(Vender.SINA_WEIBO_TAG));
		setLoginButton(view.tengxunWeibo, Vender.TENGXUN_WEIBO_TAG, loginTengxunWeibo, tengxunWeibo,
				Vender.needCookie(Vender.TENGXUN_WEIBO_TAG));
		setLoginButton(view.renren, Vender.RENREN_TAG, loginRenren, renren, Vender.needCookie(Vender.RENREN_TAG));
		// Weixin gets request code 0 and no cookie because its click goes to weixinLogin, which
		// never opens the browser.
		setLoginButton(view.weixin, Vender.WEIXIN_TAG, loginWeixin, 0, false);
	}

	/**
	 * A null button means the vendor was not in the list, so it gets no listener. The branch is
	 * chosen on each click by comparing target with the vendor tags.
	 */
	private void setLoginButton(View button, final String target, final String title, final int activityRequestCode,
			final boolean needCookie) {

		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (Vender.QQ_TAG.equals(target)) {
						qqLogin();
					} else if (Vender.WEIXIN_TAG.equals(target)) {
						weixinLogin();
					} else {
						ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
						// The URL carries the vendor tag, the app id and a device id. The browser
						// reports back under activityRequestCode.
						String url = ZhiyueUrl.getSnsLoginUrl(target, app.getAppId(), app.getDeviceId_2());
						InternalBrowserFactory.startForResult(activity, title, url, activityRequestCode, needCookie);
					}
				}
			});
		}
	}

	private void qqLogin() {
		if (qqSession != null) {
			qqSession.login(activity, new QQSession.LoginCallback() {
				@Override
				public void onBeginGetUserInfo() {
					loadingField.setVisibility(View.VISIBLE);
				}

				@Override
				public void onEndGetUserInfo(String accessToken, String openId, long accessTokenExpires, String userInfo) {
					ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
					ZhiyueModel zhiyueModel = app.getZhiyueModel();

					UserBind userBind = new UserBind(zhiyueModel);
					userBind.bind(Vender.QQ_TAG, userInfo, openId, accessToken, "" + accessTokenExpires,
							new UserBind.Callback() {
								public void onBeginBind() {

								}

								@Override
								public void handle(Exception e, User user) {
									// A null user counts as failure just as an exception does. On
									// success the loading field is not hidden here.
									if (e != null || user == null) {
										loadingField.setVisibility(View.GONE);
										Notice.notice(activity, R.string.login_fail);
									} else if (qqLoginCallback != null)
										qqLoginCallback.onSuccess();
								}
							});

				}

				@Override
				public void onError(Exception e, String msg) {
					loadingField.setVisibility(View.GONE);
					Notice.notice(activity, R.string.login_fail);
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	/**
	 * The weixin app id is the token of the weixin vendor key. If there are no vendors, no weixin
	 * vendor or a blank token, the click does nothing.
	 */
	private void weixinLogin() {
		ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
		ZhiyueModel zhiyueModel = app.getZhiyueModel();
		Vendors vendors = zhiyueModel.getVendors();

		if (vendors != null) {
			Vender vender = vendors.getVendor(Vender.WEIXIN_TAG);
			if (vender != null && vender.getKey() != null && StringUtils.isNotBlank(vender.getKey().getToken())) {
				String id = vender.getKey().getToken();

				final IWXAPI api = WXAPIFactory.createWXAPI(activity, id, true);
				api.registerApp(id);
				if(!api.isWXAppInstalled()){
					Notice.notice(activity,R.string.login_weixin_not_install);
				}else{
					// 发送授权登录
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wxdemo";
					
					// Returns without waiting for a reply. VipLoginActivityController.onResume
					// later reads a weixin token from the user manager and binds it.
					api.sendReq(req);
				}
			}

		}
	}

	/**
	 * Rows are added to parent in vendor-list order, and ids that match no known tag are skipped.
	 * If parent or the vendor list is null, nothing is inflated and every field stays null.
	 */
	public static class SnsLoginView {
		View sinaWeibo = null;
		View tengxunWeibo = null;
		View qq = null;
		View renren = null;
		View weixin = null;

		public SnsLoginView(ViewGroup parent, ZhiyueModel zhiyueModel, LayoutInflater layoutInflater) {
			Vendors vendors = zhiyueModel.getVendors();

			if (parent != null && vendors != null) {
				for (Vender vender : vendors) {
					String id = vender.getId();
					if (StringUtils.equals(id, Vender.SINA_WEIBO_TAG)) {
						sinaWeibo = layoutInflater.inflate(R.layout.login_sns_sina_item, null);
						parent.addView(sinaWeibo);
					} else if (StringUtils.equals(id, Vender.TENGXUN_WEIBO_TAG)) {
						tengxunWeibo = layoutInflater.inflate(R.layout.login_sns_tengxun_item, null);
						parent.addView(tengxunWeibo);
					} else if (StringUtils.equals(id, Vender.QQ_TAG)) {
						qq = layoutInflater.inflate(R.layout.login_sns_qq_item, null);
						parent.addView(qq);
					} else if (StringUtils.equals(id, Vender.RENREN_TAG)) {
						renren = layoutInflater.inflate(R.layout.login_sns_renren_item, null);
						parent.addView(renren);
					} else if (StringUtils.equals(id, Vender.WEIXIN_TAG)) {
						weixin = layoutInflater.inflate(R.layout.login_sns_weixin_item, null);
						parent.addView(weixin);
					}
				}
			}
		}
	}

}
