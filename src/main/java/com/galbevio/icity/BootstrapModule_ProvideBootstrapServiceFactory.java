/*
 * Supplies a BootstrapService by taking a RestAdapter from restAdapterProvider and passing it to
 * BootstrapModule.provideBootstrapService. Each get builds a new service on whatever adapter the
 * provider returns at that call.
 */
package com.galbevio.icity;

import com.galbevio.icity.core.BootstrapService;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class BootstrapModule_ProvideBootstrapServiceFactory implements Factory<BootstrapService> {
  private final BootstrapModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public BootstrapModule_ProvideBootstrapServiceFactory(BootstrapModule module,
      Provider<RestAdapter> restAdapterProvider) {  
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public BootstrapService get() {  
    // The adapter is requested here rather than in the constructor, so building it waits until a
    // service is actually needed.
    BootstrapService provided = module.provideBootstrapService(restAdapterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BootstrapService> create(BootstrapModule module,
      Provider<RestAdapter> restAdapterProvider) {  
    return new BootstrapModule_ProvideBootstrapServiceFactory(module, restAdapterProvider);
  }

}
