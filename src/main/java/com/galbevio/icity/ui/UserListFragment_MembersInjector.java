/*
 * Dagger members injector for UserListFragment. injectMembers first lets the injector for the
 * ItemListFragment<User> supertype fill the inherited fields, then sets the fragment's own
 * serviceProvider and logoutService from their providers. The superclass fields are therefore in
 * place before the subclass fields are assigned.
 */
package com.galbevio.icity.ui;

import com.galbevio.icity.BootstrapServiceProvider;
import com.galbevio.icity.authenticator.LogoutService;
import com.galbevio.icity.core.User;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserListFragment_MembersInjector implements MembersInjector<UserListFragment> {
  private final MembersInjector<ItemListFragment<User>> supertypeInjector;
  private final Provider<BootstrapServiceProvider> serviceProvider;
  private final Provider<LogoutService> logoutServiceProvider;

  public UserListFragment_MembersInjector(MembersInjector<ItemListFragment<User>> supertypeInjector,
      Provider<BootstrapServiceProvider> serviceProvider,
      Provider<LogoutService> logoutServiceProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider is
    // stored and fails later at injection time.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
    assert logoutServiceProvider != null;
    this.logoutServiceProvider = logoutServiceProvider;
  }

  @Override
  public void injectMembers(UserListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype injection goes first so inherited members are set before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // get() is called on every injection, so whether each fragment gets a shared or a new instance
    // depends on how the provider is scoped.
    instance.serviceProvider = serviceProvider.get();
    instance.logoutService = logoutServiceProvider.get();
  }

  /**
   * Static factory with the same arguments as the constructor, for use by the generated component
   * code.
   */
  public static MembersInjector<UserListFragment> create(MembersInjector<ItemListFragment<User>> supertypeInjector, Provider<BootstrapServiceProvider> serviceProvider, Provider<LogoutService> logoutServiceProvider) {
    return new UserListFragment_MembersInjector(supertypeInjector, serviceProvider, logoutServiceProvider);
  }
}
