/*
 * Builds Intents that reopen the splash screen from a notification, either for a draft or for a
 * notice with JSON and a type, and reads those extras back. Both builders add
 * FLAG_ACTIVITY_CLEAR_TOP, so an existing splash instance in the task is reused and the activities
 * above it are cleared.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;

public class SplashActivityFactory {
	public static final String KEY_NOTICETYPE = "noticeType";
	public static final String KEY_DRAFT = "draft";
	public static final String KEY_NOTICEJSON = "noticeJson";
	
	public static Intent buildIntentFromDraft(Context context, Draft draft) {
		Intent notificationIntent = new Intent(context, SplashActivity.class);
		// The draft key holds its own name as a marker, so getDraft returns "draft" or null. The
		// draft's class name goes under the literal "clazz" key, which has no getter here.
		notificationIntent.putExtra(KEY_DRAFT, KEY_DRAFT);
		notificationIntent.putExtra("clazz", draft.getClass().getName());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return notificationIntent;
	}
	
	public static Intent buildIntentFromNotify(Context context, String json, NoticeType noticeType) {
		Intent notificationIntent = new Intent(context, SplashActivity.class);
		notificationIntent.putExtra(KEY_NOTICEJSON, json);
		// The type is stored as its toString() text, so getNoticeType returns a String for the
		// caller to match.
		notificationIntent.putExtra(KEY_NOTICETYPE, noticeType.toString());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return notificationIntent;
	}
	
	public static String getNoticeType(Intent intent) {
		return intent.getStringExtra(KEY_NOTICETYPE);
	}
	
	public static String getDraft(Intent intent) {
		return intent.getStringExtra(KEY_DRAFT);
	}
	
	public static String getNoticeJson(Intent intent) {
		return intent.getStringExtra(KEY_NOTICEJSON);
	}
}
