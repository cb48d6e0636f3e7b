package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.SaleReturnDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideSaleReturnDaoFactory implements Factory<SaleReturnDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideSaleReturnDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SaleReturnDao get() {
    return provideSaleReturnDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideSaleReturnDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideSaleReturnDaoFactory(databaseProvider);
  }

  public static SaleReturnDao provideSaleReturnDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSaleReturnDao(database));
  }
}
