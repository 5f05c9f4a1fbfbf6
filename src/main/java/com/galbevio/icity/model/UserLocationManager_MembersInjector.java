/*
 * Dagger members injector for UserLocationManager. injectMembers first runs the
 * NinjaOverlayManager injector on the instance, then sets bootstrapService from its provider. The
 * assertions check the dependencies only when assertions are enabled, and create is the static
 * factory.
 */
package com.galbevio.icity.model;

import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.maputil.NinjaOverlayManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserLocationManager_MembersInjector implements MembersInjector<UserLocationManager> {
  private final MembersInjector<NinjaOverlayManager> supertypeInjector;
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public UserLocationManager_MembersInjector(
      MembersInjector<NinjaOverlayManager> supertypeInjector,
      Provider<BootstrapService> bootstrapServiceProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(UserLocationManager instance) {
    // A null instance is rejected before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's own field.
    supertypeInjector.injectMembers(instance);
    // The provider is asked once per injection.
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<UserLocationManager> create(
      MembersInjector<NinjaOverlayManager> supertypeInjector,
      Provider<BootstrapService> bootstrapServiceProvider) {  
      return new UserLocationManager_MembersInjector(supertypeInjector, bootstrapServiceProvider);
  }
}
