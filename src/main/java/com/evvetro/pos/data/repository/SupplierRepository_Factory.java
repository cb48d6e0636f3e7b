/*
 * Creates SupplierRepository objects from four DAOs and three repositories, each reached through a
 * provider. create records the providers. get pulls one value from each in constructor order and
 * forwards them to newInstance, which invokes the constructor, so each get yields a new
 * repository.
 */
package com.evvetro.pos.data.repository;

import com.evvetro.pos.data.local.dao.ProductDao;
import com.evvetro.pos.data.local.dao.PurchaseWriteDao;
import com.evvetro.pos.data.local.dao.SupplierDao;
import com.evvetro.pos.data.local.dao.UserDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SupplierRepository_Factory implements Factory<SupplierRepository> {
  private final Provider<SupplierDao> supplierDaoProvider;

  private final Provider<ProductDao> productDaoProvider;

  /**
   * This provider, like every other one here, is resolved on each get call, so the factory caches
   * no DAO.
   */
  private final Provider<PurchaseWriteDao> purchaseWriteDaoProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<AuditRepository> auditRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * SettingsRepository's own factory also takes an AuthRepository, so an auth dependency reaches
   * the supplier repository both directly and through settings. Whether both are the same object
   * depends on the AuthRepository binding.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private SupplierRepository_Factory(Provider<SupplierDao> supplierDaoProvider,
      Provider<ProductDao> productDaoProvider, Provider<PurchaseWriteDao> purchaseWriteDaoProvider,
      Provider<UserDao> userDaoProvider, Provider<AuditRepository> auditRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.supplierDaoProvider = supplierDaoProvider;
    this.productDaoProvider = productDaoProvider;
    this.purchaseWriteDaoProvider = purchaseWriteDaoProvider;
    this.userDaoProvider = userDaoProvider;
    this.auditRepositoryProvider = auditRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SupplierRepository get() {
    // An exception from any provider aborts the call before the constructor runs, so no partly
    // built repository is ever returned.
    return newInstance(supplierDaoProvider.get(), productDaoProvider.get(), purchaseWriteDaoProvider.get(), userDaoProvider.get(), auditRepositoryProvider.get(), settingsRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static SupplierRepository_Factory create(Provider<SupplierDao> supplierDaoProvider,
      Provider<ProductDao> productDaoProvider, Provider<PurchaseWriteDao> purchaseWriteDaoProvider,
      Provider<UserDao> userDaoProvider, Provider<AuditRepository> auditRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SupplierRepository_Factory(supplierDaoProvider, productDaoProvider, purchaseWriteDaoProvider, userDaoProvider, auditRepositoryProvider, settingsRepositoryProvider, authRepositoryProvider);
  }

  public static SupplierRepository newInstance(SupplierDao supplierDao, ProductDao productDao,
      PurchaseWriteDao purchaseWriteDao, UserDao userDao, AuditRepository auditRepository,
      SettingsRepository settingsRepository, AuthRepository authRepository) {
    // Direct constructor call for callers that already hold the seven dependencies. Its parameter
    // order must match both get and the SupplierRepository constructor.
    return new SupplierRepository(supplierDao, productDao, purchaseWriteDao, userDao, auditRepository, settingsRepository, authRepository);
  }
}
