// Stand-in for the DiDi open SDK's DIOpenSDK (ride-hailing): opens nothing; keeps the last page
// request in a static that tests read.
package com.garvidor.didi.openapi;

import android.content.Context;

import java.util.HashMap;

public class DIOpenSDK {

    public enum MapLocationType {
        BAIDU
    }

    // Parameters of the last showDDPage call (fromlat, fromlng, fromname, tolat, ..., biz, maptype).
    public static volatile HashMap<String, String> lastPageRequest;

    public static void registerApp(Context context, String id, String secret) {
    }

    public static void setMapSdkType(MapLocationType type) {
    }

    /**
     * Opens nothing; DiDi's SDK shows its page.
     */
    public static void showDDPage(Context context, HashMap<String, String> params) {
        lastPageRequest = new HashMap<String, String>(params);
    }
}
