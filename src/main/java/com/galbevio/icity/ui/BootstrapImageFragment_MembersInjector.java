/*
 * Injects a BootstrapImageFragment. The support Fragment injector runs first, then bus and
 * bootstrapService are each taken from their provider's get() at injection time. A null instance
 * throws NullPointerException before anything is set. The constructor's asserts reject null
 * injectors or providers only when assertions are on, and create just forwards to the constructor.
 */
package com.galbevio.icity.ui;

import android.support.v4.app.Fragment;

import com.squareup.otto.Bus;
import com.galbevio.icity.core.BootstrapService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootstrapImageFragment_MembersInjector implements MembersInjector<BootstrapImageFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<Bus> busProvider;
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public BootstrapImageFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<Bus> busProvider,
      Provider<BootstrapService> bootstrapServiceProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(BootstrapImageFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Running the Fragment injector first sets the base-class fields before the fragment's own.
    supertypeInjector.injectMembers(instance);
    instance.bus = busProvider.get();
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<BootstrapImageFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<Bus> busProvider,
      Provider<BootstrapService> bootstrapServiceProvider) {  
      return new BootstrapImageFragment_MembersInjector(supertypeInjector, busProvider, bootstrapServiceProvider);
  }
}
