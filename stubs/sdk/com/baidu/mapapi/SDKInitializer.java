// Stand-in for the Baidu map SDK's SDKInitializer: there is no native engine to start, it only remembers the context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
