/*
 * Logs a failed article build as an error under a fixed tag, with the article id and the
 * exception.
 */
package com.dormevio.zhiyue.android.utils.trace;

import com.dormevio.zhiyue.android.utils.Log;

/**
 * 记录值得追查的事件
 */
public class ZhiyueEventTrace {

	static final String TAG = "ZhiyueEventTrace";

	public static void foundArticleMakeException(String articleId, Exception e) {
		Log.e(TAG, "article make failed: " + articleId, e);
	}
}
