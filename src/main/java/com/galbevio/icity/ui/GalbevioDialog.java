/*
 * Dialog base class. The constructor injects its BootstrapService through the app component before
 * any subclass constructor body runs. setContentView binds ButterKnife views after inflating the
 * layout, so bound fields can be used only after a subclass has called it.
 */
package com.galbevio.icity.ui;

import android.app.Dialog;
import android.content.Context;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.core.BootstrapService;

import javax.inject.Inject;

import butterknife.ButterKnife;

/**
 * Base dialog: injected service, ButterKnife views bound in setContentView.
 */
public class GalbevioDialog extends Dialog {

    @Inject
    protected BootstrapService bootstrapService;

    public GalbevioDialog(Context context, int themeResId) {
        super(context, themeResId);
        BootstrapApplication.component().inject(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs after super.setContentView, because the views it binds exist only once the
        // layout is inflated.
        ButterKnife.bind(this);
    }
}
