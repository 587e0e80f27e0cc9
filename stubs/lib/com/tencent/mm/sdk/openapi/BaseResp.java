package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's BaseResp. */
public abstract class BaseResp {
    /**
     * The SDK's ErrCode also has ERR_COMM, ERR_SENT_FAILED and ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
