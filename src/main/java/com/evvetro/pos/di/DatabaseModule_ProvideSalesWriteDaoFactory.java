package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.SalesWriteDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideSalesWriteDaoFactory implements Factory<SalesWriteDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideSalesWriteDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SalesWriteDao get() {
    return provideSalesWriteDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideSalesWriteDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideSalesWriteDaoFactory(databaseProvider);
  }

  public static SalesWriteDao provideSalesWriteDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSalesWriteDao(database));
  }
}
