/*
 * Shows short toasts from a string resource, from plain text or from an exception.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;

public class Notice {

	public static void notice(Context context, int resId) {
		notice(context, context.getString(resId));
	}

	public static void notice(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void noticeException(Context context, Exception e) {
		// A null exception or a blank message falls back to the utils_action_failed string.
		String msg = e == null ? null : e.getMessage();
		notice(context, StringUtils.isBlank(msg) ? context.getString(R.string.utils_action_failed) : msg);
	}
}
