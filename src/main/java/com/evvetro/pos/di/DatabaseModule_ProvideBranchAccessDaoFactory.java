/*
 * Hands Dagger a BranchAccessDao: each get() takes the AppDatabase from databaseProvider and
 * passes it to DatabaseModule.provideBranchAccessDao, and checkNotNullFromProvides rejects a null
 * return.
 */
package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.BranchAccessDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideBranchAccessDaoFactory implements Factory<BranchAccessDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideBranchAccessDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public BranchAccessDao get() {
    // No caching here: every call re-reads the provider and asks the module again, so reusing one
    // DAO must be handled outside this class.
    return provideBranchAccessDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideBranchAccessDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideBranchAccessDaoFactory(databaseProvider);
  }

  public static BranchAccessDao provideBranchAccessDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideBranchAccessDao(database));
  }
}
