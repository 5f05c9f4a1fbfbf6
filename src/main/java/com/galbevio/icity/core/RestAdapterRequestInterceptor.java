package com.galbevio.icity.core;

import retrofit.RequestInterceptor;

/**
 * Adds the app's User-Agent to every request of the backend adapter.
 */
public class RestAdapterRequestInterceptor implements RequestInterceptor {

    private final UserAgentProvider userAgentProvider;

    public RestAdapterRequestInterceptor(UserAgentProvider userAgentProvider) {
        this.userAgentProvider = userAgentProvider;
    }

    @Override
    public void intercept(RequestFacade request) {
        // The provider is asked on every request, so the value is never cached here.
        request.addHeader("User-Agent", userAgentProvider.get());
    }
}
