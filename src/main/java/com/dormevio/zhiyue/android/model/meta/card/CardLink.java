/*
 * Holds a nested ShowType enum that declares no constants.
 */
package com.dormevio.zhiyue.android.model.meta.card;

public class CardLink {
    public enum ShowType {
    }
}
