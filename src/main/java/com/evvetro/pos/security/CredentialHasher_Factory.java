/*
 * Builds CredentialHasher objects for Dagger. get and newInstance each return a new hasher, while
 * create hands back one shared factory.
 */
package com.evvetro.pos.security;

import dagger.internal.Factory;

public final class CredentialHasher_Factory implements Factory<CredentialHasher> {
  @Override
  public CredentialHasher get() {
    return newInstance();
  }

  public static CredentialHasher_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CredentialHasher newInstance() {
    return new CredentialHasher();
  }

  /**
   * The shared factory is built lazily, on the first create call, through JVM class
   * initialization.
   */
  private static final class InstanceHolder {
    static final CredentialHasher_Factory INSTANCE = new CredentialHasher_Factory();
  }
}
