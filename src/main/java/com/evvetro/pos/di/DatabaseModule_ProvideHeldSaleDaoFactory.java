package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.HeldSaleDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideHeldSaleDaoFactory implements Factory<HeldSaleDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideHeldSaleDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public HeldSaleDao get() {
    return provideHeldSaleDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideHeldSaleDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideHeldSaleDaoFactory(databaseProvider);
  }

  public static HeldSaleDao provideHeldSaleDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideHeldSaleDao(database));
  }
}
