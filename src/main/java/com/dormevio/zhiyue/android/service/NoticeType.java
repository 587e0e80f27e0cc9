/*
 * Lists the push notification kinds and maps a type string onto one of them.
 */
package com.dormevio.zhiyue.android.service;

/**
 * 推送通知的类型
 */
public enum NoticeType {
	ARTICLE, CONTRIB, SYSTEM_COMMENT_REPLY, SYSTEM_MESSAGE, CHATTING;

	/** 按名字(不分大小写)取类型; 不认识的返回 null */
	public static NoticeType getNoticeType(String type) {
		if (type == null)
			return null;
		for (NoticeType t : values()) {
			// The input is trimmed, so ' Article ' matches ARTICLE.
			if (t.name().equalsIgnoreCase(type.trim()))
				return t;
		}
		return null;
	}
}
