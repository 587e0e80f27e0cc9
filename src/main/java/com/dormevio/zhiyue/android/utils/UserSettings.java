/*
 * Stores settings in one private SharedPreferences file: the last column and tag each user
 * published to, each user's customer details for orders as a JSON string, and a single app-wide
 * sub app id. Per-user keys are a fixed prefix followed by the user id, so a null id stores under
 * a key ending in "null". Writes use apply, which updates memory at once and persists in the
 * background.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 保存在 SharedPreferences 中的用户设置
 */
public class UserSettings {

	static final String PREFS = "zhiyue_user_settings";
	static final String LAST_PUBLISH_CLIP = "last_publish_clip_";
	static final String LAST_PUBLISH_CLIP_TAG = "last_publish_clip_tag_";
	static final String ORDER_USER_DATA = "order_user_data_";
	static final String SUB_APP_ID = "sub_app_id";

	final SharedPreferences prefs;

	public UserSettings(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public String getLastPublishClip(String userId) {
		// Returns an empty string, not null, when nothing is saved.
		return prefs.getString(LAST_PUBLISH_CLIP + userId, "");
	}

	public void setLastPublishClip(String userId, String clipId) {
		prefs.edit().putString(LAST_PUBLISH_CLIP + userId, clipId).apply();
	}

	public String getLastPublishClipTag(String userId) {
		return prefs.getString(LAST_PUBLISH_CLIP_TAG + userId, "");
	}

	public void setLastPublishClipTag(String userId, String clipTagId) {
		prefs.edit().putString(LAST_PUBLISH_CLIP_TAG + userId, clipTagId).apply();
	}

	/** 下单时填写的顾客信息(JSON 对象: 字段名 -> 值) */
	public void setOrderUserData(String userId, String json) {
		prefs.edit().putString(ORDER_USER_DATA + userId, json).apply();
	}

	public Map<String, String> getOrderUserDataMap(String userId) {
		// Returns null both when nothing is stored and when the stored text does not parse as a
		// JSON object.
		String json = prefs.getString(ORDER_USER_DATA + userId, null);
		if (StringUtils.isBlank(json))
			return null;
		// A TreeMap returns the fields in sorted key order, whatever order the JSON had.
		Map<String, String> map = new TreeMap<String, String>();
		try {
			JSONObject obj = new JSONObject(json);
			for (Iterator<String> it = obj.keys(); it.hasNext();) {
				String key = it.next();
				// JSON null values become empty strings instead of the text "null".
				map.put(key, obj.isNull(key) ? "" : obj.getString(key));
			}
		} catch (JSONException e) {
			return null;
		}
		return map;
	}

	public String getSubAppid() {
		return prefs.getString(SUB_APP_ID, "");
	}

	public void setSubAppid(String appId) {
		prefs.edit().putString(SUB_APP_ID, appId).apply();
	}
}
