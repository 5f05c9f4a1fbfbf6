/*
 * Injects dependencies into a check-ins list fragment. create builds the injector from an injector
 * for the parent list-fragment type and two providers. injectMembers first runs the parent
 * injector on the instance, then fills the service provider and logout service fields from a fresh
 * get() on each provider.
 */
package com.galbevio.icity.ui;

import com.galbevio.icity.BootstrapServiceProvider;
import com.galbevio.icity.authenticator.LogoutService;
import com.galbevio.icity.core.CheckIn;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckInsListFragment_MembersInjector implements MembersInjector<CheckInsListFragment> {
  private final MembersInjector<ItemListFragment<CheckIn>> supertypeInjector;
  private final Provider<BootstrapServiceProvider> serviceProvider;
  private final Provider<LogoutService> logoutServiceProvider;

  public CheckInsListFragment_MembersInjector(MembersInjector<ItemListFragment<CheckIn>> supertypeInjector, Provider<BootstrapServiceProvider> serviceProvider, Provider<LogoutService> logoutServiceProvider) {  
    // These asserts check for null only when Java assertions are enabled; otherwise a null
    // argument is stored as it is.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
    assert logoutServiceProvider != null;
    this.logoutServiceProvider = logoutServiceProvider;
  }

  @Override
  public void injectMembers(CheckInsListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent fields are injected first and this class's two fields last, following the class
    // hierarchy.
    supertypeInjector.injectMembers(instance);
    instance.serviceProvider = serviceProvider.get();  
    instance.logoutService = logoutServiceProvider.get();
  }

  public static MembersInjector<CheckInsListFragment> create(MembersInjector<ItemListFragment<CheckIn>> supertypeInjector, Provider<BootstrapServiceProvider> serviceProvider, Provider<LogoutService> logoutServiceProvider) {  
      return new CheckInsListFragment_MembersInjector(supertypeInjector, serviceProvider, logoutServiceProvider);
  }
}
