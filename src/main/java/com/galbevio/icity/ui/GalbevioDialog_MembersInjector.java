/*
 * Fills GalbevioDialog's injected field. injectMembers first runs the injector for the Dialog
 * supertype, then sets bootstrapService from its provider. create is a static factory for the same
 * constructor.
 */
package com.galbevio.icity.ui;

import android.app.Dialog;

import com.galbevio.icity.core.BootstrapService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GalbevioDialog_MembersInjector implements MembersInjector<GalbevioDialog> {
  private final MembersInjector<Dialog> supertypeInjector;
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public GalbevioDialog_MembersInjector(
      MembersInjector<Dialog> supertypeInjector,
      Provider<BootstrapService> bootstrapServiceProvider) {  
    // Assertions run only when they are enabled, so without them a null argument is not caught
    // here and fails later in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(GalbevioDialog instance) {  
    // A null target fails at once with a descriptive NullPointerException instead of failing
    // inside the supertype injector.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype's members are injected before this class's field, keeping superclass-first
    // order.
    supertypeInjector.injectMembers(instance);
    // Each injection calls get() once. Whether dialogs share the same service depends on how the
    // provider is scoped.
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<GalbevioDialog> create(
      MembersInjector<Dialog> supertypeInjector,
      Provider<BootstrapService> bootstrapServiceProvider) {  
      return new GalbevioDialog_MembersInjector(supertypeInjector, bootstrapServiceProvider);
  }
}
