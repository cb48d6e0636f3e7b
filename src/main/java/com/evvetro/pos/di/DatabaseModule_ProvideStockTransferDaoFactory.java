package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.StockTransferDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideStockTransferDaoFactory implements Factory<StockTransferDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideStockTransferDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public StockTransferDao get() {
    return provideStockTransferDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideStockTransferDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideStockTransferDaoFactory(databaseProvider);
  }

  public static StockTransferDao provideStockTransferDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideStockTransferDao(database));
  }
}
