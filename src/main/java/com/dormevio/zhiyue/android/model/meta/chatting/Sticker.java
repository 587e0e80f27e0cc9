package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * Has no state, so every instance behaves the same.
 */
public class Sticker {
}
