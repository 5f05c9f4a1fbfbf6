/*
 * Dagger factory for BootstrapServiceProvider. Each get() pulls a RestAdapter and an
 * ApiKeyProvider from their providers, in that order, and hands both to
 * BootstrapModule.provideBootstrapServiceProvider. Those two inputs come from the RestAdapter and
 * ApiKeyProvider factories in this package. If those are unscoped, one get() here can build their
 * whole chain of dependencies again.
 */
package com.galbevio.icity;

import com.galbevio.icity.authenticator.ApiKeyProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class BootstrapModule_ProvideBootstrapServiceProviderFactory implements Factory<BootstrapServiceProvider> {
  private final BootstrapModule module;
  private final Provider<RestAdapter> restAdapterProvider;
  private final Provider<ApiKeyProvider> apiKeyProvider;

  public BootstrapModule_ProvideBootstrapServiceProviderFactory(BootstrapModule module,
      Provider<RestAdapter> restAdapterProvider,
      Provider<ApiKeyProvider> apiKeyProvider) {  
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
    assert apiKeyProvider != null;
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public BootstrapServiceProvider get() {  
    BootstrapServiceProvider provided = module.provideBootstrapServiceProvider(restAdapterProvider.get(), apiKeyProvider.get());
    // The provides method is non-nullable, so a null result is rejected with NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BootstrapServiceProvider> create(BootstrapModule module,
      Provider<RestAdapter> restAdapterProvider,
      Provider<ApiKeyProvider> apiKeyProvider) {  
    return new BootstrapModule_ProvideBootstrapServiceProviderFactory(module, restAdapterProvider, apiKeyProvider);
  }

}
