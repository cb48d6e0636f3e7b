package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.SetupDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideSetupDaoFactory implements Factory<SetupDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideSetupDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SetupDao get() {
    return provideSetupDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideSetupDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideSetupDaoFactory(databaseProvider);
  }

  public static SetupDao provideSetupDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSetupDao(database));
  }
}
