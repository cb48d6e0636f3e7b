/*
 * Builds a ThermalPrinterRepository from an Android Context alone. create stores the context
 * provider, and each get resolves it and passes it to newInstance, which returns a fresh
 * repository.
 */
package com.evvetro.pos.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ThermalPrinterRepository_Factory implements Factory<ThermalPrinterRepository> {
  private final Provider<Context> contextProvider;

  private ThermalPrinterRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ThermalPrinterRepository get() {
    return newInstance(contextProvider.get());
  }

  public static ThermalPrinterRepository_Factory create(Provider<Context> contextProvider) {
    return new ThermalPrinterRepository_Factory(contextProvider);
  }

  public static ThermalPrinterRepository newInstance(Context context) {
    return new ThermalPrinterRepository(context);
  }
}
