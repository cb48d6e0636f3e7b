/*
 * Builds ReceiptSecurityRepository objects from five providers. create stores the providers in
 * final fields. Each get call then asks every provider for its current value, in constructor order
 * from the DAO to the connection store, and passes the values to newInstance. newInstance calls
 * the repository constructor directly, so a caller that already holds all five dependencies can
 * skip the providers.
 */
package com.evvetro.pos.data.repository;

import com.evvetro.pos.data.cloud.CloudApiClient;
import com.evvetro.pos.data.cloud.CloudConnectionStore;
import com.evvetro.pos.data.local.dao.ReceiptSecurityDao;
import com.evvetro.pos.data.local.dao.SaleDao;
import com.evvetro.pos.security.ReceiptSigningKeyStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReceiptSecurityRepository_Factory implements Factory<ReceiptSecurityRepository> {
  /**
   * The factory holds this provider for its whole lifetime and reads it again on every get call,
   * rather than caching the value it returned before.
   */
  private final Provider<ReceiptSecurityDao> daoProvider;

  private final Provider<SaleDao> saleDaoProvider;

  private final Provider<ReceiptSigningKeyStore> keyStoreProvider;

  private final Provider<CloudApiClient> cloudApiProvider;

  private final Provider<CloudConnectionStore> cloudStoreProvider;

  /**
   * The constructor is private, so create is the only way to obtain a factory.
   */
  private ReceiptSecurityRepository_Factory(Provider<ReceiptSecurityDao> daoProvider,
      Provider<SaleDao> saleDaoProvider, Provider<ReceiptSigningKeyStore> keyStoreProvider,
      Provider<CloudApiClient> cloudApiProvider,
      Provider<CloudConnectionStore> cloudStoreProvider) {
    this.daoProvider = daoProvider;
    this.saleDaoProvider = saleDaoProvider;
    this.keyStoreProvider = keyStoreProvider;
    this.cloudApiProvider = cloudApiProvider;
    this.cloudStoreProvider = cloudStoreProvider;
  }

  @Override
  public ReceiptSecurityRepository get() {
    // newInstance always uses new, so each call builds a fresh repository. Whether the five
    // dependencies are shared between repositories depends only on what each provider returns.
    return newInstance(daoProvider.get(), saleDaoProvider.get(), keyStoreProvider.get(), cloudApiProvider.get(), cloudStoreProvider.get());
  }

  public static ReceiptSecurityRepository_Factory create(Provider<ReceiptSecurityDao> daoProvider,
      Provider<SaleDao> saleDaoProvider, Provider<ReceiptSigningKeyStore> keyStoreProvider,
      Provider<CloudApiClient> cloudApiProvider,
      Provider<CloudConnectionStore> cloudStoreProvider) {
    return new ReceiptSecurityRepository_Factory(daoProvider, saleDaoProvider, keyStoreProvider, cloudApiProvider, cloudStoreProvider);
  }

  public static ReceiptSecurityRepository newInstance(ReceiptSecurityDao dao, SaleDao saleDao,
      ReceiptSigningKeyStore keyStore, CloudApiClient cloudApi, CloudConnectionStore cloudStore) {
    return new ReceiptSecurityRepository(dao, saleDao, keyStore, cloudApi, cloudStore);
  }
}
