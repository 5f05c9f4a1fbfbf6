/*
 * Dagger member injector that copies a BootstrapService from its Provider into
 * CampaignEventManager's package-visible bootstrapService field, rejecting a null target with
 * NullPointerException.
 */
package com.galbevio.icity.model;

import com.galbevio.icity.core.BootstrapService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CampaignEventManager_MembersInjector implements MembersInjector<CampaignEventManager> {
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public CampaignEventManager_MembersInjector(Provider<BootstrapService> bootstrapServiceProvider) {  
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(CampaignEventManager instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injection, so each instance gets whatever it returns at that
    // moment.
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<CampaignEventManager> create(Provider<BootstrapService> bootstrapServiceProvider) {  
    return new CampaignEventManager_MembersInjector(bootstrapServiceProvider);
  }
}
