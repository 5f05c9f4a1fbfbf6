// Stand-in for the DiDi open SDK's DIOpenSDK (ride-hailing): opens nothing; keeps the registration
// and the last page request in statics that tests read.
package com.garvidor.didi.openapi;

import android.content.Context;

import java.util.HashMap;

public class DIOpenSDK {

    public enum MapLocationType {
        BAIDU
    }

    public static volatile String appId;
    public static volatile String appSecret;
    public static volatile MapLocationType mapSdkType;
    // Parameters of the last showDDPage call (fromlat, fromlng, fromname, tolat, ..., biz, maptype).
    public static volatile HashMap<String, String> lastPageRequest;

    public static void registerApp(Context context, String id, String secret) {
        appId = id;
        appSecret = secret;
    }

    public static void setMapSdkType(MapLocationType type) {
        mapSdkType = type;
    }

    public static void showDDPage(Context context, HashMap<String, String> params) {
        lastPageRequest = new HashMap<String, String>(params);
    }
}
