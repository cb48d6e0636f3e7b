/*
 * Supplies CloudApiClient objects to Dagger; the factory itself is one shared instance, yet every
 * get() builds a fresh client because it goes through newInstance().
 */
package com.evvetro.pos.data.cloud;

import dagger.internal.Factory;

public final class CloudApiClient_Factory implements Factory<CloudApiClient> {
  @Override
  public CloudApiClient get() {
    return newInstance();
  }

  public static CloudApiClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CloudApiClient newInstance() {
    return new CloudApiClient();
  }

  /**
   * Holder idiom: the JVM creates INSTANCE once, when create() first touches this class.
   */
  private static final class InstanceHolder {
    static final CloudApiClient_Factory INSTANCE = new CloudApiClient_Factory();
  }
}
