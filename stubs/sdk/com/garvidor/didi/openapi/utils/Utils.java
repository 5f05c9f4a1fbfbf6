// Stand-in for the DiDi open SDK's utils.Utils, with the members its in-tree helpers (ss/, kept out
// of the build) call: UA suffix, form body, "may run tasks on the pool", after-download hook.
package com.garvidor.didi.openapi.utils;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public class Utils {

    public static String a() {
        return "/stub";
    }

    public static String a(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
        }
        return sb.toString();
    }

    public static boolean b() {
        return true;
    }

    // Nothing downloaded is opened.
    public static void a(Context context, String path) {
    }
}
