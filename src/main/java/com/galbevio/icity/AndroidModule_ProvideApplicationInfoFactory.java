/*
 * Supplies the app's ApplicationInfo on each get by asking contextProvider for a Context and
 * passing it to AndroidModule.provideApplicationInfo. create is a static shorthand for the
 * constructor.
 */
package com.galbevio.icity;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidModule_ProvideApplicationInfoFactory implements Factory<ApplicationInfo> {
  private final AndroidModule module;
  private final Provider<Context> contextProvider;

  public AndroidModule_ProvideApplicationInfoFactory(AndroidModule module,
      Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ApplicationInfo get() {  
    // contextProvider.get() runs on every call; the Context itself is never stored in this object.
    ApplicationInfo provided = module.provideApplicationInfo(contextProvider.get());
    // Null is refused because the provider method is not marked @Nullable.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ApplicationInfo> create(AndroidModule module,
      Provider<Context> contextProvider) {  
    return new AndroidModule_ProvideApplicationInfoFactory(module, contextProvider);
  }

}
