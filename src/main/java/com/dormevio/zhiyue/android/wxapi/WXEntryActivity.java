/*
 * Receives WeChat's replies: the SDK handles the launching intent and calls onResp, which stores
 * the token of a successful login authorization and otherwise shows the cancel notice; the
 * activity always finishes afterwards.
 */
package com.dormevio.zhiyue.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信的回答: 授权成功时记下微信令牌，回到登录页后由 VipLoginActivityController 绑定
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null, false);
        // An intent the SDK does not handle ends the activity at once.
        if (!api.handleIntent(getIntent(), this))
            finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent before the SDK handles it.
        setIntent(intent);
        if (!api.handleIntent(intent, this))
            finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other response type, or any error code, is treated as a cancelled authorization.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserManager()
                    .setWeiXinToken(((SendAuth.Resp) resp).token);
        } else {
            Notice.notice(this, R.string.vip_weixin_auth_cancel);
        }
        finish();
    }
}
