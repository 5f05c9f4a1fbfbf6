// Stand-in for the Weibo SDK's AccessTokenKeeper: keeps the Weibo token in SharedPreferences.
package com.sina.weibo.sdk.auth.sso;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {

    private static final String PREFS = "weibo_access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        prefs(context).edit().putString("token", token.getToken()).putString("uid", token.getUid())
                .putLong("expires_time", token.getExpiresTime()).apply();
    }

    // null when no token is kept.
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences p = prefs(context);
        String token = p.getString("token", null);
        return token == null ? null : new Oauth2AccessToken(token, p.getString("uid", ""), p.getLong("expires_time", 0));
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
