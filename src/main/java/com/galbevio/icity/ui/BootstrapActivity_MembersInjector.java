/*
 * Fills the injected fields of a BootstrapActivity. injectMembers rejects a null instance and runs
 * the AppCompatActivity injector first, so inherited fields are set. It then assigns bus and
 * bootstrapService from their providers at that moment. The constructor and the static create
 * factory build the same object; their asserts check only for null arguments and run only when
 * assertions are enabled.
 */
package com.galbevio.icity.ui;

import android.support.v7.app.AppCompatActivity;

import com.squareup.otto.Bus;
import com.galbevio.icity.core.BootstrapService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootstrapActivity_MembersInjector implements MembersInjector<BootstrapActivity> {
  private final MembersInjector<AppCompatActivity> supertypeInjector;
  private final Provider<Bus> busProvider;
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public BootstrapActivity_MembersInjector(
      MembersInjector<AppCompatActivity> supertypeInjector,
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
  public void injectMembers(BootstrapActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype first, so the subclass's own fields are assigned last.
    supertypeInjector.injectMembers(instance);
    // get() is called on every injection, not once in the constructor.
    instance.bus = busProvider.get();
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<BootstrapActivity> create(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<Bus> busProvider,
      Provider<BootstrapService> bootstrapServiceProvider) {  
      return new BootstrapActivity_MembersInjector(supertypeInjector, busProvider, bootstrapServiceProvider);
  }
}
