/*
 * Gives access to app-wide Android resources: an images directory for app files, display metrics
 * and dimension sizes.
 */
package com.dormevio.zhiyue.android.system;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;

public class SystemManagers {
	private final Context context;

	public SystemManagers(Context context) {
		// Holds the application context when one exists, so this object does not keep an Activity
		// alive.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public File getAppImageDir() {
		// getExternalFilesDir returns null when shared storage is unavailable; internal storage is
		// used in that case.
		File root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (root == null)
			root = context.getFilesDir();
		File dir = new File(root, "images");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	public int getDimensionPixelSize(int id) {
		return context.getResources().getDimensionPixelSize(id);
	}
}
