/*
 * Dagger factory that builds a RestAdapterRequestInterceptor through
 * BootstrapModule.provideRestAdapterRequestInterceptor. It fetches a UserAgentProvider from its
 * provider on every get(). Its output is one of the inputs of the RestAdapter factory in this
 * package.
 */
package com.galbevio.icity;

import com.galbevio.icity.core.RestAdapterRequestInterceptor;
import com.galbevio.icity.core.UserAgentProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BootstrapModule_ProvideRestAdapterRequestInterceptorFactory implements Factory<RestAdapterRequestInterceptor> {
  private final BootstrapModule module;
  private final Provider<UserAgentProvider> userAgentProvider;

  public BootstrapModule_ProvideRestAdapterRequestInterceptorFactory(BootstrapModule module,
      Provider<UserAgentProvider> userAgentProvider) {  
    assert module != null;
    this.module = module;
    assert userAgentProvider != null;
    this.userAgentProvider = userAgentProvider;
  }

  @Override
  public RestAdapterRequestInterceptor get() {  
    RestAdapterRequestInterceptor provided = module.provideRestAdapterRequestInterceptor(userAgentProvider.get());
    // The module must not return null; if it does, get() throws NullPointerException rather than
    // passing null on to the RestAdapter factory.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapterRequestInterceptor> create(BootstrapModule module,
      Provider<UserAgentProvider> userAgentProvider) {  
    return new BootstrapModule_ProvideRestAdapterRequestInterceptorFactory(module, userAgentProvider);
  }

}
