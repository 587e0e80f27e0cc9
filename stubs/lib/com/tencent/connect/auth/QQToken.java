package com.tencent.connect.auth;

/** Stand-in for the QQ sign-in SDK's QQToken (see com.tencent.tauth.Tencent). */
public class QQToken {
    final String appId;
    String accessToken;
    String openId;
    long expireTimeInSecond;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expireTimeInSecond = System.currentTimeMillis() / 1000 + Long.parseLong(expiresIn);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
