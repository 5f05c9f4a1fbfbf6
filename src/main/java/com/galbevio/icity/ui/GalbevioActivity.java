/*
 * Base screen class on top of BootstrapActivity. After each setContentView it looks for the
 * toolbar by its fixed id and, when found, installs it as the support action bar with title, home
 * and logo turned off and a custom view allowed. Subclasses must check toolbar for null before
 * using it. It also exposes the inherited service to helpers such as dialogs, and provides a
 * one-button alert and the soft keyboard helpers.
 */
package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galbevio.icity.R;
import com.galbevio.icity.core.BootstrapService;

/**
 * Base of the app's screens: the layout's toolbar (if any) as the action bar, the soft keyboard
 * helpers and the service for helpers that work on the screen's behalf.
 */
public class GalbevioActivity extends BootstrapActivity {

    /**
     * Null when the current layout has no toolbar. Subclasses check this before setting icons or
     * listeners.
     */
    protected Toolbar toolbar;

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // The lookup runs on every setContentView, so a later layout without a toolbar sets the
        // field back to null.
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
        }
    }

    public BootstrapService getBootstrapService() {
        // Returns the bootstrapService field declared in BootstrapActivity, for objects outside
        // the class that act for this screen.
        return bootstrapService;
    }

    protected void showAlertDialog(String message) {
        // The confirm button has no listener, so a tap only dismisses the alert.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.confirm, null).show();
    }

    public void hideSoftKeyboard() {
        // When nothing has focus, the decor view's window token is used instead, so the keyboard
        // still hides.
        View focus = getCurrentFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
    }

    public void showSoftKeyboard(View view) {
        // Focus is requested first, because the input method shows its keyboard for the view that
        // has focus.
        view.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
