/*
 * An EditText that calls ViewUtils.hideSoftInputMode on itself each time it loses focus, after the
 * normal focus handling has run.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dormevio.zhiyue.android.utils.ViewUtils;

/**
 * 失去焦点时收起软键盘的输入框
 */
public class AutoHideSoftInputEditView extends EditText {

    public AutoHideSoftInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining focus leaves the keyboard alone; only the loss of focus triggers hiding.
        if (!focused) {
            ViewUtils.hideSoftInputMode(this, getContext(), true);
        }
    }
}
