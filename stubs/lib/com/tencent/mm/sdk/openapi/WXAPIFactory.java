package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves.
 * It plays the WeChat app signed in as {@link #signedInAccount}: a SendAuth.Req is granted at once and the
 * answer (a SendAuth.Resp whose token is "wx_" + account) is sent to the app's {packageName}.wxapi.WXEntryActivity,
 * as WeChat does. The app's own code then binds that token on the server (UserBind).
 */
public class WXAPIFactory {
    public static String signedInAccount = "wxuser";

    static final String EXTRA_TYPE = "_wxapi_command_type";
    static final String EXTRA_ERR = "_wxapi_baseresp_errcode";
    static final String EXTRA_TOKEN = "_wxapi_sendauth_resp_token";
    static final int COMMAND_SENDAUTH = 1;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }

    static class WXApiImpl implements IWXAPI {
        final Context context;
        String appId;

        WXApiImpl(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req) || appId == null) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_TYPE, COMMAND_SENDAUTH);
            intent.putExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_TOKEN, "wx_" + signedInAccount);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != COMMAND_SENDAUTH) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_USER_CANCEL);
            resp.token = intent.getStringExtra(EXTRA_TOKEN);
            handler.onResp(resp);
            return true;
        }
    }
}
