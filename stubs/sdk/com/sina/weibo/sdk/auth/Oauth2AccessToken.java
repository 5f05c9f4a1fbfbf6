// Stand-in for the Weibo SDK's Oauth2AccessToken: token, uid and expiry time of a Weibo session.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private final String token;
    private final String uid;
    private final long expiresTime;

    public Oauth2AccessToken(String token, String uid, long expiresTime) {
        this.token = token;
        this.uid = uid;
        this.expiresTime = expiresTime;
    }

    // Reads "access_token", "uid" and "expires_in" (seconds from now); never null.
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        long expires = 0;
        try {
            expires = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "")) * 1000;
        } catch (NumberFormatException e) {
            // no expiry given: the session is not valid
        }
        return new Oauth2AccessToken(values.getString("access_token", ""), values.getString("uid", ""), expires);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
