/*
 * Assembles the CloudSyncRepository for Dagger from nine collaborators: business, cloud-sync and
 * tenant-reset DAOs, the cloud connection store and API client, the receipt-security, settings and
 * branch-access repositories, and an Android Context. create() stores a provider for each, get()
 * resolves all nine at call time in declaration order, and newInstance() forwards them to the
 * constructor. Three of the inputs are repositories with their own dependencies, so this factory's
 * graph also reaches everything those repositories need.
 */
package com.evvetro.pos.data.repository;

import android.content.Context;

import com.evvetro.pos.data.cloud.CloudApiClient;
import com.evvetro.pos.data.cloud.CloudConnectionStore;
import com.evvetro.pos.data.local.dao.BusinessDao;
import com.evvetro.pos.data.local.dao.CloudSyncDao;
import com.evvetro.pos.data.local.dao.TenantResetDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CloudSyncRepository_Factory implements Factory<CloudSyncRepository> {
  private final Provider<BusinessDao> businessDaoProvider;

  private final Provider<CloudSyncDao> syncDaoProvider;

  private final Provider<TenantResetDao> tenantResetDaoProvider;

  private final Provider<CloudConnectionStore> connectionStoreProvider;

  /**
   * Supplies the CloudApiClient; the matching parameter in newInstance is simply called api.
   */
  private final Provider<CloudApiClient> apiProvider;

  private final Provider<ReceiptSecurityRepository> receiptSecurityRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<BranchAccessRepository> branchAccessRepositoryProvider;

  /**
   * The Context comes last here, unlike in BackupRepository and EmergencyRecoveryRepository, which
   * take it first; keep this position when editing the constructor call.
   */
  private final Provider<Context> contextProvider;

  private CloudSyncRepository_Factory(Provider<BusinessDao> businessDaoProvider,
      Provider<CloudSyncDao> syncDaoProvider, Provider<TenantResetDao> tenantResetDaoProvider,
      Provider<CloudConnectionStore> connectionStoreProvider, Provider<CloudApiClient> apiProvider,
      Provider<ReceiptSecurityRepository> receiptSecurityRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<BranchAccessRepository> branchAccessRepositoryProvider,
      Provider<Context> contextProvider) {
    this.businessDaoProvider = businessDaoProvider;
    this.syncDaoProvider = syncDaoProvider;
    this.tenantResetDaoProvider = tenantResetDaoProvider;
    this.connectionStoreProvider = connectionStoreProvider;
    this.apiProvider = apiProvider;
    this.receiptSecurityRepositoryProvider = receiptSecurityRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.branchAccessRepositoryProvider = branchAccessRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public CloudSyncRepository get() {
    // All nine parameter types are distinct, so a swapped argument fails to compile; the order
    // still fixes which provider runs first, and an exception from any provider aborts get()
    // before the repository is built.
    return newInstance(businessDaoProvider.get(), syncDaoProvider.get(), tenantResetDaoProvider.get(), connectionStoreProvider.get(), apiProvider.get(), receiptSecurityRepositoryProvider.get(), settingsRepositoryProvider.get(), branchAccessRepositoryProvider.get(), contextProvider.get());
  }

  public static CloudSyncRepository_Factory create(Provider<BusinessDao> businessDaoProvider,
      Provider<CloudSyncDao> syncDaoProvider, Provider<TenantResetDao> tenantResetDaoProvider,
      Provider<CloudConnectionStore> connectionStoreProvider, Provider<CloudApiClient> apiProvider,
      Provider<ReceiptSecurityRepository> receiptSecurityRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<BranchAccessRepository> branchAccessRepositoryProvider,
      Provider<Context> contextProvider) {
    return new CloudSyncRepository_Factory(businessDaoProvider, syncDaoProvider, tenantResetDaoProvider, connectionStoreProvider, apiProvider, receiptSecurityRepositoryProvider, settingsRepositoryProvider, branchAccessRepositoryProvider, contextProvider);
  }

  /**
   * Bypasses providers for callers that already hold all nine objects; it performs no null checks
   * and passes each argument straight to the constructor.
   */
  public static CloudSyncRepository newInstance(BusinessDao businessDao, CloudSyncDao syncDao,
      TenantResetDao tenantResetDao, CloudConnectionStore connectionStore, CloudApiClient api,
      ReceiptSecurityRepository receiptSecurityRepository, SettingsRepository settingsRepository,
      BranchAccessRepository branchAccessRepository, Context context) {
    return new CloudSyncRepository(businessDao, syncDao, tenantResetDao, connectionStore, api, receiptSecurityRepository, settingsRepository, branchAccessRepository, context);
  }
}
