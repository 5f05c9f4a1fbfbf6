/*
 * Dagger factory that builds an ApiKeyProvider on each get(). It fetches an AccountManager from
 * its provider and passes it to BootstrapModule.provideApiKeyProvider. get() itself caches
 * nothing, so every call runs the module method again.
 */
package com.galbevio.icity;

import android.accounts.AccountManager;

import com.galbevio.icity.authenticator.ApiKeyProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BootstrapModule_ProvideApiKeyProviderFactory implements Factory<ApiKeyProvider> {
  private final BootstrapModule module;
  private final Provider<AccountManager> accountManagerProvider;

  public BootstrapModule_ProvideApiKeyProviderFactory(BootstrapModule module,
      Provider<AccountManager> accountManagerProvider) {  
    assert module != null;
    this.module = module;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public ApiKeyProvider get() {  
    ApiKeyProvider provided = module.provideApiKeyProvider(accountManagerProvider.get());
    // The binding is not marked @Nullable, so a null from the module method is turned into a
    // NullPointerException instead of being handed to dependents.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ApiKeyProvider> create(BootstrapModule module,
      Provider<AccountManager> accountManagerProvider) {  
    return new BootstrapModule_ProvideApiKeyProviderFactory(module, accountManagerProvider);
  }

}
