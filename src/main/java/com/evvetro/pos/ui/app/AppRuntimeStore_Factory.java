/*
 * Builds AppRuntimeStore objects for Dagger. get returns a new store on each call, and create
 * returns one shared, lazily initialized factory.
 */
package com.evvetro.pos.ui.app;

import dagger.internal.Factory;

public final class AppRuntimeStore_Factory implements Factory<AppRuntimeStore> {
  @Override
  public AppRuntimeStore get() {
    // Nothing is cached here, so two get calls yield two distinct stores.
    return newInstance();
  }

  public static AppRuntimeStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppRuntimeStore newInstance() {
    return new AppRuntimeStore();
  }

  private static final class InstanceHolder {
    static final AppRuntimeStore_Factory INSTANCE = new AppRuntimeStore_Factory();
  }
}
