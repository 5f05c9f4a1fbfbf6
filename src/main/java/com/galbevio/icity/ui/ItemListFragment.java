package com.galbevio.icity.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the list fragments named by the Dagger component only.
 */
public abstract class ItemListFragment<E> extends Fragment {
}
