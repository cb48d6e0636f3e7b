package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.SaleDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideSaleDaoFactory implements Factory<SaleDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideSaleDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SaleDao get() {
    return provideSaleDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideSaleDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideSaleDaoFactory(databaseProvider);
  }

  public static SaleDao provideSaleDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSaleDao(database));
  }
}
