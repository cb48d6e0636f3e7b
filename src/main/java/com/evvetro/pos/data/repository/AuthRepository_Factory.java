/*
 * Assembles an AuthRepository for Dagger from eight collaborators: three DAOs for business, user
 * and setup records, a CredentialHasher, the audit and branch-access repositories, and the cloud
 * API client with its connection store. create() stores one provider per collaborator, get()
 * resolves all eight at call time, and newInstance() hands them to the constructor in a fixed
 * order. Each call to get() therefore triggers a get() on every one of the eight providers and
 * returns a new repository.
 */
package com.evvetro.pos.data.repository;

import com.evvetro.pos.data.cloud.CloudApiClient;
import com.evvetro.pos.data.cloud.CloudConnectionStore;
import com.evvetro.pos.data.local.dao.BusinessDao;
import com.evvetro.pos.data.local.dao.SetupDao;
import com.evvetro.pos.data.local.dao.UserDao;
import com.evvetro.pos.security.CredentialHasher;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<BusinessDao> businessDaoProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<SetupDao> setupDaoProvider;

  private final Provider<CredentialHasher> credentialHasherProvider;

  private final Provider<AuditRepository> auditRepositoryProvider;

  private final Provider<BranchAccessRepository> branchAccessRepositoryProvider;

  private final Provider<CloudApiClient> cloudApiClientProvider;

  private final Provider<CloudConnectionStore> cloudConnectionStoreProvider;

  /**
   * Private, so instances come only through create(); the field order mirrors the AuthRepository
   * constructor's parameter order.
   */
  private AuthRepository_Factory(Provider<BusinessDao> businessDaoProvider,
      Provider<UserDao> userDaoProvider, Provider<SetupDao> setupDaoProvider,
      Provider<CredentialHasher> credentialHasherProvider,
      Provider<AuditRepository> auditRepositoryProvider,
      Provider<BranchAccessRepository> branchAccessRepositoryProvider,
      Provider<CloudApiClient> cloudApiClientProvider,
      Provider<CloudConnectionStore> cloudConnectionStoreProvider) {
    this.businessDaoProvider = businessDaoProvider;
    this.userDaoProvider = userDaoProvider;
    this.setupDaoProvider = setupDaoProvider;
    this.credentialHasherProvider = credentialHasherProvider;
    this.auditRepositoryProvider = auditRepositoryProvider;
    this.branchAccessRepositoryProvider = branchAccessRepositoryProvider;
    this.cloudApiClientProvider = cloudApiClientProvider;
    this.cloudConnectionStoreProvider = cloudConnectionStoreProvider;
  }

  @Override
  public AuthRepository get() {
    // Since all eight parameter types differ, a reordered argument fails to compile rather than
    // wiring the wrong object; the listed order is also the order in which the providers run, and
    // an exception from any of them aborts get() before the constructor is reached.
    return newInstance(businessDaoProvider.get(), userDaoProvider.get(), setupDaoProvider.get(), credentialHasherProvider.get(), auditRepositoryProvider.get(), branchAccessRepositoryProvider.get(), cloudApiClientProvider.get(), cloudConnectionStoreProvider.get());
  }

  public static AuthRepository_Factory create(Provider<BusinessDao> businessDaoProvider,
      Provider<UserDao> userDaoProvider, Provider<SetupDao> setupDaoProvider,
      Provider<CredentialHasher> credentialHasherProvider,
      Provider<AuditRepository> auditRepositoryProvider,
      Provider<BranchAccessRepository> branchAccessRepositoryProvider,
      Provider<CloudApiClient> cloudApiClientProvider,
      Provider<CloudConnectionStore> cloudConnectionStoreProvider) {
    return new AuthRepository_Factory(businessDaoProvider, userDaoProvider, setupDaoProvider, credentialHasherProvider, auditRepositoryProvider, branchAccessRepositoryProvider, cloudApiClientProvider, cloudConnectionStoreProvider);
  }

  /**
   * Static entry point that skips providers, for callers that already hold all eight objects; each
   * argument goes straight to the constructor without checks.
   */
  public static AuthRepository newInstance(BusinessDao businessDao, UserDao userDao,
      SetupDao setupDao, CredentialHasher credentialHasher, AuditRepository auditRepository,
      BranchAccessRepository branchAccessRepository, CloudApiClient cloudApiClient,
      CloudConnectionStore cloudConnectionStore) {
    return new AuthRepository(businessDao, userDao, setupDao, credentialHasher, auditRepository, branchAccessRepository, cloudApiClient, cloudConnectionStore);
  }
}
