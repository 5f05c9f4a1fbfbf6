// Stand-in for the WeChat open SDK's WXAPIFactory (a sign-in service): the IWXAPI it makes answers a
// SendAuth.Req with a code from the replacement server, handed back by starting the app's
// <package>.wxapi.WXEntryActivity, whose handleIntent call delivers a SendAuth.Resp to onResp.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import stubdata.StubHttp;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "stub_wx_err_code";
    private static final String EXTRA_CODE = "stub_wx_code";

    /**
     * The checkSignature argument is ignored here, whereas the WeChat SDK uses it to verify the
     * installed WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubApi(context.getApplicationContext(), appId);
    }

    private static class StubApi implements IWXAPI {

        private final Context context;
        private String appId;

        StubApi(Context context, String appId) {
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
            // Always true in this stub, whereas the WeChat SDK reports whether the WeChat app is
            // actually installed.
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            // Always true in this stub, whereas the WeChat SDK checks whether the installed WeChat
            // version supports the API.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        intent.putExtra(EXTRA_CODE, requestCode()).putExtra(EXTRA_ERR_CODE, 0);
                    } catch (Exception e) {
                        intent.putExtra(EXTRA_ERR_CODE, -1);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(intent);
                        }
                    });
                }
            }).start();
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }

        // GET /stub/wx/authorize?appid=<id> -> {"code":".."}
        private String requestCode() throws Exception {
            String code = StubHttp.json(context, "/stub/wx/authorize?appid=" + Uri.encode(String.valueOf(appId)), null).optString("code");
            if (code.isEmpty()) {
                throw new Exception("no code");
            }
            return code;
        }
    }
}
