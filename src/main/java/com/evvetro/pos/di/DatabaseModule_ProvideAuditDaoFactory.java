/*
 * Supplies AuditDao to Dagger: get() pulls the AppDatabase from the stored provider and hands it
 * to DatabaseModule.provideAuditDao, whose result must be non-null or checkNotNullFromProvides
 * throws.
 */
package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.AuditDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideAuditDaoFactory implements Factory<AuditDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideAuditDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AuditDao get() {
    return provideAuditDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideAuditDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideAuditDaoFactory(databaseProvider);
  }

  /**
   * Static entry point that asks the module on every call and caches nothing, so it can be used
   * without building a factory.
   */
  public static AuditDao provideAuditDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAuditDao(database));
  }
}
