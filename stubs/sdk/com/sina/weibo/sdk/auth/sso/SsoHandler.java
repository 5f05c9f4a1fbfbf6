// Stand-in for the Weibo SDK's SsoHandler (a sign-in service): authorizeWeb gets a token for the
// app key from the replacement server off the main thread and ends in one listener callback on it.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboAuthException;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

import stubdata.StubHttp;

public class SsoHandler {

    private static volatile Bundle nextAnswer;

    private final Context context;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.context = activity.getApplicationContext();
        this.authInfo = authInfo;
    }

    // Lets a test make Weibo's next answer these values (e.g. a "code" and no token) instead of the server's.
    public static void setNextAnswer(Bundle values) {
        nextAnswer = values;
    }

    /**
     * Never calls onCancel, unlike Weibo's SDK, which does when the user closes its web page.
     */
    public void authorizeWeb(final WeiboAuthListener listener) {
        final Bundle answer = nextAnswer;
        nextAnswer = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle values = null;
                WeiboException error = null;
                try {
                    values = answer != null ? answer : requestToken();
                } catch (WeiboException e) {
                    error = e;
                } catch (Exception e) {
                    error = new WeiboException("authorisation failed: " + e);
                }
                final Bundle result = values;
                final WeiboException fail = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (fail == null) {
                            listener.onComplete(result);
                        } else {
                            listener.onWeiboException(fail);
                        }
                    }
                });
            }
        }).start();
    }

    // The web flow needs no activity result.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    // GET /stub/wb/authorize?client_id=<key> -> {"access_token","uid","expires_in"}
    private Bundle requestToken() throws Exception {
        JSONObject json = StubHttp.json(context, "/stub/wb/authorize?client_id=" + Uri.encode(authInfo.getAppKey()), null);
        if (json.optString("access_token").isEmpty()) {
            throw new WeiboAuthException("no_token", "authorize", json.toString());
        }
        Bundle values = new Bundle();
        values.putString("access_token", json.getString("access_token"));
        values.putString("uid", json.optString("uid"));
        values.putString("expires_in", json.optString("expires_in"));
        return values;
    }
}
