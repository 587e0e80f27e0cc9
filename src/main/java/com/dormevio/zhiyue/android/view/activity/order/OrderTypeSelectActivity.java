/*
 * Declares a FrameActivity subclass that adds no members of its own.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import com.dormevio.zhiyue.android.view.activity.FrameActivity;

public class OrderTypeSelectActivity extends FrameActivity {

}
