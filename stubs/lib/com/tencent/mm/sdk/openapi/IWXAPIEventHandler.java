package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's IWXAPIEventHandler (implemented by the app's wxapi.WXEntryActivity). */
public interface IWXAPIEventHandler {
    /**
     * The SDK's handler also has onReq(BaseReq), which this stub lacks.
     */
    void onResp(BaseResp resp);
}
