/*
 * Fills a NewsListFragment's injected fields for Dagger. The members of ItemListFragment<News> are
 * injected first through the supertype injector, then serviceProvider and logoutService are taken
 * from their Providers. The providers are resolved on each injectMembers call, not when this
 * injector is built.
 */
package com.galbevio.icity.ui;

import com.galbevio.icity.BootstrapServiceProvider;
import com.galbevio.icity.authenticator.LogoutService;
import com.galbevio.icity.core.News;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewsListFragment_MembersInjector implements MembersInjector<NewsListFragment> {
  private final MembersInjector<ItemListFragment<News>> supertypeInjector;
  private final Provider<BootstrapServiceProvider> serviceProvider;
  private final Provider<LogoutService> logoutServiceProvider;

  /**
   * Stores the supertype injector and the two providers; the null asserts run only when assertions
   * are enabled.
   */
  public NewsListFragment_MembersInjector(MembersInjector<ItemListFragment<News>> supertypeInjector, Provider<BootstrapServiceProvider> serviceProvider, Provider<LogoutService> logoutServiceProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
    assert logoutServiceProvider != null;
    this.logoutServiceProvider = logoutServiceProvider;
  }

  @Override
  public void injectMembers(NewsListFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.serviceProvider = serviceProvider.get();
    instance.logoutService = logoutServiceProvider.get();
  }

  /**
   * Factory that only forwards to the constructor.
   */
  public static MembersInjector<NewsListFragment> create(MembersInjector<ItemListFragment<News>> supertypeInjector, Provider<BootstrapServiceProvider> serviceProvider, Provider<LogoutService> logoutServiceProvider) {    return new NewsListFragment_MembersInjector(supertypeInjector, serviceProvider, logoutServiceProvider);
  }
}
