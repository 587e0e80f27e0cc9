/*
 * Drives one list row's left swipe: the caller feeds the row's touch events to onTouch, which
 * drags moveArea left by up to deleteWidth and then snaps it open or closed. A tap without a drag
 * closes an open row or else reports onClick; opened holds the snapped state between gestures.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * 列表行左滑露出删除按钮: 把行的触摸事件交给 onTouch; 轻点行回调 onClick, 点删除按钮回调 onDelete
 */
public class LeftSlipDeleteAnimation {

    public interface ClickCallback {
        void onClick(View view);

        void onAnimation(View moveArea);

        void onDelete(View view);
    }

    final int deleteWidth;
    final View deleteButton;
    final View moveArea;
    final ClickCallback callback;
    final int touchSlop;
    float downX;
    float downY;
    boolean dragging;
    boolean opened;

    public LeftSlipDeleteAnimation(int deleteWidth, View deleteButton, View moveArea, ClickCallback callback) {
        this.deleteWidth = deleteWidth;
        this.deleteButton = deleteButton;
        this.moveArea = moveArea;
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(moveArea.getContext()).getScaledTouchSlop();
        // Clears any running animation and offset, so a reused row starts closed.
        moveArea.animate().cancel();
        moveArea.setTranslationX(0);
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeftSlipDeleteAnimation.this.callback.onDelete(v);
            }
        });
    }

    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            float dx = event.getX() - downX;
            // A drag starts only once horizontal travel passes the touch slop and beats vertical
            // travel; the parent is then told not to intercept, so the list does not scroll
            // meanwhile.
            if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                dragging = true;
                ViewParent parent = view.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                deleteButton.setVisibility(View.VISIBLE);
            }
            if (dragging) {
                // Offset is measured from the snapped position and clamped to [-deleteWidth, 0];
                // e.g. with deleteWidth 200, open and dx +50 gives -150, closed and dx -300 gives
                // -200.
                float x = (opened ? -deleteWidth : 0) + dx;
                moveArea.setTranslationX(Math.max(-deleteWidth, Math.min(0, x)));
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                // Past half the width it opens: with deleteWidth 200, -150 opens and -80 closes.
                slideTo(moveArea.getTranslationX() < -deleteWidth / 2f);
            } else if (opened) {
                slideTo(false);
            } else {
                callback.onClick(view);
            }
            dragging = false;
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                // A cancelled drag returns to the state it started in.
                slideTo(opened);
            }
            dragging = false;
            return true;
        default:
            return false;
        }
    }

    private void slideTo(boolean open) {
        opened = open;
        deleteButton.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        moveArea.animate().translationX(open ? -deleteWidth : 0).setDuration(150).start();
        // Called right after the animation starts, not when it ends.
        callback.onAnimation(moveArea);
    }
}
