package com.galbevio.icity.authenticator;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * An AppCompat activity that hands its result to the AccountAuthenticatorResponse it was started
 * with, as the framework's AccountAuthenticatorActivity does.
 */
public class ActionBarAccountAuthenticatorActivity extends AppCompatActivity {

    private AccountAuthenticatorResponse accountAuthenticatorResponse;
    private Bundle resultBundle;

    /**
     * Sent to the response when the activity finishes; without it the request is cancelled.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        resultBundle = result;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Null when the activity is started directly rather than through the account manager;
        // finish() then answers nothing.
        accountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (accountAuthenticatorResponse != null) {
            // Tells the caller the request is now being handled in this activity.
            accountAuthenticatorResponse.onRequestContinued();
        }
    }

    @Override
    public void finish() {
        if (accountAuthenticatorResponse != null) {
            if (resultBundle != null) {
                accountAuthenticatorResponse.onResult(resultBundle);
            } else {
                accountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so a later finish() call cannot answer the same response twice.
            accountAuthenticatorResponse = null;
        }
        super.finish();
    }
}
