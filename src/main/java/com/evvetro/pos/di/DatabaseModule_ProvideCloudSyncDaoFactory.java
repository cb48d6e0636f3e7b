package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.CloudSyncDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideCloudSyncDaoFactory implements Factory<CloudSyncDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideCloudSyncDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public CloudSyncDao get() {
    return provideCloudSyncDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideCloudSyncDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideCloudSyncDaoFactory(databaseProvider);
  }

  public static CloudSyncDao provideCloudSyncDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideCloudSyncDao(database));
  }
}
