package com.galbevio.icity.ui;

import com.galbevio.icity.BootstrapServiceProvider;
import com.galbevio.icity.authenticator.LogoutService;
import com.galbevio.icity.core.CheckIn;

import javax.inject.Inject;

/**
 * Named by the Dagger component only; nothing shows it.
 */
public class CheckInsListFragment extends ItemListFragment<CheckIn> {

    /**
     * Both fields are filled only by the component's injection; nothing here reads them.
     */
    @Inject
    BootstrapServiceProvider serviceProvider;
    @Inject
    LogoutService logoutService;
}
