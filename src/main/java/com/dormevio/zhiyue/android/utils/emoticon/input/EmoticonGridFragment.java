/*
 * Declares the listener called when an emoticon in a grid is tapped.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;

public class EmoticonGridFragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emoticon emojicon);
	}
}
