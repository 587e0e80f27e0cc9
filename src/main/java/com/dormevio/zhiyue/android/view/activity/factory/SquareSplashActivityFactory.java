/*
 * Stores a sub-app id in the user settings and then restarts the app from the splash screen in a
 * fresh task.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;

/**
 * 切换到（地区）子应用 appId: 记下子应用，从启动页重新进入
 */
public class SquareSplashActivityFactory {

    public static void start(Context context, String appId) {
        ((ZhiyueApplication) context.getApplicationContext()).getUserSettings().setSubAppid(appId);
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK drops the existing back stack, so back cannot return to screens
        // of the previous sub-app; NEW_TASK also lets a non-activity context launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
