/*
 * Builds the user-info reply locally from the token's openid without any network request, unlike
 * the real SDK, which asks QQ's servers.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in SDK's UserInfo (see com.tencent.tauth.Tencent): answers, like QQ's get_user_info,
 * {"ret":0,"nickname":"QQ用户<account>","figureurl_qq_1":""} for a signed-in token.
 */
public class UserInfo {
    final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.getOpenId() == null || token.getAccessToken() == null) {
            listener.onError(new UiError("未登录"));
            return;
        }
        JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("nickname", "QQ用户" + token.getOpenId().substring(token.getOpenId().indexOf('_') + 1));
            info.put("figureurl_qq_1", "");
        } catch (JSONException e) {
            listener.onError(new UiError(e.getMessage()));
            return;
        }
        listener.onComplete(info);
    }
}
