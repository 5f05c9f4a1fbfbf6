/*
 * Dagger factory that creates a LogoutService on each get() by asking its providers for a Context
 * and an AccountManager and passing them to BootstrapModule.provideLogoutService. The module and
 * both providers are fixed at construction. The asserts check for null only when Java assertions
 * are enabled; with assertions off, a null provider fails later, inside get().
 */
package com.galbevio.icity;

import android.accounts.AccountManager;
import android.content.Context;

import com.galbevio.icity.authenticator.LogoutService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BootstrapModule_ProvideLogoutServiceFactory implements Factory<LogoutService> {
  private final BootstrapModule module;
  private final Provider<Context> contextProvider;
  private final Provider<AccountManager> accountManagerProvider;

  public BootstrapModule_ProvideLogoutServiceFactory(BootstrapModule module,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public LogoutService get() {  
    LogoutService provided = module.provideLogoutService(contextProvider.get(), accountManagerProvider.get());
    // A null LogoutService from the module is reported as a NullPointerException rather than
    // returned.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LogoutService> create(BootstrapModule module,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {  
    return new BootstrapModule_ProvideLogoutServiceFactory(module, contextProvider, accountManagerProvider);
  }

}
