/*
 * Builds EmergencyRecoveryRepository instances for Dagger from an Android Context, business and
 * user DAOs, the cloud connection store and API client, a CredentialHasher and the
 * AuditRepository. create() holds one provider per input, get() resolves the seven providers in
 * declaration order on every call, and newInstance() forwards the values to the constructor
 * unchanged. It shares six inputs with AuthRepository_Factory, but takes a Context and no setup
 * DAO or branch-access repository.
 */
package com.evvetro.pos.data.repository;

import android.content.Context;

import com.evvetro.pos.data.cloud.CloudApiClient;
import com.evvetro.pos.data.cloud.CloudConnectionStore;
import com.evvetro.pos.data.local.dao.BusinessDao;
import com.evvetro.pos.data.local.dao.UserDao;
import com.evvetro.pos.security.CredentialHasher;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EmergencyRecoveryRepository_Factory implements Factory<EmergencyRecoveryRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<BusinessDao> businessDaoProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<CloudConnectionStore> connectionStoreProvider;

  /**
   * Named cloudApiProvider here, while the sibling factories call theirs apiProvider and
   * cloudApiClientProvider; all three supply a CloudApiClient.
   */
  private final Provider<CloudApiClient> cloudApiProvider;

  private final Provider<CredentialHasher> credentialHasherProvider;

  private final Provider<AuditRepository> auditRepositoryProvider;

  private EmergencyRecoveryRepository_Factory(Provider<Context> contextProvider,
      Provider<BusinessDao> businessDaoProvider, Provider<UserDao> userDaoProvider,
      Provider<CloudConnectionStore> connectionStoreProvider,
      Provider<CloudApiClient> cloudApiProvider,
      Provider<CredentialHasher> credentialHasherProvider,
      Provider<AuditRepository> auditRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.businessDaoProvider = businessDaoProvider;
    this.userDaoProvider = userDaoProvider;
    this.connectionStoreProvider = connectionStoreProvider;
    this.cloudApiProvider = cloudApiProvider;
    this.credentialHasherProvider = credentialHasherProvider;
    this.auditRepositoryProvider = auditRepositoryProvider;
  }

  @Override
  public EmergencyRecoveryRepository get() {
    // The connection store precedes the API client here, the reverse of AuthRepository_Factory;
    // because the parameter types are distinct, a swap would not compile, so the order affects
    // only which provider is invoked first.
    return newInstance(contextProvider.get(), businessDaoProvider.get(), userDaoProvider.get(), connectionStoreProvider.get(), cloudApiProvider.get(), credentialHasherProvider.get(), auditRepositoryProvider.get());
  }

  public static EmergencyRecoveryRepository_Factory create(Provider<Context> contextProvider,
      Provider<BusinessDao> businessDaoProvider, Provider<UserDao> userDaoProvider,
      Provider<CloudConnectionStore> connectionStoreProvider,
      Provider<CloudApiClient> cloudApiProvider,
      Provider<CredentialHasher> credentialHasherProvider,
      Provider<AuditRepository> auditRepositoryProvider) {
    return new EmergencyRecoveryRepository_Factory(contextProvider, businessDaoProvider, userDaoProvider, connectionStoreProvider, cloudApiProvider, credentialHasherProvider, auditRepositoryProvider);
  }

  public static EmergencyRecoveryRepository newInstance(Context context,
      BusinessDao businessDao, UserDao userDao, CloudConnectionStore connectionStore,
      CloudApiClient cloudApi, CredentialHasher credentialHasher, AuditRepository auditRepository) {
    return new EmergencyRecoveryRepository(context, businessDao, userDao, connectionStore, cloudApi, credentialHasher, auditRepository);
  }
}
