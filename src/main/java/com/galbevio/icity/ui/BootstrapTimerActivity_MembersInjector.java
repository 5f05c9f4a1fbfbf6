/*
 * Injects a BootstrapTimerActivity: it runs the given BootstrapFragmentActivity injector for the
 * inherited fields, then assigns eventBus from its provider. A null instance throws
 * NullPointerException first. create forwards to the constructor, whose asserts run only with
 * assertions enabled.
 */
package com.galbevio.icity.ui;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootstrapTimerActivity_MembersInjector implements MembersInjector<BootstrapTimerActivity> {
  private final MembersInjector<BootstrapFragmentActivity> supertypeInjector;
  private final Provider<Bus> eventBusProvider;

  public BootstrapTimerActivity_MembersInjector(
      MembersInjector<BootstrapFragmentActivity> supertypeInjector,
      Provider<Bus> eventBusProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public void injectMembers(BootstrapTimerActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Assigned after the supertype injector, so this value is the one left here even if the parent
    // step also wrote eventBus.
    instance.eventBus = eventBusProvider.get();
  }

  public static MembersInjector<BootstrapTimerActivity> create(
      MembersInjector<BootstrapFragmentActivity> supertypeInjector,
      Provider<Bus> eventBusProvider) {  
      return new BootstrapTimerActivity_MembersInjector(supertypeInjector, eventBusProvider);
  }
}
