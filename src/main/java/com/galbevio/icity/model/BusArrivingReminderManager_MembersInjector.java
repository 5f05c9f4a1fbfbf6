/*
 * Supplies a BusArrivingReminderManager with its BootstrapService: each injectMembers call assigns
 * the provider's current value to the instance's field, and create is the factory taking that
 * provider.
 */
package com.galbevio.icity.model;

import com.galbevio.icity.core.BootstrapService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BusArrivingReminderManager_MembersInjector implements MembersInjector<BusArrivingReminderManager> {
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public BusArrivingReminderManager_MembersInjector(Provider<BootstrapService> bootstrapServiceProvider) {  
    // Checked only when assertions are enabled at runtime.
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(BusArrivingReminderManager instance) {  
    // A null instance fails loudly instead of being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<BusArrivingReminderManager> create(Provider<BootstrapService> bootstrapServiceProvider) {  
      return new BusArrivingReminderManager_MembersInjector(bootstrapServiceProvider);
  }
}
