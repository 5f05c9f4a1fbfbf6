/*
 * Supplies the NotificationManager system service. get takes a Context from contextProvider and
 * hands it to AndroidModule.provideNotificationManager, which looks the service up by name and
 * casts it.
 */
package com.galbevio.icity;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidModule_ProvideNotificationManagerFactory implements Factory<NotificationManager> {
  private final AndroidModule module;
  private final Provider<Context> contextProvider;

  public AndroidModule_ProvideNotificationManagerFactory(AndroidModule module,
      Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationManager get() {  
    NotificationManager provided = module.provideNotificationManager(contextProvider.get());
    // getSystemService can return null for a service that is not available. That case ends in a
    // NullPointerException here instead of an injected null.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<NotificationManager> create(AndroidModule module,
      Provider<Context> contextProvider) {  
    return new AndroidModule_ProvideNotificationManagerFactory(module, contextProvider);
  }

}
