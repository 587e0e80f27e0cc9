package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面上正在使用的语音播放器, 按语音地址保存; 界面退出时 recycle 全部释放
 */
public class AudioPlayMap {

	final Map<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();

	public synchronized MediaPlayer get(String key) {
		return players.get(key);
	}

	public synchronized void put(String key, MediaPlayer player) {
		MediaPlayer old = players.put(key, player);
		if (old != null && old != player)
			old.release();
	}

	public synchronized void recycle() {
		for (MediaPlayer player : players.values()) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
		}
		players.clear();
	}
}
