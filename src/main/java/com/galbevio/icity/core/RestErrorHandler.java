package com.galbevio.icity.core;

import com.galbevio.icity.events.UnAuthorizedErrorEvent;
import com.squareup.otto.Bus;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Tells the app about HTTP 401 answers through the Bus; every error is rethrown to the caller.
 */
public class RestErrorHandler implements ErrorHandler {

    private static final int HTTP_UNAUTHORIZED = 401;

    private final Bus bus;

    public RestErrorHandler(Bus bus) {
        this.bus = bus;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        // Network errors have no response, so only real 401 answers post the event.
        if (cause != null && cause.getResponse() != null && cause.getResponse().getStatus() == HTTP_UNAUTHORIZED) {
            bus.post(new UnAuthorizedErrorEvent());
        }
        // Returning the cause makes Retrofit throw it from the call.
        return cause;
    }
}
