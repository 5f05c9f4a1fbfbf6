/*
 * Dagger factory that builds a new LogoutServiceImpl on each get call, pulling a Context and an
 * AccountManager from its providers at that moment rather than when the factory is made.
 */
package com.galbevio.icity.authenticator;

import android.accounts.AccountManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogoutServiceImpl_Factory implements Factory<LogoutServiceImpl> {
  private final Provider<Context> contextProvider;
  private final Provider<AccountManager> accountManagerProvider;

  public LogoutServiceImpl_Factory(Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider) {  
    // These checks only run when assertions are enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public LogoutServiceImpl get() {  
    return new LogoutServiceImpl(contextProvider.get(), accountManagerProvider.get());
  }

  /**
   * Static entry point, equivalent to calling the constructor.
   */
  public static Factory<LogoutServiceImpl> create(Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider) {  
      return new LogoutServiceImpl_Factory(contextProvider, accountManagerProvider);
  }
}
