/*
 * Creates BranchAccessRepository objects for Dagger from a BranchDao, a BranchAccessDao and a
 * CloudConnectionStore. create() captures the three providers, get() resolves them, and
 * newInstance() calls the constructor with them in that order.
 */
package com.evvetro.pos.data.repository;

import com.evvetro.pos.data.cloud.CloudConnectionStore;
import com.evvetro.pos.data.local.dao.BranchAccessDao;
import com.evvetro.pos.data.local.dao.BranchDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BranchAccessRepository_Factory implements Factory<BranchAccessRepository> {
  private final Provider<BranchDao> branchDaoProvider;

  /**
   * Named accessDaoProvider to match the constructor's accessDao parameter; it supplies the
   * BranchAccessDao, not the BranchDao above.
   */
  private final Provider<BranchAccessDao> accessDaoProvider;

  private final Provider<CloudConnectionStore> connectionStoreProvider;

  private BranchAccessRepository_Factory(Provider<BranchDao> branchDaoProvider,
      Provider<BranchAccessDao> accessDaoProvider,
      Provider<CloudConnectionStore> connectionStoreProvider) {
    this.branchDaoProvider = branchDaoProvider;
    this.accessDaoProvider = accessDaoProvider;
    this.connectionStoreProvider = connectionStoreProvider;
  }

  @Override
  public BranchAccessRepository get() {
    // No caching here: each get() resolves all three providers and constructs a distinct
    // repository.
    return newInstance(branchDaoProvider.get(), accessDaoProvider.get(), connectionStoreProvider.get());
  }

  public static BranchAccessRepository_Factory create(Provider<BranchDao> branchDaoProvider,
      Provider<BranchAccessDao> accessDaoProvider,
      Provider<CloudConnectionStore> connectionStoreProvider) {
    return new BranchAccessRepository_Factory(branchDaoProvider, accessDaoProvider, connectionStoreProvider);
  }

  public static BranchAccessRepository newInstance(BranchDao branchDao, BranchAccessDao accessDao,
      CloudConnectionStore connectionStore) {
    return new BranchAccessRepository(branchDao, accessDao, connectionStore);
  }
}
