package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.InventoryMovementDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideInventoryMovementDaoFactory implements Factory<InventoryMovementDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideInventoryMovementDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public InventoryMovementDao get() {
    return provideInventoryMovementDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideInventoryMovementDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideInventoryMovementDaoFactory(databaseProvider);
  }

  public static InventoryMovementDao provideInventoryMovementDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideInventoryMovementDao(database));
  }
}
