package com.galbevio.icity.ui;

import android.support.v7.app.AppCompatActivity;

import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Named by the Dagger component only; nothing starts it.
 */
public class BootstrapFragmentActivity extends AppCompatActivity {

    /**
     * Filled only when the component injects this activity; nothing here reads it.
     */
    @Inject
    Bus eventBus;
}
