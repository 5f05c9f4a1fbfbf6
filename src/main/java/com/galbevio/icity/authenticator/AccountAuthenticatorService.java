/*
 * Binds the platform account-manager framework to one shared BootstrapAccountAuthenticator,
 * handing out its binder only for the authenticator intent action.
 */
package com.galbevio.icity.authenticator;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Custom Account Service which uses {@link BootstrapAccountAuthenticator}.
 *
 */
public class AccountAuthenticatorService extends Service {

    /**
     * Static and built lazily on the first matching bind, so one authenticator serves every
     * instance of this service.
     */
    private static BootstrapAccountAuthenticator authenticator = null;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // A null intent or any other action gets a null binder.
        if (intent != null && AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()))
            ret = getAuthenticator().getIBinder();
        return ret;
    }

    private BootstrapAccountAuthenticator getAuthenticator() {
        if (authenticator == null)
            authenticator = new BootstrapAccountAuthenticator(this);
        return authenticator;
    }
}
