/*
 * Declares an Android service with an injected event bus and notification manager; onBind returns
 * null, so no client can bind to it.
 */
package com.galbevio.icity.core;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Named by the Dagger component only; nothing starts it.
 */
public class TimerService extends Service {

    @Inject
    Bus eventBus;
    @Inject
    NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
