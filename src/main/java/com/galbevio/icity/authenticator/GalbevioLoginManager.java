/*
 * Keeps the logged-in user for the whole process as a lazily created singleton. The constructor
 * reads the stored JSON once from a private preferences file. Each later change updates the
 * in-memory user and writes through with a synchronous commit. Both dialog builders share one
 * helper that opens the login screen for a result.
 */
package com.galbevio.icity.authenticator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.GalbevioUser;
import com.google.gson.Gson;

/**
 * Login state of the app: the logged user is kept as JSON in SharedPreferences; the phone number
 * of the last login stays after logout to prefill the login screen.
 */
public class GalbevioLoginManager {

    private static final String PREFS_NAME = "galbevio_login";
    private static final String KEY_USER = "logged_user";
    private static final String KEY_PHONE = "cached_phone_number";
    /**
     * The request code the caller's onActivityResult sees when the login screen returns.
     */
    private static final int REQUEST_FOR_LOGIN = 9999;

    private static GalbevioLoginManager instance;

    private final SharedPreferences prefs;
    private GalbevioUser loggedUser;

    private GalbevioLoginManager() {
        prefs = BootstrapApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key gives null, so a fresh install starts logged out.
        String json = prefs.getString(KEY_USER, null);
        // A stored value is parsed with a new Gson. A value that is not valid JSON for
        // GalbevioUser makes the parse throw, and getInstance fails with it.
        loggedUser = json == null ? null : new Gson().fromJson(json, GalbevioUser.class);
    }

    /**
     * Synchronized on the class, so two threads cannot each build an instance and read the file
     * twice.
     */
    public static synchronized GalbevioLoginManager getInstance() {
        if (instance == null) {
            instance = new GalbevioLoginManager();
        }
        return instance;
    }

    public synchronized void login(GalbevioUser user) {
        updateLoginUser(user);
        // user must be non-null here, since getUsername is called on it. The username is stored
        // under the phone-number key.
        prefs.edit().putString(KEY_PHONE, user.getUsername()).commit();
    }

    public synchronized void updateLoginUser(GalbevioUser user) {
        loggedUser = user;
        // commit writes synchronously on the calling thread, so the stored JSON matches loggedUser
        // when this returns.
        prefs.edit().putString(KEY_USER, new Gson().toJson(user)).commit();
    }

    public synchronized void logout() {
        loggedUser = null;
        prefs.edit().remove(KEY_USER).commit();
    }

    public synchronized boolean isLogin() {
        return loggedUser != null;
    }

    public synchronized GalbevioUser getLoggedUser() {
        return loggedUser;
    }

    public synchronized String getLoggedUserName() {
        return loggedUser == null ? null : loggedUser.getUsername();
    }

    public String getCachedUserPhoneNumber() {
        return prefs.getString(KEY_PHONE, null);
    }

    public void sendLoginBroadcast() {
        BootstrapApplication.getInstance().sendBroadcast(new Intent(GalbevioSettings.USER_LOGIN));
    }

    /**
     * For a session the server no longer knows: confirm opens the login screen, cancel closes the
     * dialog.
     */
    public AlertDialog buildReloginDialog(Activity activity) {
        return buildDialog(activity, R.string.user_logged_out_click_to_relogin, false);
    }

    /**
     * For a screen that needs a login: confirm opens the login screen, cancel closes the screen.
     */
    public AlertDialog buildLoginDialog(Activity activity) {
        return buildDialog(activity, R.string.user_login, true);
    }

    private AlertDialog buildDialog(final Activity activity, int message, final boolean finishOnCancel) {
        // The dialog is not cancelable, so back or an outside touch cannot close it; one of the
        // two buttons has to be pressed.
        return new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Started for a result from the given activity, so that activity receives
                        // REQUEST_FOR_LOGIN when the login screen finishes.
                        activity.startActivityForResult(new Intent(activity, BootstrapAuthenticatorActivity.class), REQUEST_FOR_LOGIN);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnCancel) {
                            activity.finish();
                        }
                    }
                }).create();
    }
}
