/*
 * Declares the listener for the backspace key of the emoticon input.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.view.View;

public class EmotionInputFragment {

	public interface OnEmoticonBackspaceClickedListener {
		void onEmoticonBackspaceClicked(View v);
	}
}
