/*
 * Holds a single emoji string, exposed only through a read-only getter.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

public class Emoticon {
	String emoji;

	public String getEmoji() {
		return emoji;
	}
}
