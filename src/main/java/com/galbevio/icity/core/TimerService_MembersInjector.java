/*
 * Fills the injected fields of a TimerService. create wraps a supertype injector and two
 * providers. injectMembers first lets the Service-level injector run, then stores one value from
 * each provider into eventBus and notificationManager.
 */
package com.galbevio.icity.core;

import android.app.NotificationManager;
import android.app.Service;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TimerService_MembersInjector implements MembersInjector<TimerService> {
  private final MembersInjector<Service> supertypeInjector;
  private final Provider<Bus> eventBusProvider;
  private final Provider<NotificationManager> notificationManagerProvider;

  public TimerService_MembersInjector(MembersInjector<Service> supertypeInjector,
      Provider<Bus> eventBusProvider,
      Provider<NotificationManager> notificationManagerProvider) {  
    // These checks run only when assertions are enabled; otherwise a null argument is stored
    // unchecked.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public void injectMembers(TimerService instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype injector goes first, so members declared on Service are set before those of
    // TimerService.
    supertypeInjector.injectMembers(instance);
    // Each injectMembers call asks both providers again, so a second injection gets whatever the
    // bindings supply at that time.
    instance.eventBus = eventBusProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static MembersInjector<TimerService> create(MembersInjector<Service> supertypeInjector,
      Provider<Bus> eventBusProvider,
      Provider<NotificationManager> notificationManagerProvider) {  
      return new TimerService_MembersInjector(supertypeInjector, eventBusProvider, notificationManagerProvider);
  }
}
