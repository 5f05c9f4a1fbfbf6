/*
 * Dagger members injector that fills a BootstrapAuthenticatorActivity's bootstrapService and bus
 * fields from providers, after first running the injector for its
 * ActionBarAccountAuthenticatorActivity supertype; create is the static entry point that builds it
 * from the three dependencies.
 */
package com.galbevio.icity.authenticator;

import com.squareup.otto.Bus;
import com.galbevio.icity.core.BootstrapService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootstrapAuthenticatorActivity_MembersInjector implements MembersInjector<BootstrapAuthenticatorActivity> {
  private final MembersInjector<ActionBarAccountAuthenticatorActivity> supertypeInjector;
  private final Provider<BootstrapService> bootstrapServiceProvider;
  private final Provider<Bus> busProvider;

  public BootstrapAuthenticatorActivity_MembersInjector(MembersInjector<ActionBarAccountAuthenticatorActivity> supertypeInjector, Provider<BootstrapService> bootstrapServiceProvider, Provider<Bus> busProvider) {  
    // These null checks rely on assertions, so they only fire when the runtime has assertions
    // enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(BootstrapAuthenticatorActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields are injected before this class's own fields, and each call asks the
    // providers again, so whether instances are shared depends on the providers.
    supertypeInjector.injectMembers(instance);
    instance.bootstrapService = bootstrapServiceProvider.get();
    instance.bus = busProvider.get();
  }

  public static MembersInjector<BootstrapAuthenticatorActivity> create(MembersInjector<ActionBarAccountAuthenticatorActivity> supertypeInjector, Provider<BootstrapService> bootstrapServiceProvider, Provider<Bus> busProvider) {  
      return new BootstrapAuthenticatorActivity_MembersInjector(supertypeInjector, bootstrapServiceProvider, busProvider);
  }
}
