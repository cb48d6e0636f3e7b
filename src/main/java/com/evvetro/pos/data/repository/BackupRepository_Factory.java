/*
 * Builds BackupRepository instances for Dagger from an Android Context, the AppDatabase itself,
 * the business and user DAOs and a CredentialHasher. create() keeps one provider for each, get()
 * resolves all five in order on every call, and newInstance() forwards them to the constructor, so
 * each get() yields a new repository.
 */
package com.evvetro.pos.data.repository;

import android.content.Context;

import com.evvetro.pos.data.local.dao.BusinessDao;
import com.evvetro.pos.data.local.dao.UserDao;
import com.evvetro.pos.data.local.database.AppDatabase;
import com.evvetro.pos.security.CredentialHasher;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BackupRepository_Factory implements Factory<BackupRepository> {
  private final Provider<Context> contextProvider;

  /**
   * The database object is injected alongside two of its DAOs, so the repository receives both the
   * database and the DAO instances.
   */
  private final Provider<AppDatabase> databaseProvider;

  private final Provider<BusinessDao> businessDaoProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<CredentialHasher> credentialHasherProvider;

  private BackupRepository_Factory(Provider<Context> contextProvider,
      Provider<AppDatabase> databaseProvider, Provider<BusinessDao> businessDaoProvider,
      Provider<UserDao> userDaoProvider, Provider<CredentialHasher> credentialHasherProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
    this.businessDaoProvider = businessDaoProvider;
    this.userDaoProvider = userDaoProvider;
    this.credentialHasherProvider = credentialHasherProvider;
  }

  @Override
  public BackupRepository get() {
    // Providers are called context first and hasher last; a failure in any provider propagates out
    // of get() before the constructor runs.
    return newInstance(contextProvider.get(), databaseProvider.get(), businessDaoProvider.get(), userDaoProvider.get(), credentialHasherProvider.get());
  }

  public static BackupRepository_Factory create(Provider<Context> contextProvider,
      Provider<AppDatabase> databaseProvider, Provider<BusinessDao> businessDaoProvider,
      Provider<UserDao> userDaoProvider, Provider<CredentialHasher> credentialHasherProvider) {
    return new BackupRepository_Factory(contextProvider, databaseProvider, businessDaoProvider, userDaoProvider, credentialHasherProvider);
  }

  public static BackupRepository newInstance(Context context, AppDatabase database,
      BusinessDao businessDao, UserDao userDao, CredentialHasher credentialHasher) {
    return new BackupRepository(context, database, businessDao, userDao, credentialHasher);
  }
}
