package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.PurchaseWriteDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvidePurchaseWriteDaoFactory implements Factory<PurchaseWriteDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvidePurchaseWriteDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PurchaseWriteDao get() {
    return providePurchaseWriteDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvidePurchaseWriteDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvidePurchaseWriteDaoFactory(databaseProvider);
  }

  public static PurchaseWriteDao providePurchaseWriteDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePurchaseWriteDao(database));
  }
}
