/*
 * Declares the listener for sticker taps, with needSticker letting the listener say whether
 * stickers apply.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;

public class StickerGridFragment {

	public interface OnStickerClickedListener {
		boolean needSticker();

		void onStickerClicked(Sticker sticker);
	}
}
