package com.evvetro.pos.di;

import com.evvetro.pos.data.local.dao.CustomerDao;
import com.evvetro.pos.data.local.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideCustomerDaoFactory implements Factory<CustomerDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideCustomerDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public CustomerDao get() {
    return provideCustomerDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideCustomerDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideCustomerDaoFactory(databaseProvider);
  }

  public static CustomerDao provideCustomerDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideCustomerDao(database));
  }
}
