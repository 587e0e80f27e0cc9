package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's SendAuth (sign-in request and its answer). */
public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String token;
    }
}
