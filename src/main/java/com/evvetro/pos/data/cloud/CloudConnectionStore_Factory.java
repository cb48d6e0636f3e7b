/*
 * Builds CloudConnectionStore objects for Dagger from an Android Context obtained through a
 * provider.
 */
package com.evvetro.pos.data.cloud;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CloudConnectionStore_Factory implements Factory<CloudConnectionStore> {
  private final Provider<Context> contextProvider;

  private CloudConnectionStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CloudConnectionStore get() {
    // The Context is fetched anew on each get(), so every call yields a separate store built from
    // whatever the provider returns then.
    return newInstance(contextProvider.get());
  }

  /**
   * Unlike the no-argument factory, each create() returns a new factory wrapping the given
   * provider.
   */
  public static CloudConnectionStore_Factory create(Provider<Context> contextProvider) {
    return new CloudConnectionStore_Factory(contextProvider);
  }

  public static CloudConnectionStore newInstance(Context context) {
    return new CloudConnectionStore(context);
  }
}
