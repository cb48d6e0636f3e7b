/*
 * Supplies UserManagementRepository objects built from a UserDao, a CredentialHasher and four
 * repositories for auth, settings, audit and branch access. create stores the six providers. get
 * resolves them in constructor order and passes the values to newInstance, which runs the
 * constructor, producing a new repository on every call.
 */
package com.evvetro.pos.data.repository;

import com.evvetro.pos.data.local.dao.UserDao;
import com.evvetro.pos.security.CredentialHasher;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UserManagementRepository_Factory implements Factory<UserManagementRepository> {
  private final Provider<UserDao> userDaoProvider;

  /**
   * SettingsRepository's factory also takes a CredentialHasher, so a hasher reaches this
   * repository both directly and through settings. Whether they are one object depends on how
   * CredentialHasher is bound.
   */
  private final Provider<CredentialHasher> credentialHasherProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<AuditRepository> auditRepositoryProvider;

  /**
   * This provider is resolved last in get, after audit. A failure here happens only after the
   * other five providers have already been asked.
   */
  private final Provider<BranchAccessRepository> branchAccessRepositoryProvider;

  private UserManagementRepository_Factory(Provider<UserDao> userDaoProvider,
      Provider<CredentialHasher> credentialHasherProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AuditRepository> auditRepositoryProvider,
      Provider<BranchAccessRepository> branchAccessRepositoryProvider) {
    this.userDaoProvider = userDaoProvider;
    this.credentialHasherProvider = credentialHasherProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.auditRepositoryProvider = auditRepositoryProvider;
    this.branchAccessRepositoryProvider = branchAccessRepositoryProvider;
  }

  @Override
  public UserManagementRepository get() {
    // Arguments are evaluated left to right. If any provider throws, the later ones are skipped
    // and the constructor never runs.
    return newInstance(userDaoProvider.get(), credentialHasherProvider.get(), authRepositoryProvider.get(), settingsRepositoryProvider.get(), auditRepositoryProvider.get(), branchAccessRepositoryProvider.get());
  }

  public static UserManagementRepository_Factory create(Provider<UserDao> userDaoProvider,
      Provider<CredentialHasher> credentialHasherProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AuditRepository> auditRepositoryProvider,
      Provider<BranchAccessRepository> branchAccessRepositoryProvider) {
    return new UserManagementRepository_Factory(userDaoProvider, credentialHasherProvider, authRepositoryProvider, settingsRepositoryProvider, auditRepositoryProvider, branchAccessRepositoryProvider);
  }

  public static UserManagementRepository newInstance(UserDao userDao, CredentialHasher credentialHasher,
      AuthRepository authRepository, SettingsRepository settingsRepository,
      AuditRepository auditRepository, BranchAccessRepository branchAccessRepository) {
    // get delegates here, so this is the single constructor call. Callers holding all six
    // dependencies may call it directly.
    return new UserManagementRepository(userDao, credentialHasher, authRepository, settingsRepository, auditRepository, branchAccessRepository);
  }
}
