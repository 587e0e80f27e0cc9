package com.tencent.connect.auth;

/** Stand-in for the QQ sign-in SDK's QQToken (see com.tencent.tauth.Tencent). */
public class QQToken {
    String accessToken;
    String openId;

    /**
     * The SDK's setAccessToken also takes the expiry time.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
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
