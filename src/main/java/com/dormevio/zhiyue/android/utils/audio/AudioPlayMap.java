package com.dormevio.zhiyue.android.utils.audio;

/**
 * 界面上的语音播放器; 本模块没有语音, 退出时无可释放
 */
public class AudioPlayMap {
	public void recycle() {
	}
}
