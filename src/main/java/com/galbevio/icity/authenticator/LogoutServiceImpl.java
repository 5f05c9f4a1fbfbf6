/*
 * Logs the user out of GalbevioLoginManager, removes every account of this app's type from the
 * AccountManager, then runs the caller's callback.
 */
package com.galbevio.icity.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import javax.inject.Inject;

/**
 * Logs the user out of the app and removes the app's accounts from the AccountManager.
 */
public class LogoutServiceImpl implements LogoutService {

    protected final Context context;
    protected final AccountManager accountManager;

    @Inject
    public LogoutServiceImpl(final Context context, final AccountManager accountManager) {
        this.context = context;
        this.accountManager = accountManager;
    }

    @Override
    public void logout(final Runnable onLoggedOut) {
        GalbevioLoginManager.getInstance().logout();
        for (Account account : accountManager.getAccountsByType("com.galbevio.icity")) {
            // removeAccount is asynchronous and no callback is given, so removals may still be
            // pending when onLoggedOut runs.
            accountManager.removeAccount(account, null, null);
        }
        onLoggedOut.run();
    }
}
