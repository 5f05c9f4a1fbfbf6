package com.galbevio.icity.ui;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Named by the Dagger component only; nothing shows it.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Both fields stay null until the Dagger component injects this fragment.
     */
    @Inject
    SharedPreferences prefs;
    @Inject
    Bus bus;
}
