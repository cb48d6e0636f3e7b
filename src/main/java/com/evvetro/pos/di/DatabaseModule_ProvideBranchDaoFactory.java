package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.BranchDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideBranchDaoFactory implements Factory<BranchDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideBranchDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public BranchDao get() {
    return provideBranchDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideBranchDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideBranchDaoFactory(databaseProvider);
  }

  public static BranchDao provideBranchDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideBranchDao(database));
  }
}
