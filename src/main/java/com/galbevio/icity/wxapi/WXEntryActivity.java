package com.galbevio.icity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.galbevio.icity.BootstrapApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import timber.log.Timber;

/**
 * WeChat entry. Started by the login screen with REQUEST_FROM_AUTH_TAG, it sends the auth request;
 * started again by WeChat with the answer, it broadcasts WECHAT_AUTH_FINISH_ACTION with the error
 * code and the auth code, which the login screen waits for.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = BootstrapApplication.getInstance().getWechatAPi();
        if (getIntent().getBooleanExtra("REQUEST_FROM_AUTH_TAG", false)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "galbevio_wechat_login";
            api.sendReq(req);
        } else {
            api.handleIntent(getIntent(), this);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Timber.d("wechat resp, errCode %d", resp.errCode);
        Intent intent = new Intent("WECHAT_AUTH_FINISH_ACTION");
        intent.putExtra("AUTH_RESULT_TAG", resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            intent.putExtra("AUTH_RESULT_CODE_TAG", ((SendAuth.Resp) resp).code);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
