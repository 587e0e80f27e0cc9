/*
 * Drives the login entry screen, which offers registration, account login through
 * UserLoginActivity, and third-party rows built by SnsLoginViewContrller. Every route ends in
 * onSuccess. Account login and weixin binding reach it directly. Browser, registration and QQ
 * results reach it through reloadUser, which first fetches vendors remotely. A weixin token is
 * picked up in onResume, and finish() turns the successLogin flag into the activity result.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.browser.InternalBrowserActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.UserBind;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.slidingmenu.lib.SlidingMenu;

public class VipLoginActivityController extends ActivityController {

	private View loadingField;
	private ZhiyueApplication application;
	private SlidingMenu menu;
	private SnsLoginViewContrller snsLoginViewContrller;

	/**
	 * Browser results from third-party login fall in the open range between BEGIN and END, so the
	 * vendor codes sit at BEGIN+1 to BEGIN+4. REGISTER and USER_LOGIN stay at 100 and 101 whatever
	 * the base.
	 */
	private int ACTIVITY_REQUESTCODE_LOGIN_BEGIN = 0;
	private int ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO = 1;
	private int ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO = 2;
	private int ACTIVITY_REQUESTCODE_LOGIN_QQ = 3;
	private int ACTIVITY_REQUESTCODE_LOGIN_RENREN = 4;
	private int ACTIVITY_REQUESTCODE_LOGIN_END = 5;
	private int ACTIVITY_REQUESTCODE_REGISTER = 100;
	private int ACTIVITY_REQUESTCODE_USER_LOGIN = 101;
	
	
	 public final static int RESULT_CODE_LOGIN = 1; //成功
	 public final static int RESULT_CODE_UNLOGIN = 2; //失败
	
	 private boolean successLogin = false;
	 
	 public interface LoginSuccessCallback {
			public void onSuccess();
	 }
		
	 LoginSuccessCallback loginSuccessCallback = new LoginSuccessCallback() {

		@Override
		public void onSuccess() {
			getActivity().finish();
		}
	};

	boolean created = false;
	
	public VipLoginActivityController(Activity activity) {
		super(activity, null);
	}
	
	/**
	 * Shifts only the third-party range. With requestCodeBase 10, the vendor codes become 11 to 14
	 * and onActivityResult accepts 11 to 14, while register and account login keep 100 and 101.
	 */
	public VipLoginActivityController(Activity activity, ViewGroup rootView, int requestCodeBase) {
		super(activity, rootView);
		
		ACTIVITY_REQUESTCODE_LOGIN_BEGIN = requestCodeBase + 0;
		ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO = requestCodeBase + 1;
		ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO = requestCodeBase + 2;
		ACTIVITY_REQUESTCODE_LOGIN_QQ = requestCodeBase + 3;
		ACTIVITY_REQUESTCODE_LOGIN_RENREN = requestCodeBase + 4;
		ACTIVITY_REQUESTCODE_LOGIN_END = requestCodeBase + 5;
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object lastNonConfigurationInstance) {
		if (isNeedSlideMenu()) {
			MenuSetter menuSetter = new MenuSetter(getActivity());
			menu = menuSetter.initSlidingMenu();
		}
		
		if (!isNeedFinish()) {
			findViewById(R.id.btn_header_left).setVisibility(View.INVISIBLE);
		}
		
		loadingField = ViewUtils.getLoadingField(getActivity(), "登录中..." );

		application = (ZhiyueApplication) getApplication();

		// Stays hidden until a login step starts. The QQ bind, reloadUser and wxLogin are what
		// show it.
		loadingField.setVisibility(View.GONE);
		
		findViewById(R.id.btn_register_by).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), VipRegisterActivity.class);
				getActivity().startActivityForResult(intent, ACTIVITY_REQUESTCODE_REGISTER);
			}
		});
		
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// UserLoginActivity answers under code 101 with RESULT_CODE_LOGIN or
				// RESULT_CODE_UNLOGIN.
				UserLoginActivity.startForResult(getActivity(), ACTIVITY_REQUESTCODE_USER_LOGIN);
			}
		});
		
		// 第三方登录
		SnsLoginViewContrller.SnsLoginView snsLoginView = 
				new SnsLoginViewContrller.SnsLoginView((ViewGroup) findViewById(R.id.lay_root_sns_login), application.getZhiyueModel(), (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// QQ success goes through reloadUser, which refetches vendors before onSuccess. The
		// loading field left visible by the QQ bind is hidden in the reload callback.
		snsLoginViewContrller = new SnsLoginViewContrller(getActivity(), snsLoginView, loadingField, ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO, ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO, ACTIVITY_REQUESTCODE_LOGIN_QQ, new SnsLoginViewContrller.QQLoginCallback() {
			@Override
			public void onSuccess() {
				reloadUser();
			}
		}, ACTIVITY_REQUESTCODE_LOGIN_RENREN);
		TextView agreementView = (TextView) findViewById(R.id.bind_sns_agree);
		agreementView.setText(Html.fromHtml("绑定账号的行为表明您同意<font color='#0000FF'><u>《使用协议》</u></font>"));
		agreementView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InternalBrowserFactory.start(getActivity(), "使用协议", "http://agreement.example/app/mp", false, false, null, true);
			}
		});

		created = true;
		return true;
	}
	
	/**
	 * Replaces the default callback that finishes the activity. With null, onSuccess still records
	 * the login and shows the notice, but the screen stays open.
	 */
	public void setLoginSuccessCallback(LoginSuccessCallback loginSuccessCallback) {
		this.loginSuccessCallback = loginSuccessCallback;
	}

	private void onSuccess() {
		application.onUserChanged();
		
		successLogin = true;
		if (loginSuccessCallback != null) {
			loginSuccessCallback.onSuccess();
		}
		notice("登录成功");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The bounds are strict, so with the defaults 0 and 5 only codes 1 to 4 count.
		// RESULT_DEDUPLICATE from the browser shows a dialog instead of reloading.
		if (requestCode > ACTIVITY_REQUESTCODE_LOGIN_BEGIN
				&& requestCode < ACTIVITY_REQUESTCODE_LOGIN_END) {
			if (resultCode == Activity.RESULT_OK) {
				reloadUser();
			} else if (resultCode == InternalBrowserActivity.RESULT_DEDUPLICATE){
				new AuthDeduplicateDialog(getActivity()).show();
			}
		}else if (requestCode == ACTIVITY_REQUESTCODE_REGISTER) {
			if (resultCode == Activity.RESULT_OK) {
				reloadUser();
			}
		}else if (requestCode == ACTIVITY_REQUESTCODE_USER_LOGIN) {
			// Account login skips the vendor reload and goes straight to onSuccess.
			// RESULT_CODE_UNLOGIN is ignored.
			if (resultCode == UserLoginActivityController.RESULT_CODE_LOGIN) {
				onSuccess();
			}
		}
	}

	
	/**
	 * Shows loading, then fetches vendors remotely using the app's nav settings. The callback runs
	 * onSuccess whatever vendors it receives, including null, and only afterwards restores the QQ
	 * token.
	 */
	private void reloadUser() {
		loadingField.setVisibility(View.VISIBLE);
		VenderLoader venderLoader = new VenderLoader(application.getZhiyueModel(), 
				ContentProviderTemplateMethod.ExcuteType.REMOTE, application.isNav(), application.isFixNav());
		venderLoader.setCallbak(new VenderLoader.Callbak() {
			@Override
			public void handle(Vendors vendors) {
				loadingField.setVisibility(View.GONE);
				onSuccess();
				
				QQSession qqSession = application.getQqSession();
				if (qqSession != null)
					qqSession.restoreQQToken(VipLoginActivityController.this.getActivity());
			}
		}).execute();
	}
	
	@Override
	public void finish() {
		getActivity().setResult(successLogin ? RESULT_CODE_LOGIN : RESULT_CODE_UNLOGIN);
	}

	@Override
	public void onDestroy() {
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean isCreated() {
		return created;
	}

	@Override
	public void onResume(Object lastNonConfigurationInstance, boolean created) {
		// 处理微信登录
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		// Checked on every resume. The token is reset to an empty string right after wxLogin is
		// called, so a later resume does not bind it again, even when wxLogin found no usable key.
		String wxToken = zhiyueModel.getUserManager().getWeiXinToken();
		if (StringUtils.isNotBlank(wxToken)) {
			wxLogin(wxToken);
			zhiyueModel.getUserManager().setWeiXinToken("");
		}

	}
	
	/**
	 * Needs both a non-blank token and a non-blank secret on the weixin vendor key, and otherwise
	 * returns without any notice. The secret is decoded with the token as its second argument
	 * before binding.
	 */
	private void wxLogin(String wxToken) {
		ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
		ZhiyueModel zhiyueModel = app.getZhiyueModel();
		Vendors vendors = zhiyueModel.getVendors();

		if (vendors != null) {
			Vender vender = vendors.getVendor(Vender.WEIXIN_TAG);
			if (vender != null && vender.getKey() != null && StringUtils.isNotBlank(vender.getKey().getToken())
					&& StringUtils.isNotBlank(vender.getKey().getSecret())) {
				String id = vender.getKey().getToken();
				String secret = vender.getKey().getSecret();
				secret = StringUtils.decodeSecret(secret, id);

				UserBind userBind = new UserBind(zhiyueModel);
				userBind.bind(Vender.WEIXIN_TAG, id, secret, wxToken, new UserBind.Callback() {
					public void onBeginBind() {
						loadingField.setVisibility(View.VISIBLE);
					}

					// An exception or a null user shows login_fail. Otherwise onSuccess follows.
					public void handle(Exception e, User user) {
						loadingField.setVisibility(View.GONE);
						if (e == null && user != null) {
							onSuccess();
						} else
							notice(R.string.login_fail);
					}
				});
			}

		}

	}

}
