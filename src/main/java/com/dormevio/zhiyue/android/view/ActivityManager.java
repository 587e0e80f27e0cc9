/*
 * Keeps one process-wide list of activities in the order they were added, so callers can get the
 * latest one or finish all and stop the process.
 */
package com.dormevio.zhiyue.android.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {

	private static final ActivityManager INSTANCE = new ActivityManager();

	private final List<Activity> openedActivities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return INSTANCE;
	}

	public void add(Activity activity) {
		openedActivities.add(activity);
	}
	
	public void remove(Activity activity) {
		openedActivities.remove(activity);
	}
	
	public Activity getTopActivity() {
		// Gives null when the list is empty; otherwise the last one added.
		return (openedActivities != null && openedActivities.size() > 0) ? openedActivities.get(openedActivities.size() - 1) : null;
	}
	
	public boolean containAndRemove(Activity activity) {
		boolean contained = openedActivities.contains(activity);
		// Only the first matching entry is removed.
		remove(activity);
		return contained;
	}

	/**
	 * Finishes each non-null entry, clears the list, then ends the JVM.
	 */
	public void exit() {
		for (Activity activity : openedActivities) {
			if (activity != null)
				activity.finish();
		}
		openedActivities.clear();
		System.exit(0);
	}
}
