package com.galbevio.icity.ui;

import com.galbevio.icity.BootstrapServiceProvider;

import javax.inject.Inject;

/**
 * Named by the Dagger component only; nothing starts it.
 */
public class MainActivity extends BootstrapActivity {

    /**
     * Filled by field injection; stays null until the Dagger component injects this activity.
     */
    @Inject
    BootstrapServiceProvider serviceProvider;
}
