package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu UI library (com.slidingmenu.lib.SlidingMenu), which no registry serves.
 * A plain FrameLayout holding the activity's content and a menu view above it; the menu is shown or hidden
 * at once (no animation). A swipe to the right from anywhere (TOUCHMODE_FULLSCREEN, the only mode) opens it.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout content;
    private final FrameLayout behind;
    private float downX = -1, downY;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        behind = new FrameLayout(context);
        behind.setClickable(true);
        behind.setVisibility(View.GONE);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * slideStyle is ignored here; SlidingMenu uses it to choose whether only the content or the
     * whole window slides.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null)
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            content.addView(child);
        }
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Empty here, so swipes open the menu from anywhere whatever mode is passed; SlidingMenu
     * limits swipes by this mode.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    public void toggle() {
        if (isMenuShowing())
            showContent();
        else
            showMenu();
    }

    /**
     * Shows the menu at once in this stub, where SlidingMenu slides it in.
     */
    public void showMenu() {
        behind.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        behind.setVisibility(View.GONE);
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swiped(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean swiped = swiped(ev);
        return swiped || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && downX >= 0);
    }

    private boolean swiped(MotionEvent ev) {
        if (isMenuShowing())
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX, dy = Math.abs(ev.getY() - downY);
                if (downX >= 0 && dx > getWidth() / 4f && dx > 2 * dy) {
                    downX = -1;
                    showMenu();
                    return true;
                }
                break;
            default:
                downX = -1;
        }
        return false;
    }
}
