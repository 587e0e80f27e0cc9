package com.dormevio.zhiyue.android.utils.emoticon.meta;

import java.io.Serializable;

/**
 * 一个表情: 插入文本中的字符
 */
public class Emoticon implements Serializable {
	private static final long serialVersionUID = 1L;

	String emoji;

	public Emoticon() {
	}

	public Emoticon(String emoji) {
		this.emoji = emoji;
	}

	public String getEmoji() {
		return emoji;
	}
}
