/*
 * Answers AccountManager requests for the app's accounts. The add, confirm, token and update
 * requests each return a bundle holding an intent for BootstrapAuthenticatorActivity rather than a
 * result. That intent carries the account name, the token type, a confirm flag and the response
 * object, which the screen uses to reply when it finishes. Feature queries and token labels are
 * answered directly.
 */
package com.galbevio.icity.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's account authenticator: adding an account, confirming credentials, an auth token and
 * updating credentials open the login screen; there is no account settings screen to edit.
 */
public class BootstrapAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * The context that built the authenticator, used as the package context of the login intent.
     */
    private final Context context;

    public BootstrapAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // There is no account yet, so the name extra is null. The requested token type is passed
        // on and confirm is false.
        return loginScreen(response, null, authTokenType, false);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Confirming credentials passes the account but no token type, with the confirm flag set.
        return loginScreen(response, account, null, true);
    }

    /** The login screen's intent, which answers the request through the response. */
    private Bundle loginScreen(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               boolean confirmCredentials) {
        Intent intent = new Intent(context, BootstrapAuthenticatorActivity.class);
        // A null account, as in addAccount, puts a null name extra.
        intent.putExtra(BootstrapAuthenticatorActivity.PARAM_USERNAME, account == null ? null : account.name);
        intent.putExtra(BootstrapAuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
        intent.putExtra(BootstrapAuthenticatorActivity.PARAM_CONFIRM_CREDENTIALS, confirmCredentials);
        // The response travels with the intent so the screen can send its result, or a cancel,
        // back to the caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return loginScreen(response, account, authTokenType, false);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query answers false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return loginScreen(response, account, authTokenType, false);
    }
}
