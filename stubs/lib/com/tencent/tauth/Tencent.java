package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth.Tencent), which no registry serves.
 * It plays the QQ app signed in as {@link #signedInAccount}: login grants at once and answers, like QQ, with
 * {"ret":0,"openid":"qq_<account>","access_token":"qqtoken_<account>","expires_in":7776000}.
 * The app's own code then binds that openid and token on the server (UserBind).
 */
public class Tencent {
    public static String signedInAccount = "10001";
    static final long EXPIRES_IN = 7776000;

    final QQToken qqToken;

    private Tencent() {
        qqToken = new QQToken();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", "qq_" + signedInAccount);
            response.put("access_token", "qqtoken_" + signedInAccount);
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            listener.onError(new UiError(e.getMessage()));
            return -1;
        }
        listener.onComplete(response);
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
