/*
 * Fills a NavigationDrawerFragment's injected fields for Dagger. The Fragment supertype injector
 * runs first, then prefs and bus are taken from their Providers. Each injection asks the providers
 * again rather than caching a value here.
 */
package com.galbevio.icity.ui;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<Bus> busProvider;

  /**
   * Stores the three providers unresolved; the null asserts take effect only with assertions
   * enabled.
   */
  public NavigationDrawerFragment_MembersInjector(MembersInjector<Fragment> supertypeInjector, Provider<SharedPreferences> prefsProvider, Provider<Bus> busProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(NavigationDrawerFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.prefs = prefsProvider.get();
    instance.bus = busProvider.get();
  }

  /**
   * Factory that only forwards to the constructor.
   */
  public static MembersInjector<NavigationDrawerFragment> create(MembersInjector<Fragment> supertypeInjector, Provider<SharedPreferences> prefsProvider, Provider<Bus> busProvider) {    return new NavigationDrawerFragment_MembersInjector(supertypeInjector, prefsProvider, busProvider);
  }
}
