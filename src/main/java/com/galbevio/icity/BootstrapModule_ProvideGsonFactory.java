/*
 * Supplies a Gson by calling BootstrapModule.provideGson, which returns a new instance on each
 * get.
 */
package com.galbevio.icity;

import com.google.gson.Gson;

import dagger.internal.Factory;

public final class BootstrapModule_ProvideGsonFactory implements Factory<Gson> {
  private final BootstrapModule module;

  public BootstrapModule_ProvideGsonFactory(BootstrapModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {  
    Gson provided = module.provideGson();
    // A null Gson ends in a NullPointerException here instead of being injected.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Gson> create(BootstrapModule module) {  
    return new BootstrapModule_ProvideGsonFactory(module);
  }

}
