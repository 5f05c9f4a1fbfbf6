/*
 * Fills the injected fields of a BusComingReminderDialog: the Dialog-level injector runs first,
 * then the dialog's notificationManager field is set from the provider. Both collaborators are
 * fixed at construction, and each injectMembers call asks the provider once.
 */
package com.galbevio.icity.ui.view;

import android.app.Dialog;
import android.app.NotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the NotificationManager on BusComingReminderDialog after the base Dialog injector runs.
 */
public final class BusComingReminderDialog_MembersInjector implements MembersInjector<BusComingReminderDialog> {
  private final MembersInjector<Dialog> supertypeInjector;
  private final Provider<NotificationManager> notificationManagerProvider;

  public BusComingReminderDialog_MembersInjector(
      MembersInjector<Dialog> supertypeInjector,
      Provider<NotificationManager> notificationManagerProvider) {  
    // These asserts only check when assertions are enabled; otherwise the argument is stored as
    // given.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public void injectMembers(BusComingReminderDialog instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype goes first, so the dialog's own field is set after anything the base injector
    // sets.
    supertypeInjector.injectMembers(instance);
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static MembersInjector<BusComingReminderDialog> create(
      MembersInjector<Dialog> supertypeInjector,
      Provider<NotificationManager> notificationManagerProvider) {  
      // The static factory is equivalent to calling the constructor.
      return new BusComingReminderDialog_MembersInjector(supertypeInjector, notificationManagerProvider);
  }
}
