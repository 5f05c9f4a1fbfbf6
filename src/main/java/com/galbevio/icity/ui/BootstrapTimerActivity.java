package com.galbevio.icity.ui;

import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Named by the Dagger component only; nothing starts it.
 */
public class BootstrapTimerActivity extends BootstrapFragmentActivity {

    /**
     * This field is separate from the parent's eventBus of the same name.
     */
    @Inject
    Bus eventBus;
}
