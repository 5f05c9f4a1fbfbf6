/*
 * Runs loadData in the background and catches any Exception it throws. On failure it logs the
 * error, keeps it for getException or clearException, and returns the fallback data given to the
 * constructor instead of a result.
 */
package com.galbevio.icity.ui;

import android.content.Context;

import timber.log.Timber;

abstract public class ThrowableLoader<D> extends AsyncLoader<D> {

	private final D data;
	private Exception exception;

	public ThrowableLoader(Context context, D data) {
		super(context);
		this.data = data;
	}

	@Override
	public D loadInBackground() {
		// Reset on every load, so a successful reload does not still report an earlier failure.
		exception = null;
		D result;
		try {
			result = loadData();
		} catch (Exception e) {
			Timber.d(e, "Exception loading station");
			exception = e;
			result = data;
		}
		return result;
	}

	public abstract D loadData() throws Exception;

	public Exception getException() {
		return exception;
	}

    public Exception clearException() {
        Exception e = exception;
        exception = null;
        return e;
    }
}
