/*
 * Drives the account-and-password login screen hosted by UserLoginActivity. onCreate fills in the
 * header and builds the form holder. Only in VIP-system mode does it hand the form to
 * VipLoginViewController, whose success path runs onSuccess here. onSuccess records the login and
 * finishes the activity, and finish() then turns that flag into the result the caller reads.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.slidingmenu.lib.SlidingMenu;

public class UserLoginActivityController extends ActivityController {

	private View loadingField;
	private ZhiyueApplication application;
	private SlidingMenu menu;

	private VipLoginViewController vipLoginViewController;

	/**
	 * Forget-password results come back to onActivityResult, which ignores every request code.
	 */
	private int ACTIVITY_REQUESTCODE_FORGET_PASSWORD = 101;
	
	
	 /**
	  * The custom codes 1 and 2 differ from Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
	  * VipLoginActivityController treats only RESULT_CODE_LOGIN as success.
	  */
	 public final static int RESULT_CODE_LOGIN = 1; //成功
	 public final static int RESULT_CODE_UNLOGIN = 2; //失败
	
	 private boolean successLogin = false;
	 
	 public interface LoginSuccessCallback {
			public void onSuccess();
	 }
		
	/**
	 * The default callback finishes the activity, and finishing leads to finish() setting the
	 * result.
	 */
	LoginSuccessCallback loginSuccessCallback = new LoginSuccessCallback() {

		@Override
		public void onSuccess() {
			getActivity().finish();
		}
	};


	boolean created = false;
	
	public UserLoginActivityController(Activity activity) {
		super(activity, null);
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object lastNonConfigurationInstance) {
		((TextView) findViewById(R.id.header_title)).setText(R.string.login);

		if (isNeedSlideMenu()) {
			MenuSetter menuSetter = new MenuSetter(getActivity());
			menu = menuSetter.initSlidingMenu();
		}
		
		if (!isNeedFinish()) {
			findViewById(R.id.btn_header_left).setVisibility(View.INVISIBLE);
		}
			
		loadingField = ViewUtils.getLoadingField(getActivity(), "登录中..." );
		VipLoginViewController.LoginView loginView = new VipLoginViewController.LoginView((AutoHideSoftInputEditView) findViewById(R.id.username), 
				(AutoHideSoftInputEditView) findViewById(R.id.password), (Button) findViewById(R.id.btn_login), (TextView) findViewById(R.id.hint_msg), loadingField);
		
		application = (ZhiyueApplication) getApplication();
		// Outside VIP-system mode no controller is attached to the form, so the login button gets
		// no handler here.
		if (application.isVipSystem()) {
			vipLoginViewController = new VipLoginViewController(loginView, application);
			vipLoginViewController.setLoginSuccessCallback(new VipLoginViewController.LoginSuccessCallback() {
				@Override
				public void onSuccess() {
					UserLoginActivityController.this.onSuccess();
				}
			});
		}

	
		((TextView) findViewById(R.id.clickable_text_forget_password)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), VipForgetPasswordActivity.class);
				getActivity().startActivityForResult(intent, ACTIVITY_REQUESTCODE_FORGET_PASSWORD);
			}
		});

		created = true;
		return true;
	}


	/**
	 * The password field is cleared, and the model is told about the current user id. successLogin
	 * must be true before the callback runs, because the callback finishes the activity and
	 * finish() reads the flag to choose RESULT_CODE_LOGIN.
	 */
	private void onSuccess() {
		((AutoHideSoftInputEditView) findViewById(R.id.password)).setText("");

		ZhiyueApplication app = (ZhiyueApplication)getApplication();
		ZhiyueModel model = app.getZhiyueModel();
		String userId = model.getUserId();
		model.clearOnUserChanged(userId);
		
		successLogin = true;
		if (loginSuccessCallback != null) {
			loginSuccessCallback.onSuccess();
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void finish() {
		// Called by UserLoginActivity.finish before the activity closes. Any exit without
		// onSuccess, including the back key, yields RESULT_CODE_UNLOGIN.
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
	}

}
