/*
 * Supplies the NotificationManager to a BusArrivingReminderDialog. injectMembers throws
 * NullPointerException on a null dialog, runs the plain Dialog injector first, then stores the
 * provider's result in the dialog's field. create and the constructor are equivalent; the asserts
 * reject null arguments only when assertions are enabled.
 */
package com.galbevio.icity.ui;

import android.app.Dialog;
import android.app.NotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BusArrivingReminderDialog_MembersInjector implements MembersInjector<BusArrivingReminderDialog> {
  private final MembersInjector<Dialog> supertypeInjector;
  private final Provider<NotificationManager> notificationManagerProvider;

  public BusArrivingReminderDialog_MembersInjector(
      MembersInjector<Dialog> supertypeInjector,
      Provider<NotificationManager> notificationManagerProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public void injectMembers(BusArrivingReminderDialog instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // get() runs on each injection, so each dialog receives whatever the provider yields at that
    // time.
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static MembersInjector<BusArrivingReminderDialog> create(
      MembersInjector<Dialog> supertypeInjector,
      Provider<NotificationManager> notificationManagerProvider) {  
      return new BusArrivingReminderDialog_MembersInjector(supertypeInjector, notificationManagerProvider);
  }
}
