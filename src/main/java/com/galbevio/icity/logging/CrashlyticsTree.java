package com.galbevio.icity.logging;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * Sends Timber's log lines, and the throwables logged with them, to Crashlytics.
 */
public class CrashlyticsTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Every priority is forwarded; a throwable is also reported as a non-fatal exception.
        Crashlytics.log(priority, tag, message);
        if (t != null) {
            Crashlytics.logException(t);
        }
    }
}
