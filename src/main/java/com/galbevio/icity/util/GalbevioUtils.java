package com.galbevio.icity.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.core.Constants;
import com.galbevio.icity.core.GalbevioEncrypt;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public class GalbevioUtils {
    private static final String DEVICE_TOKEN = "DEVICE_TOKEN";

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * A random id of this install, made on first use and kept in the settings.
     */
    public static synchronized String getDeviceToken() {
        SharedPreferences preferences = BootstrapApplication.getInstance()
                .getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(DEVICE_TOKEN, null);
        // synchronized, so two first callers can't create and store different tokens. commit
        // writes before this returns.
        if (token == null) {
            // 32 lowercase hex chars. Once app data is cleared, a new token is made.
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(DEVICE_TOKEN, token).commit();
        }
        return token;
    }

    /**
     * The identification of this install that requests to the server carry.
     */
    public static String getIdentification() {
        return GalbevioEncrypt.getInstance().encrypt(GalbevioEncrypt.EncryptOrder.Sequence, getDeviceToken(),
                GalbevioEncrypt.Numberflag.NoPhone, GalbevioEncrypt.PhoneStatus.Running, "");
    }

    /**
     * "a/b.png" gives "a/b@2x.png" below density 3, "a/b@3x.png" from 3 on.
     */
    public static String imageUrlBuild2x3x(String url) {
        float density = BootstrapApplication.getInstance().getResources().getDisplayMetrics().density;
        // A density of 2.75 still gets @2x.
        return insertBeforeExtension(url, density < 3 ? "@2x" : "@3x");
    }

    /**
     * "a/b.png" gives "a/b_4.png" for a screen narrower than 720 px, "_5" below 1080 px, else "_6".
     */
    public static String imageUrlBuild456(String url) {
        int width = BootstrapApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        // Exactly 720 px gives _5, and exactly 1080 px gives _6.
        return insertBeforeExtension(url, width < 720 ? "_4" : width < 1080 ? "_5" : "_6");
    }

    private static String insertBeforeExtension(String url, String suffix) {
        // null or "" comes back unchanged.
        if (isEmpty(url)) {
            return url;
        }
        int dot = url.lastIndexOf('.');
        // A dot before the last '/' belongs to a directory, and no dot gives -1. Either way the
        // suffix is appended, so "a.b/c" gives "a.b/c@2x".
        if (dot <= url.lastIndexOf('/')) {
            dot = url.length();
        }
        return url.substring(0, dot) + suffix + url.substring(dot);
    }

    /**
     * The map as a JSON object, e.g. {"id":"..","unionid":".."}.
     */
    public static String zhaoshijieString(Map<String, String> map) {
        // A null map gives "null". Keys follow the map's iteration order.
        return new Gson().toJson(map);
    }
}
