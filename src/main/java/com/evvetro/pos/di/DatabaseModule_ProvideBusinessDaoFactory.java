package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.BusinessDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideBusinessDaoFactory implements Factory<BusinessDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideBusinessDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public BusinessDao get() {
    return provideBusinessDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideBusinessDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideBusinessDaoFactory(databaseProvider);
  }

  public static BusinessDao provideBusinessDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideBusinessDao(database));
  }
}
