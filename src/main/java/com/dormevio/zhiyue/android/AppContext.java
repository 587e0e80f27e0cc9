/*
 * Tracks one running app, either the main app or a region sub-app, with its parameters, an
 * optional parent context, the activities opened under it and a terminated flag.
 * ZhiyueApplication's lifecycle listener adds and removes activities through the package-private
 * callbacks, and finish closes each tracked activity and empties the list.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;

import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个运行中的应用（主应用或地区子应用）：参数、父应用，以及它打开的页面
 */
public class AppContext {
	private final ZhiyueApplication application;
	private final AppParams appParams;
	private final AppContext parentContext;
	private final List<Activity> activities = new ArrayList<Activity>();
	private boolean terminated = false;

	public AppContext(ZhiyueApplication application, AppParams appParams, AppContext parentContext) {
		this.application = application;
		this.appParams = appParams;
		this.parentContext = parentContext;
	}

	public AppContext getParentContext() {
		return parentContext;
	}

	public AppParams getAppParams() {
		return appParams;
	}

	public ZhiyueModel getZhiyueModel() {
		return application.getZhiyueModel();
	}

	void onActivityCreated(Activity activity) {
		activities.add(activity);
	}

	void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void onTerminate() {
		terminated = true;
	}

	public void finish() {
		// Iterates over a copy, so a callback that removes an activity from the list while the
		// loop runs cannot break the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activities.clear();
	}
}
