/*
 * Lets Dagger build a BatchDao: get() reads the AppDatabase from databaseProvider,
 * DatabaseModule.provideBatchDao turns it into the DAO, and a null return from the module throws.
 */
package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.BatchDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideBatchDaoFactory implements Factory<BatchDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideBatchDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public BatchDao get() {
    return provideBatchDao(databaseProvider.get());
  }

  /**
   * create only stores the provider; the database is not requested until get() runs.
   */
  public static DatabaseModule_ProvideBatchDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideBatchDaoFactory(databaseProvider);
  }

  public static BatchDao provideBatchDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideBatchDao(database));
  }
}
