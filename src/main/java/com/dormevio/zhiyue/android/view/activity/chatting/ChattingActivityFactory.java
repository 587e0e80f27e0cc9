/*
 * Builds and starts the intent that opens a private chat, storing the name and user id under the
 * keys that ChattingActivity reads back.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;

public class ChattingActivityFactory {

    /**
     * Package-visible so ChattingActivity reads the same keys.
     */
    static final String USER_NAME = "userName";
    static final String USER_ID = "userId";

    /** 打开与 userId 的私信 */
    public static void startChatting(Activity activity, String name, String userId) {
        Intent intent = new Intent(activity, ChattingActivity.class);
        intent.putExtra(USER_NAME, name);
        intent.putExtra(USER_ID, userId);
        activity.startActivity(intent);
    }
}
