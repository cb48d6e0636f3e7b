/*
 * Builds ReceiptSigningKeyStore objects for Dagger from a Context supplied by a provider. create
 * wraps the given provider in a new factory each time it is called.
 */
package com.evvetro.pos.security;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReceiptSigningKeyStore_Factory implements Factory<ReceiptSigningKeyStore> {
  private final Provider<Context> contextProvider;

  private ReceiptSigningKeyStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ReceiptSigningKeyStore get() {
    // The Context is fetched from the provider on every get, and each call builds a new key store.
    return newInstance(contextProvider.get());
  }

  public static ReceiptSigningKeyStore_Factory create(Provider<Context> contextProvider) {
    return new ReceiptSigningKeyStore_Factory(contextProvider);
  }

  public static ReceiptSigningKeyStore newInstance(Context context) {
    return new ReceiptSigningKeyStore(context);
  }
}
