package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.ReceiptSecurityDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideReceiptSecurityDaoFactory implements Factory<ReceiptSecurityDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideReceiptSecurityDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ReceiptSecurityDao get() {
    return provideReceiptSecurityDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideReceiptSecurityDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideReceiptSecurityDaoFactory(databaseProvider);
  }

  public static ReceiptSecurityDao provideReceiptSecurityDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideReceiptSecurityDao(database));
  }
}
