/*
 * Hosts a VipLoginActivityController and forwards lifecycle calls to it. The controller is created
 * at once when the model already has the vendor list; otherwise it is created after VenderLoader
 * fetches the list. Until then controller is null, and every forwarding method checks for that. If
 * the controller's onCreate returns false, the activity finishes.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * 登录页: VipLoginActivityController 的宿主
 */
public class VipLoginActivity extends FrameActivity {
    /**
     * Null until createController runs, which may happen after an asynchronous load.
     */
    VipLoginActivityController controller;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_login);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.login);
        if (!getIntent().getBooleanExtra(ActivityController.NEED_SLIDE_MENU, false))
            initSlidingMenu();

        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        if (application.getZhiyueModel().getVendors() != null) {
            createController(savedInstanceState);
        } else {
            // 第三方登录按钮来自服务端的账户类型列表
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            new VenderLoader(application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST,
                    application.isNav(), application.isFixNav()).setCallbak(new VenderLoader.Callbak() {
                @Override
                public void handle(Vendors vendors) {
                    findViewById(R.id.header_progress).setVisibility(View.GONE);
                    // The load can end after the user has left, and isFinishing skips building a
                    // controller for a closing page. The activity's onResume has already run by
                    // then, so the controller's onResume is called here directly.
                    if (!isFinishing()) {
                        createController(savedInstanceState);
                        controller.onResume(null, true);
                    }
                }
            }).execute();
        }
    }

    private void createController(Bundle savedInstanceState) {
        controller = new VipLoginActivityController(getActivity());
        if (!controller.onCreate(savedInstanceState, null))
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In the delayed path, controller is still null at the first resume, so that first resume
        // comes from the loader callback instead.
        if (controller != null && controller.isCreated())
            controller.onResume(null, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (controller != null)
            controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // The controller is told before the activity finishes. This path is also reached from
        // createController when the controller's onCreate returns false.
        if (controller != null)
            controller.finish();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The controller is released before the activity's own teardown.
        if (controller != null)
            controller.onDestroy();
        super.onDestroy();
    }
}
