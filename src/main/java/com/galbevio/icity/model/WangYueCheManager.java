/*
 * Starts one of two request pages: requestDIDI passes the caller's service-info map straight to
 * DIOpenSDK.showDDPage, and requestSHENZHOU opens WebviewActivity on the URL held in the
 * shenzhou_zhuanche_request_url string resource.
 */
package com.galbevio.icity.model;

import android.content.Context;
import android.content.Intent;

import com.garvidor.didi.openapi.DIOpenSDK;
import com.galbevio.icity.R;
import com.galbevio.icity.ui.WebviewActivity;

import java.util.HashMap;

public class WangYueCheManager{

    private static WangYueCheManager instance;

    public static synchronized WangYueCheManager getInstance() {
        if (instance == null) {
            instance = new WangYueCheManager();
        }
        return instance;
    }

    public void requestDIDI(Context context, HashMap<String, String> serviceInfo) {
        DIOpenSDK.showDDPage(context, serviceInfo);
    }

    public void requestSHENZHOU(Context context) {

        Intent i = new Intent(context, WebviewActivity.class);

        String url = context.getString(R.string.shenzhou_zhuanche_request_url);
        // URL_FLAG is the same extra key GalbevioSchemeManager uses to hand WebviewActivity its
        // URL.
        i.putExtra("URL_FLAG", url);

        context.startActivity(i);
    }
}
