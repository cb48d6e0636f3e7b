package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.SupplierDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideSupplierDaoFactory implements Factory<SupplierDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideSupplierDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SupplierDao get() {
    return provideSupplierDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideSupplierDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideSupplierDaoFactory(databaseProvider);
  }

  public static SupplierDao provideSupplierDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSupplierDao(database));
  }
}
