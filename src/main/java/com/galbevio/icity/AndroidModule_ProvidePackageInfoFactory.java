/*
 * Supplies the app's own PackageInfo. get passes a Context from contextProvider to
 * AndroidModule.providePackageInfo, which looks up the Context's package name.
 */
package com.galbevio.icity;

import android.content.Context;
import android.content.pm.PackageInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidModule_ProvidePackageInfoFactory implements Factory<PackageInfo> {
  private final AndroidModule module;
  private final Provider<Context> contextProvider;

  public AndroidModule_ProvidePackageInfoFactory(AndroidModule module,
      Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PackageInfo get() {  
    // If the package is not found, the module throws a RuntimeException wrapping
    // NameNotFoundException, and it propagates out of get unchanged.
    PackageInfo provided = module.providePackageInfo(contextProvider.get());
    // A null PackageInfo is refused because the provider method is not marked @Nullable.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<PackageInfo> create(AndroidModule module,
      Provider<Context> contextProvider) {  
    return new AndroidModule_ProvidePackageInfoFactory(module, contextProvider);
  }

}
