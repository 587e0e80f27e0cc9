/*
 * Adds only an empty marker interface, FrameHeader1btn, on top of the base activity.
 */
package com.dormevio.zhiyue.android.view.activity;

public class FrameActivity extends FrameActivityBase {

    /** 页头只有一个（左上）按钮的页面 */
    public interface FrameHeader1btn {
    }
}
