/*
 * Fills the injectable fields of a BootstrapApplication. The Application supertype injector runs
 * first, then bootstrapService is set from its provider. Both collaborators are fixed at
 * construction, and create() is a static shorthand for the constructor.
 */
package com.galbevio.icity;

import android.app.Application;

import com.galbevio.icity.core.BootstrapService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootstrapApplication_MembersInjector implements MembersInjector<BootstrapApplication> {
  private final MembersInjector<Application> supertypeInjector;
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public BootstrapApplication_MembersInjector(MembersInjector<Application> supertypeInjector,
      Provider<BootstrapService> bootstrapServiceProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(BootstrapApplication instance) {
    // A null instance fails fast with NullPointerException instead of being injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited members are injected before this class's own field, so the supertype's injections
    // are in place when bootstrapService is assigned.
    supertypeInjector.injectMembers(instance);
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<BootstrapApplication> create(MembersInjector<Application> supertypeInjector,
      Provider<BootstrapService> bootstrapServiceProvider) {  
      return new BootstrapApplication_MembersInjector(supertypeInjector, bootstrapServiceProvider);
  }
}
