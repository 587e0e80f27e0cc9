/*
 * Defines tag strings for third-party account providers and holds one linked account's id with its
 * token and secret pair.
 */
package com.dormevio.zhiyue.android.model.meta.user;

/**
 * 第三方账号提供方 (新浪微博, 腾讯微博, QQ, 人人, 微信)
 */
public class Vender {
    public static final String SINA_WEIBO_TAG = "sina";
    public static final String TENGXUN_WEIBO_TAG = "qqweibo";
    public static final String QQ_TAG = "qq";
    public static final String RENREN_TAG = "renren";
    public static final String WEIXIN_TAG = "weixin";

    /**
     * True only for the sina, qqweibo and renren tags; qq, weixin, any other string and null give
     * false, since equals is called on the constants.
     */
    public static boolean needCookie(String tag) {
        return SINA_WEIBO_TAG.equals(tag) || TENGXUN_WEIBO_TAG.equals(tag) || RENREN_TAG.equals(tag);
    }

    public static class Key {
        String token;
        String secret;

        public String getToken() {
            return token;
        }

        public String getSecret() {
            return secret;
        }
    }

    String id;
    Key key;

    public String getId() {
        return id;
    }

    public Key getKey() {
        return key;
    }
}
