package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.TenantResetDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideTenantResetDaoFactory implements Factory<TenantResetDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideTenantResetDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public TenantResetDao get() {
    return provideTenantResetDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideTenantResetDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideTenantResetDaoFactory(databaseProvider);
  }

  public static TenantResetDao provideTenantResetDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideTenantResetDao(database));
  }
}
