/*
 * Supplies the Context's ClassLoader through AndroidModule.provideClassLoader. The constructor
 * keeps the module and the context provider, and get combines them on each call without caching.
 */
package com.galbevio.icity;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidModule_ProvideClassLoaderFactory implements Factory<ClassLoader> {
  private final AndroidModule module;
  private final Provider<Context> contextProvider;

  public AndroidModule_ProvideClassLoaderFactory(AndroidModule module,
      Provider<Context> contextProvider) {  
    // These asserts take effect only with assertions enabled. Otherwise a null module or provider
    // is stored and surfaces as a NullPointerException in get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ClassLoader get() {  
    ClassLoader provided = module.provideClassLoader(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ClassLoader> create(AndroidModule module,
      Provider<Context> contextProvider) {  
    return new AndroidModule_ProvideClassLoaderFactory(module, contextProvider);
  }

}
