/*
 * Fills the injected field of a MainActivity for Dagger. The inherited BootstrapActivity members
 * are injected first, then serviceProvider from its Provider.
 */
package com.galbevio.icity.ui;

import com.galbevio.icity.BootstrapServiceProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final MembersInjector<BootstrapActivity> supertypeInjector;
  private final Provider<BootstrapServiceProvider> serviceProvider;

  /**
   * Keeps the providers without resolving them; the asserts check for null only when assertions
   * are enabled.
   */
  public MainActivity_MembersInjector(MembersInjector<BootstrapActivity> supertypeInjector, Provider<BootstrapServiceProvider> serviceProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.serviceProvider = serviceProvider.get();
  }

  /**
   * Factory that only forwards to the constructor.
   */
  public static MembersInjector<MainActivity> create(MembersInjector<BootstrapActivity> supertypeInjector, Provider<BootstrapServiceProvider> serviceProvider) {    return new MainActivity_MembersInjector(supertypeInjector, serviceProvider);
  }
}
