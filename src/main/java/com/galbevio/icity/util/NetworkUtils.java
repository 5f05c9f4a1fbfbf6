/*
 * Reports whether the device currently has a connected active network, using the application's
 * ConnectivityManager.
 */
package com.galbevio.icity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galbevio.icity.BootstrapApplication;

public class NetworkUtils {

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) BootstrapApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
