/*
 * Dagger factory that gets an otto Bus from its provider and passes it to
 * BootstrapModule.provideRestErrorHandler. The resulting error handler is consumed by the
 * RestAdapter factory in this package.
 */
package com.galbevio.icity;

import com.squareup.otto.Bus;
import com.galbevio.icity.core.RestErrorHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BootstrapModule_ProvideRestErrorHandlerFactory implements Factory<RestErrorHandler> {
  private final BootstrapModule module;
  private final Provider<Bus> busProvider;

  public BootstrapModule_ProvideRestErrorHandlerFactory(BootstrapModule module,
      Provider<Bus> busProvider) {  
    assert module != null;
    this.module = module;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public RestErrorHandler get() {  
    RestErrorHandler provided = module.provideRestErrorHandler(busProvider.get());
    // Matching the non-@Nullable binding, a null from the module is refused with
    // NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestErrorHandler> create(BootstrapModule module,
      Provider<Bus> busProvider) {  
    return new BootstrapModule_ProvideRestErrorHandlerFactory(module, busProvider);
  }

}
