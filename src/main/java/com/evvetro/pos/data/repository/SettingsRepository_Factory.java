/*
 * Turns six stored providers into a SettingsRepository on demand. create keeps the providers in
 * final fields, get resolves each one in constructor order, and newInstance performs the
 * constructor call, so every get yields a new repository.
 */
package com.evvetro.pos.data.repository;

import android.content.Context;

import com.evvetro.pos.data.local.dao.BusinessDao;
import com.evvetro.pos.data.local.dao.UserDao;
import com.evvetro.pos.security.CredentialHasher;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Supplies SettingsRepository from an Android Context, two DAOs, a CredentialHasher, an
 * AuditRepository and an AuthRepository.
 */
public final class SettingsRepository_Factory implements Factory<SettingsRepository> {
  /**
   * The Context is passed through unchanged. Which Context arrives here is decided by the
   * provider's binding, not by this factory.
   */
  private final Provider<Context> contextProvider;

  private final Provider<BusinessDao> businessDaoProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<CredentialHasher> credentialHasherProvider;

  private final Provider<AuditRepository> auditRepositoryProvider;

  /**
   * SettingsRepository takes an AuthRepository, while the sales, supplier and user-management
   * repositories each take a SettingsRepository. This factory therefore sits in the middle of each
   * of those dependency chains.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private SettingsRepository_Factory(Provider<Context> contextProvider,
      Provider<BusinessDao> businessDaoProvider, Provider<UserDao> userDaoProvider,
      Provider<CredentialHasher> credentialHasherProvider,
      Provider<AuditRepository> auditRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.businessDaoProvider = businessDaoProvider;
    this.userDaoProvider = userDaoProvider;
    this.credentialHasherProvider = credentialHasherProvider;
    this.auditRepositoryProvider = auditRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SettingsRepository get() {
    // This class keeps no instance, so any single shared SettingsRepository has to come from
    // whatever wraps this factory. Providers are asked left to right, and an exception from one
    // stops the rest.
    return newInstance(contextProvider.get(), businessDaoProvider.get(), userDaoProvider.get(), credentialHasherProvider.get(), auditRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static SettingsRepository_Factory create(Provider<Context> contextProvider,
      Provider<BusinessDao> businessDaoProvider, Provider<UserDao> userDaoProvider,
      Provider<CredentialHasher> credentialHasherProvider,
      Provider<AuditRepository> auditRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SettingsRepository_Factory(contextProvider, businessDaoProvider, userDaoProvider, credentialHasherProvider, auditRepositoryProvider, authRepositoryProvider);
  }

  public static SettingsRepository newInstance(Context context, BusinessDao businessDao,
      UserDao userDao, CredentialHasher credentialHasher, AuditRepository auditRepository,
      AuthRepository authRepository) {
    return new SettingsRepository(context, businessDao, userDao, credentialHasher, auditRepository, authRepository);
  }
}
