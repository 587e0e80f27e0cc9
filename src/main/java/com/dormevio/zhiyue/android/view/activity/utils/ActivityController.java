/*
 * Base class for page logic that either owns an activity's whole screen or lives inside a
 * container view of another page. View lookups go to rootView when it is set and to the activity
 * otherwise. The two intent flags only apply in the standalone case. Subclasses supply the
 * lifecycle methods, which the host activity forwards to them, as VipLoginActivity does.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.utils.Notice;

/**
 * 页面逻辑：放在自己的 Activity 里（rootView 为 null），或嵌在别的页面的 rootView 里
 */
public abstract class ActivityController {
    /** 页面 intent 的参数：是否挂侧滑菜单（默认否），是否可返回关闭（默认是） */
    public static final String NEED_SLIDE_MENU = "needSlideMenu";
    /**
     * Intent extra keys. Both are read only when the controller is standalone.
     */
    public static final String NEED_FINISH = "needFinish";

    protected final Activity activity;
    protected final ViewGroup rootView;

    public ActivityController(Activity activity, ViewGroup rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Scoping the lookup to rootView keeps an embedded controller from finding a view with the
     * same id elsewhere in the host layout.
     */
    public View findViewById(int id) {
        return rootView != null ? rootView.findViewById(id) : activity.findViewById(id);
    }

    public Application getApplication() {
        return activity.getApplication();
    }

    public Object getSystemService(String name) {
        return activity.getSystemService(name);
    }

    /**
     * An embedded controller never gets a sliding menu or close-on-back, whatever the activity's
     * intent says.
     */
    public boolean isNeedSlideMenu() {
        return rootView == null && activity.getIntent().getBooleanExtra(NEED_SLIDE_MENU, false);
    }

    public boolean isNeedFinish() {
        return rootView == null && activity.getIntent().getBooleanExtra(NEED_FINISH, true);
    }

    public void notice(int resId) {
        Notice.notice(activity, resId);
    }

    public void notice(String text) {
        Notice.notice(activity, text);
    }

    /**
     * Returning false tells the host to close; VipLoginActivity calls finish in that case.
     */
    public abstract boolean onCreate(Bundle savedInstanceState, Object lastNonConfigurationInstance);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onResume(Object lastNonConfigurationInstance, boolean created);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract boolean isCreated();

    public abstract void finish();

    public abstract void onDestroy();
}
