package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.InventoryWriteDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideInventoryWriteDaoFactory implements Factory<InventoryWriteDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideInventoryWriteDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public InventoryWriteDao get() {
    return provideInventoryWriteDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideInventoryWriteDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideInventoryWriteDaoFactory(databaseProvider);
  }

  public static InventoryWriteDao provideInventoryWriteDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideInventoryWriteDao(database));
  }
}
