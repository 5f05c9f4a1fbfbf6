/*
 * Hands out the application Context by calling AndroidModule.provideAppContext on every get.
 * Nothing is cached in this object, so a single shared instance has to come from whatever wraps
 * the factory.
 */
package com.galbevio.icity;

import android.content.Context;

import dagger.internal.Factory;

public final class AndroidModule_ProvideAppContextFactory implements Factory<Context> {
  private final AndroidModule module;

  public AndroidModule_ProvideAppContextFactory(AndroidModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {  
    Context provided = module.provideAppContext();
    // A null context becomes an immediate NullPointerException rather than being injected.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(AndroidModule module) {  
    return new AndroidModule_ProvideAppContextFactory(module);
  }

}
