/*
 * Supplies the default SharedPreferences of the Context from contextProvider by calling
 * AndroidModule.provideDefaultSharedPreferences. Each get repeats the call, and create builds the
 * factory from a module and a context provider.
 */
package com.galbevio.icity;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidModule_ProvideDefaultSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AndroidModule module;
  private final Provider<Context> contextProvider;

  public AndroidModule_ProvideDefaultSharedPreferencesFactory(AndroidModule module,
      Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {  
    // Each call asks PreferenceManager again, using the Context the provider returns at that
    // moment.
    SharedPreferences provided = module.provideDefaultSharedPreferences(contextProvider.get());
    // A null preferences object stops here with a NullPointerException, since the provider method
    // carries no @Nullable.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SharedPreferences> create(AndroidModule module,
      Provider<Context> contextProvider) {  
    return new AndroidModule_ProvideDefaultSharedPreferencesFactory(module, contextProvider);
  }

}
