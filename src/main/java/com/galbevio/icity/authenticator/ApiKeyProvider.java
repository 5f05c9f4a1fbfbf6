package com.galbevio.icity.authenticator;

import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Activity;

import java.io.IOException;

/**
 * Provides the auth key used by the application.
 */
public class ApiKeyProvider {

    private AccountManager accountManager;

    public ApiKeyProvider(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    /**
     * The activity and stored account manager are not read; every caller gets the same token.
     */
    public String getAuthKey(Activity activity) throws AccountsException, IOException {
        // Always returns a fixed placeholder token
        return "dummy_token";

    }
}
