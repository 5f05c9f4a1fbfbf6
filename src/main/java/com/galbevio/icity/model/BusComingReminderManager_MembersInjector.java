/*
 * Dagger members injector for BusComingReminderManager: it keeps a Provider and, on injectMembers,
 * sets the manager's bootstrapService field from it. create builds the injector, and the manager's
 * constructor triggers injection through the application component.
 */
package com.galbevio.icity.model;

import com.galbevio.icity.core.BootstrapService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BusComingReminderManager_MembersInjector implements MembersInjector<BusComingReminderManager> {
  private final Provider<BootstrapService> bootstrapServiceProvider;
  
  public BusComingReminderManager_MembersInjector(Provider<BootstrapService> bootstrapServiceProvider) {  
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(BusComingReminderManager instance) {  
    // Null is rejected up front instead of failing at the field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get() on every injection, so the provider's scope decides whether the service is
    // shared.
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<BusComingReminderManager> create(Provider<BootstrapService> bootstrapServiceProvider) {  
      return new BusComingReminderManager_MembersInjector(bootstrapServiceProvider);
  }
}
