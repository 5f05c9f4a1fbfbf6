/*
 * Injects a BootstrapFragmentActivity. After a null check it runs the AppCompatActivity injector,
 * then sets eventBus from its provider, calling get() on each injection. create is a static
 * shorthand for the constructor, whose asserts catch null arguments only when assertions are
 * enabled.
 */
package com.galbevio.icity.ui;

import android.support.v7.app.AppCompatActivity;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootstrapFragmentActivity_MembersInjector implements MembersInjector<BootstrapFragmentActivity> {
  private final MembersInjector<AppCompatActivity> supertypeInjector;
  private final Provider<Bus> eventBusProvider;

  public BootstrapFragmentActivity_MembersInjector(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<Bus> eventBusProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public void injectMembers(BootstrapFragmentActivity instance) {  
    // Fails fast with NullPointerException before any injector is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.eventBus = eventBusProvider.get();
  }

  public static MembersInjector<BootstrapFragmentActivity> create(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<Bus> eventBusProvider) {  
      return new BootstrapFragmentActivity_MembersInjector(supertypeInjector, eventBusProvider);
  }
}
