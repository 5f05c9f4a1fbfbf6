/*
 * Builds an AccountManager for injection by passing the Context from contextProvider to
 * AndroidModule.provideAccountManager. The constructor stores the module and the provider, create
 * wraps the constructor, and get runs the module method again on each call.
 */
package com.galbevio.icity;

import android.accounts.AccountManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidModule_ProvideAccountManagerFactory implements Factory<AccountManager> {
  private final AndroidModule module;
  private final Provider<Context> contextProvider;

  public AndroidModule_ProvideAccountManagerFactory(AndroidModule module,
      Provider<Context> contextProvider) {  
    // Plain asserts run only when assertions are enabled. Otherwise a null argument gets through
    // here and fails later, in get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountManager get() {  
    AccountManager provided = module.provideAccountManager(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AccountManager> create(AndroidModule module,
      Provider<Context> contextProvider) {  
    return new AndroidModule_ProvideAccountManagerFactory(module, contextProvider);
  }

}
