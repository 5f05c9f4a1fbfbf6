/*
 * Dagger factory for the Retrofit RestAdapter. get() resolves a RestErrorHandler, a
 * RestAdapterRequestInterceptor and a Gson, then calls BootstrapModule.provideRestAdapter with
 * them. The error handler comes from the factory built on an otto Bus, and the interceptor from
 * the factory built on a UserAgentProvider. Resolving a RestAdapter therefore also resolves both
 * of those chains.
 */
package com.galbevio.icity;

import com.google.gson.Gson;
import com.galbevio.icity.core.RestAdapterRequestInterceptor;
import com.galbevio.icity.core.RestErrorHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class BootstrapModule_ProvideRestAdapterFactory implements Factory<RestAdapter> {
  private final BootstrapModule module;
  private final Provider<RestErrorHandler> restErrorHandlerProvider;
  private final Provider<RestAdapterRequestInterceptor> restRequestInterceptorProvider;
  private final Provider<Gson> gsonProvider;

  public BootstrapModule_ProvideRestAdapterFactory(BootstrapModule module,
      Provider<RestErrorHandler> restErrorHandlerProvider,
      Provider<RestAdapterRequestInterceptor> restRequestInterceptorProvider,
      Provider<Gson> gsonProvider) {  
    assert module != null;
    this.module = module;
    assert restErrorHandlerProvider != null;
    this.restErrorHandlerProvider = restErrorHandlerProvider;
    assert restRequestInterceptorProvider != null;
    this.restRequestInterceptorProvider = restRequestInterceptorProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public RestAdapter get() {  
    // Java evaluates arguments left to right, so the error handler is obtained before the
    // interceptor, and the interceptor before the Gson instance.
    RestAdapter provided = module.provideRestAdapter(restErrorHandlerProvider.get(), restRequestInterceptorProvider.get(), gsonProvider.get());
    // The binding is non-@Nullable, so a null adapter becomes a NullPointerException here instead
    // of reaching the service provider factory.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter> create(BootstrapModule module,
      Provider<RestErrorHandler> restErrorHandlerProvider,
      Provider<RestAdapterRequestInterceptor> restRequestInterceptorProvider,
      Provider<Gson> gsonProvider) {  
    return new BootstrapModule_ProvideRestAdapterFactory(module, restErrorHandlerProvider, restRequestInterceptorProvider, gsonProvider);
  }

}
