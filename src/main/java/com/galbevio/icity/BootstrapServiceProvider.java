package com.galbevio.icity;

import android.accounts.AccountsException;
import android.app.Activity;

import com.galbevio.icity.core.BootstrapService;

import java.io.IOException;

/**
 * A Provider for services
 */
public interface BootstrapServiceProvider {

    /**
     * Get a service that runs in the context of the given activity.
     */
    BootstrapService getService(Activity activity) throws IOException, AccountsException;

}
