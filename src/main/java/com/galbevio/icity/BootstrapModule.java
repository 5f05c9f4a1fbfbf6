/*
 * Builds the network side of the object graph. A Gson converter, a request interceptor fed by a
 * user-agent provider, and an error handler that posts to the event bus all go into the REST
 * adapter, whose endpoint comes from the server_base_url string. BootstrapService and the service
 * provider are built on that adapter. Only the bus and the logout service are singletons; every
 * other method returns a new object on each injection.
 */
package com.galbevio.icity;

import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.galbevio.icity.authenticator.ApiKeyProvider;
import com.galbevio.icity.authenticator.LogoutService;
import com.galbevio.icity.authenticator.LogoutServiceImpl;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.RestAdapterRequestInterceptor;
import com.galbevio.icity.core.RestErrorHandler;
import com.galbevio.icity.core.UserAgentProvider;
import com.google.gson.Gson;
import com.squareup.otto.Bus;

import java.io.IOException;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * The Bus, the REST adapter of the app backend and the services built on it.
 */
@Module
public class BootstrapModule {

    @Singleton
    @Provides
    Bus provideOttoBus() {
        // There is one bus for the graph, so every RestErrorHandler posts to the same bus that
        // subscribers use.
        return new PostFromAnyThreadBus();
    }

    @Provides
    Gson provideGson() {
        return new Gson();
    }

    @Provides
    BootstrapService provideBootstrapService(RestAdapter restAdapter) {
        return new BootstrapService(restAdapter);
    }

    @Provides
    ApiKeyProvider provideApiKeyProvider(AccountManager accountManager) {
        return new ApiKeyProvider(accountManager);
    }

    @Provides
    BootstrapServiceProvider provideBootstrapServiceProvider(final RestAdapter restAdapter, final ApiKeyProvider apiKeyProvider) {
        return new BootstrapServiceProvider() {
            @Override
            public BootstrapService getService(Activity activity) throws IOException, AccountsException {
                // The auth key lookup runs first, with the activity, and any IOException or
                // AccountsException it raises passes to the caller. The service is built on the
                // injected adapter only if that lookup returns normally.
                apiKeyProvider.getAuthKey(activity);
                return new BootstrapService(restAdapter);
            }
        };
    }

    @Singleton
    @Provides
    LogoutService provideLogoutService(final Context context, final AccountManager accountManager) {
        // One instance for the graph, holding the application Context and the AccountManager.
        return new LogoutServiceImpl(context, accountManager);
    }

    @Provides
    RestErrorHandler provideRestErrorHandler(Bus bus) {
        return new RestErrorHandler(bus);
    }

    @Provides
    RestAdapterRequestInterceptor provideRestAdapterRequestInterceptor(UserAgentProvider userAgentProvider) {
        return new RestAdapterRequestInterceptor(userAgentProvider);
    }

    @Provides
    UserAgentProvider providesUserAgentProvider(ApplicationInfo appInfo, PackageInfo packageInfo, TelephonyManager telephonyManager, ClassLoader classLoader) {
        return new UserAgentProvider(appInfo, packageInfo, telephonyManager, classLoader);
    }

    @Provides
    RestAdapter provideRestAdapter(RestErrorHandler restErrorHandler, RestAdapterRequestInterceptor restRequestInterceptor, Gson gson) {
        // The endpoint string is read through the application instance, so
        // BootstrapApplication.onCreate must already have run. Request and response bodies are
        // converted with the injected Gson.
        return new RestAdapter.Builder()
                .setEndpoint(BootstrapApplication.getInstance().getString(R.string.server_base_url))
                .setErrorHandler(restErrorHandler)
                .setRequestInterceptor(restRequestInterceptor)
                .setConverter(new GsonConverter(gson))
                .build();
    }

    /**
     * The REST error handler posts from worker threads; such posts are handed to the main thread,
     * where Otto delivers events.
     */
    static class PostFromAnyThreadBus extends Bus {
        /**
         * Built on the main Looper, so anything it posts runs on the main thread, whichever thread
         * created the bus.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void post(final Object event) {
            // On the main thread the event is delivered at once. From any other thread it is
            // queued, so delivery happens later and the poster does not wait for subscribers.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The qualified super call is needed here: a plain super inside the
                        // Runnable would refer to the Runnable's superclass, and calling post
                        // would queue the event again.
                        PostFromAnyThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
