/*
 * Dagger factory that assembles a UserAgentProvider from four platform inputs: ApplicationInfo,
 * PackageInfo, TelephonyManager and a ClassLoader. On every get() each input is fetched from its
 * own provider and passed to BootstrapModule.providesUserAgentProvider. The result feeds the
 * request interceptor factory, which in turn feeds the RestAdapter factory. create() is only a
 * static shorthand for the constructor.
 */
package com.galbevio.icity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.galbevio.icity.core.UserAgentProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BootstrapModule_ProvidesUserAgentProviderFactory implements Factory<UserAgentProvider> {
  private final BootstrapModule module;
  private final Provider<ApplicationInfo> appInfoProvider;
  private final Provider<PackageInfo> packageInfoProvider;
  private final Provider<TelephonyManager> telephonyManagerProvider;
  private final Provider<ClassLoader> classLoaderProvider;

  public BootstrapModule_ProvidesUserAgentProviderFactory(BootstrapModule module,
      Provider<ApplicationInfo> appInfoProvider,
      Provider<PackageInfo> packageInfoProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<ClassLoader> classLoaderProvider) {  
    // These asserts check for null only when the JVM runs with assertions enabled. Otherwise a
    // null provider surfaces as a NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
    assert packageInfoProvider != null;
    this.packageInfoProvider = packageInfoProvider;
    assert telephonyManagerProvider != null;
    this.telephonyManagerProvider = telephonyManagerProvider;
    assert classLoaderProvider != null;
    this.classLoaderProvider = classLoaderProvider;
  }

  @Override
  public UserAgentProvider get() {  
    UserAgentProvider provided = module.providesUserAgentProvider(appInfoProvider.get(), packageInfoProvider.get(), telephonyManagerProvider.get(), classLoaderProvider.get());
    // A null UserAgentProvider is rejected here rather than reaching the interceptor factory.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UserAgentProvider> create(BootstrapModule module,
      Provider<ApplicationInfo> appInfoProvider,
      Provider<PackageInfo> packageInfoProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<ClassLoader> classLoaderProvider) {  
    return new BootstrapModule_ProvidesUserAgentProviderFactory(module, appInfoProvider, packageInfoProvider, telephonyManagerProvider, classLoaderProvider);
  }

}
