/*
 * Signs in through the Tencent QQ SDK, asks for the user's profile, and hands the token, openid,
 * absolute expiry and profile JSON to a LoginCallback, while also writing the token, openid and
 * expiry to private SharedPreferences. login fills those preferences and restoreQQToken later
 * reads them back into the same Tencent instance while the stored expiry is still ahead. Both
 * methods share the one SDK instance and preferences file made in the constructor.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ 登录: 取得 QQ 的 access_token / openid 和用户资料，交给调用方绑定到服务端；保存令牌以便恢复
 */
public class QQSession {
    private static final String PREFS = "qq_session";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_OPENID = "openid";
    /**
     * The stored expiry is an absolute time in epoch milliseconds, not the seconds-left value the
     * SDK's setAccessToken takes.
     */
    private static final String KEY_EXPIRES = "expires";

    public interface LoginCallback {
        void onBeginGetUserInfo();

        void onEndGetUserInfo(String accessToken, String openId, long accessTokenExpires, String userInfo);

        void onError(Exception e, String msg);

        void onCancel();
    }

    final Tencent tencent;
    final SharedPreferences prefs;

    public QQSession(Context context, String appKey) {
        tencent = Tencent.createInstance(appKey, context.getApplicationContext());
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Failures at either step reach callback.onError with a null exception and the SDK's message.
     * On success the callbacks come in the order onBeginGetUserInfo, then onEndGetUserInfo or
     * onError.
     */
    public void login(final Activity activity, final LoginCallback callback) {
        tencent.login(activity, "get_user_info", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                final String token = json.optString("access_token");
                final String openId = json.optString("openid");
                long expiresIn = json.optLong("expires_in");
                // A missing ret reads as -1 and so counts as failure, as does an empty token or
                // openid, which optString returns when the key is absent.
                if (json.optInt("ret", -1) != 0 || token.length() == 0 || openId.length() == 0) {
                    callback.onError(null, json.optString("msg"));
                    return;
                }
                // expires_in is seconds from now, so for 7200 this adds 7,200,000 ms to the
                // current time.
                final long expires = System.currentTimeMillis() + expiresIn * 1000;
                tencent.setAccessToken(token, String.valueOf(expiresIn));
                tencent.setOpenId(openId);
                prefs.edit().putString(KEY_TOKEN, token).putString(KEY_OPENID, openId).putLong(KEY_EXPIRES, expires)
                        .apply();

                callback.onBeginGetUserInfo();
                // The profile request runs on the token and openid just set on the SDK, so those
                // two calls must come first.
                new UserInfo(activity, tencent.getQQToken()).getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object info) {
                        callback.onEndGetUserInfo(token, openId, expires, info.toString());
                    }

                    @Override
                    public void onError(UiError error) {
                        callback.onError(null, error.errorMessage);
                    }
                });
            }

            @Override
            public void onError(UiError error) {
                callback.onError(null, error.errorMessage);
            }
        });
    }

    /** 把保存的 QQ 令牌交回 QQ 接口（未过期时） */
    public void restoreQQToken(Activity activity) {
        String token = prefs.getString(KEY_TOKEN, null);
        String openId = prefs.getString(KEY_OPENID, null);
        // Turns the stored absolute expiry back into whole seconds left, so 90,500 ms ahead gives
        // 90. With no stored value the default 0 gives a negative count, and nothing is restored.
        long expiresIn = (prefs.getLong(KEY_EXPIRES, 0) - System.currentTimeMillis()) / 1000;
        if (token != null && openId != null && expiresIn > 0) {
            tencent.setAccessToken(token, String.valueOf(expiresIn));
            tencent.setOpenId(openId);
        }
    }
}
