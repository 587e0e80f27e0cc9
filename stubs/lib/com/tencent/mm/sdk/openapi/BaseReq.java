package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's BaseReq. */
public abstract class BaseReq {
}
