/*
 * Builds the intent that opens InternalBrowserActivity and reads its extras back, so the launching
 * side and the activity share one set of keys. Both start methods go through buildIntent, and the
 * getters are meant to be called on the intent the activity received.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.browser.InternalBrowserActivity;

public class InternalBrowserFactory {
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_URL = "KEY_URL";
    private static final String KEY_NEED_COOKIE = "KEY_NEED_COOKIE";
    private static final String KEY_FIXED_TITLE = "KEY_FIXED_TITLE";

    /** 本模块不提供分享（shareable、shareImage 不用）；fixedTitle 为 false 时显示网页的标题 */
    public static void start(Context context, String title, String url, boolean shareable, boolean needCookie,
            String shareImage, boolean fixedTitle) {
        // Only the title, URL, cookie flag and fixed-title flag go into the intent; shareable and
        // shareImage are dropped here.
        context.startActivity(buildIntent(context, title, url, needCookie, fixedTitle));
    }

    public static void startForResult(Activity activity, String title, String url, int requestCode,
            boolean needCookie) {
        // Launching for a result always passes fixedTitle true, so the page's own title never
        // replaces the given one on this path.
        activity.startActivityForResult(buildIntent(activity, title, url, needCookie, true), requestCode);
    }

    private static Intent buildIntent(Context context, String title, String url, boolean needCookie,
            boolean fixedTitle) {
        Intent intent = new Intent(context, InternalBrowserActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_NEED_COOKIE, needCookie);
        intent.putExtra(KEY_FIXED_TITLE, fixedTitle);
        return intent;
    }

    public static String getTitle(Intent intent) {
        return intent.getStringExtra(KEY_TITLE);
    }

    public static String getUrl(Intent intent) {
        return intent.getStringExtra(KEY_URL);
    }

    public static boolean isNeedCookie(Intent intent) {
        // An intent without this extra reads as false, so no cookie is requested.
        return intent.getBooleanExtra(KEY_NEED_COOKIE, false);
    }

    public static boolean isFixedTitle(Intent intent) {
        // A missing extra reads as true, the same value startForResult writes, so an intent built
        // without this key keeps the given title.
        return intent.getBooleanExtra(KEY_FIXED_TITLE, true);
    }
}
