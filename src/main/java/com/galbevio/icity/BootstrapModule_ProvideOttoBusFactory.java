/*
 * Supplies the event bus by calling BootstrapModule.provideOttoBus, which builds a new
 * main-thread-posting bus on each call. Keeping a single bus for the app depends on the @Singleton
 * scope applied around this factory.
 */
package com.galbevio.icity;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

public final class BootstrapModule_ProvideOttoBusFactory implements Factory<Bus> {
  private final BootstrapModule module;

  public BootstrapModule_ProvideOttoBusFactory(BootstrapModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Bus get() {  
    Bus provided = module.provideOttoBus();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Bus> create(BootstrapModule module) {  
    return new BootstrapModule_ProvideOttoBusFactory(module);
  }

}
