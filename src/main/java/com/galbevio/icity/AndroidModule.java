/*
 * Supplies platform objects to the Dagger graph from a single Context, the application context
 * taken from the BootstrapApplication singleton. Every other method takes that Context as its
 * argument. Only the Context is marked @Singleton, so the rest are fetched from it again on each
 * injection.
 */
package com.galbevio.icity;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Android services, all drawn from the application context.
 */
@Module
public class AndroidModule {

    @Provides
    @Singleton
    Context provideAppContext() {
        // This needs BootstrapApplication.onCreate to have stored its instance first. onCreate
        // does that before it builds the component, so getInstance is not null by the time this
        // runs.
        return BootstrapApplication.getInstance().getApplicationContext();
    }

    @Provides
    SharedPreferences provideDefaultSharedPreferences(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Provides
    PackageInfo providePackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package record only. The checked NameNotFoundException is
            // rethrown unchecked, so a missing package makes the injection fail with a
            // RuntimeException.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Provides
    ApplicationInfo provideApplicationInfo(Context context) {
        return context.getApplicationInfo();
    }

    @Provides
    TelephonyManager provideTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Provides
    ClassLoader provideClassLoader(Context context) {
        return context.getClassLoader();
    }

    @Provides
    AccountManager provideAccountManager(Context context) {
        return AccountManager.get(context);
    }

    @Provides
    NotificationManager provideNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
