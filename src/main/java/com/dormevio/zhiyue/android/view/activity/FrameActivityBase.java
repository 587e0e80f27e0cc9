/*
 * Base activity that registers itself with ActivityManager for its lifetime. It wires the header's
 * left button and the back key to a sliding menu or to finishing the page. The menu is the one
 * built by initSlidingMenu if a subclass calls it; otherwise it is a SlidingMenu found as the
 * first child of the content root. needFinish, set by initSlidingMenu, chooses what the left
 * button does.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.slidingmenu.lib.SlidingMenu;

public class FrameActivityBase extends Activity {

    protected SlidingMenu menu;
    /**
     * Defaults to true, so the left button closes the page unless a subclass calls
     * initSlidingMenu(false).
     */
    private boolean needFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the manager stops tracking the activity as it is torn
        // down.
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        // Runs after each content change, so the listener is attached to whatever header the
        // current layout has. Layouts without btn_header_left get no listener.
        super.onContentChanged();
        View left = findViewById(R.id.btn_header_left);
        if (left != null) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingMenu slidingMenu = findSlidingMenu();
                    // Toggles only when needFinish is false and a menu is found. A page that
                    // turned finishing off but has no menu still finishes.
                    if (!needFinish && slidingMenu != null)
                        slidingMenu.toggle();
                    else
                        finish();
                }
            });
        }
    }

    public Activity getActivity() {
        return this;
    }

    /** 侧滑菜单；左上按钮返回（关闭本页） */
    protected void initSlidingMenu() {
        initSlidingMenu(true);
    }

    /** 侧滑菜单；needFinish 为 false 时左上按钮打开菜单 */
    protected void initSlidingMenu(boolean needFinish) {
        this.needFinish = needFinish;
        menu = new MenuSetter(this).initSlidingMenu();
    }

    public void notice(int resId) {
        Notice.notice(this, resId);
    }

    public void notice(String text) {
        Notice.notice(this, text);
    }

    @Override
    public void onBackPressed() {
        SlidingMenu slidingMenu = findSlidingMenu();
        // Back first closes an open menu; only when no menu is open does it fall through to the
        // default behaviour.
        if (slidingMenu != null && slidingMenu.isMenuShowing())
            slidingMenu.showContent();
        else
            super.onBackPressed();
    }

    private SlidingMenu findSlidingMenu() {
        // Looked up on every call rather than cached, so a menu attached after onCreate is still
        // found.
        if (menu != null)
            return menu;
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        if (root != null && root.getChildCount() > 0 && root.getChildAt(0) instanceof SlidingMenu)
            return (SlidingMenu) root.getChildAt(0);
        return null;
    }
}
