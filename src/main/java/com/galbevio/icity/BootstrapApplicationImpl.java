/*
 * Application subclass whose init() starts Fabric with Crashlytics and then plants a
 * CrashlyticsTree in Timber, so log calls also reach Crashlytics. onAfterInjection() does nothing.
 */
package com.galbevio.icity;

import com.crashlytics.android.Crashlytics;
import com.galbevio.icity.logging.CrashlyticsTree;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

public class BootstrapApplicationImpl extends BootstrapApplication {

    @Override
    protected void onAfterInjection() {

    }

    @Override
    protected void init() {
        Fabric.with(this, new Crashlytics());
        Timber.plant(new CrashlyticsTree());
    }

}
