/*
 * Wires an AuditRepository for Dagger from an AuditDao and a CloudConnectionStore, each pulled
 * from its provider only when get() runs. create() captures the providers, get() resolves them,
 * and newInstance() passes them on in constructor order.
 */
package com.evvetro.pos.data.repository;

import com.evvetro.pos.data.cloud.CloudConnectionStore;
import com.evvetro.pos.data.local.dao.AuditDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuditRepository_Factory implements Factory<AuditRepository> {
  private final Provider<AuditDao> daoProvider;

  private final Provider<CloudConnectionStore> connectionStoreProvider;

  private AuditRepository_Factory(Provider<AuditDao> daoProvider,
      Provider<CloudConnectionStore> connectionStoreProvider) {
    this.daoProvider = daoProvider;
    this.connectionStoreProvider = connectionStoreProvider;
  }

  @Override
  public AuditRepository get() {
    // Providers are resolved in argument order, DAO first, then connection store; nothing is
    // cached here, so repeated get() calls produce distinct repositories.
    return newInstance(daoProvider.get(), connectionStoreProvider.get());
  }

  public static AuditRepository_Factory create(Provider<AuditDao> daoProvider,
      Provider<CloudConnectionStore> connectionStoreProvider) {
    return new AuditRepository_Factory(daoProvider, connectionStoreProvider);
  }

  public static AuditRepository newInstance(AuditDao dao, CloudConnectionStore connectionStore) {
    return new AuditRepository(dao, connectionStore);
  }
}
