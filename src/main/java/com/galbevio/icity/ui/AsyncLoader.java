package com.galbevio.icity.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of ThrowableLoader, which nothing creates.
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {

    /**
     * Only passes the context on; the loading work belongs to subclasses.
     */
    public AsyncLoader(Context context) {
        super(context);
    }
}
