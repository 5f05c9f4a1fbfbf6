package com.galbevio.icity.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Builds the User-Agent text from the package, the Android release, the device and the SIM
 * operator name (which needs no permission).
 */
public class UserAgentProvider {

    private final String userAgent;

    public UserAgentProvider(ApplicationInfo appInfo, PackageInfo packageInfo, TelephonyManager telephonyManager, ClassLoader classLoader) {
        // Built once, so a later SIM or operator change is not reflected. Example:
        // "com.galbevio.icity/1.2 (Android 7.1; Maker Model; OperatorName)".
        userAgent = String.format("%s/%s (Android %s; %s %s; %s)", appInfo.packageName, packageInfo.versionName,
                Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, telephonyManager.getSimOperatorName());
    }

    public String get() {
        return userAgent;
    }
}
