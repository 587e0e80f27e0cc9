/*
 * Hosts the account-and-password login screen. It inflates the layout, hands lifecycle work to
 * UserLoginActivityController, and answers the activity that opened it through startForResult.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

public class UserLoginActivity extends FrameActivity implements
		FrameActivity.FrameHeader1btn {
	UserLoginActivityController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);

		controller = new UserLoginActivityController(getActivity());
		if (!controller.onCreate(savedInstanceState, null))
			this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed to the controller without calling super.
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// The controller sets the result before super.finish, so the caller receives
		// RESULT_CODE_LOGIN or RESULT_CODE_UNLOGIN. The fade animation replaces the default exit
		// transition.
		controller.finish();
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.finish();
	}

	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(buildIntent(activity), requestCode);
	}

	private static Intent buildIntent(Context packageContext) {
		return new Intent(packageContext, UserLoginActivity.class);
	}
}
