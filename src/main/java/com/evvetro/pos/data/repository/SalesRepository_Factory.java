/*
 * Supplies SalesRepository instances from fourteen providers: ten DAOs and four repositories for
 * audit, settings, auth and receipt security. create stores the providers once in final fields.
 * Every get call resolves all fourteen in constructor order and hands the values to newInstance,
 * which calls the constructor. Each get therefore returns a new SalesRepository, and the providers
 * alone decide whether its dependencies are shared with other objects.
 */
package com.evvetro.pos.data.repository;

import com.evvetro.pos.data.local.dao.BatchDao;
import com.evvetro.pos.data.local.dao.BusinessDao;
import com.evvetro.pos.data.local.dao.CustomerDao;
import com.evvetro.pos.data.local.dao.HeldSaleDao;
import com.evvetro.pos.data.local.dao.InventoryMovementDao;
import com.evvetro.pos.data.local.dao.ProductDao;
import com.evvetro.pos.data.local.dao.SaleDao;
import com.evvetro.pos.data.local.dao.SaleReturnDao;
import com.evvetro.pos.data.local.dao.SalesWriteDao;
import com.evvetro.pos.data.local.dao.UserDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SalesRepository_Factory implements Factory<SalesRepository> {
  private final Provider<InventoryMovementDao> movementDaoProvider;

  private final Provider<SaleDao> saleDaoProvider;

  private final Provider<SalesWriteDao> salesWriteDaoProvider;

  private final Provider<CustomerDao> customerDaoProvider;

  private final Provider<SaleReturnDao> saleReturnDaoProvider;

  private final Provider<BusinessDao> businessDaoProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<ProductDao> productDaoProvider;

  private final Provider<BatchDao> batchDaoProvider;

  private final Provider<HeldSaleDao> heldSaleDaoProvider;

  private final Provider<AuditRepository> auditRepositoryProvider;

  /**
   * SettingsRepository is itself built from an AuthRepository and an AuditRepository, as its
   * factory in this package shows. Those two types therefore reach SalesRepository twice: once
   * directly and once through settings.
   */
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  /**
   * ReceiptSecurityRepository's own factory takes a SaleDao. A SaleDao therefore reaches
   * SalesRepository both through saleDaoProvider and through this repository, and whether the two
   * are the same object depends on how SaleDao is bound.
   */
  private final Provider<ReceiptSecurityRepository> receiptSecurityRepositoryProvider;

  /**
   * The constructor is private, so create is the only entry point. It takes the fourteen providers
   * in the same order as newInstance and the SalesRepository constructor, and any change to the
   * constructor must be mirrored in all three lists.
   */
  private SalesRepository_Factory(Provider<InventoryMovementDao> movementDaoProvider,
      Provider<SaleDao> saleDaoProvider, Provider<SalesWriteDao> salesWriteDaoProvider,
      Provider<CustomerDao> customerDaoProvider, Provider<SaleReturnDao> saleReturnDaoProvider,
      Provider<BusinessDao> businessDaoProvider, Provider<UserDao> userDaoProvider,
      Provider<ProductDao> productDaoProvider, Provider<BatchDao> batchDaoProvider,
      Provider<HeldSaleDao> heldSaleDaoProvider, Provider<AuditRepository> auditRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ReceiptSecurityRepository> receiptSecurityRepositoryProvider) {
    this.movementDaoProvider = movementDaoProvider;
    this.saleDaoProvider = saleDaoProvider;
    this.salesWriteDaoProvider = salesWriteDaoProvider;
    this.customerDaoProvider = customerDaoProvider;
    this.saleReturnDaoProvider = saleReturnDaoProvider;
    this.businessDaoProvider = businessDaoProvider;
    this.userDaoProvider = userDaoProvider;
    this.productDaoProvider = productDaoProvider;
    this.batchDaoProvider = batchDaoProvider;
    this.heldSaleDaoProvider = heldSaleDaoProvider;
    this.auditRepositoryProvider = auditRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.receiptSecurityRepositoryProvider = receiptSecurityRepositoryProvider;
  }

  @Override
  public SalesRepository get() {
    // Arguments are evaluated left to right, so movementDaoProvider is asked first and
    // receiptSecurityRepositoryProvider last. An exception from any provider stops the remaining
    // calls, and no repository is built.
    return newInstance(movementDaoProvider.get(), saleDaoProvider.get(), salesWriteDaoProvider.get(), customerDaoProvider.get(), saleReturnDaoProvider.get(), businessDaoProvider.get(), userDaoProvider.get(), productDaoProvider.get(), batchDaoProvider.get(), heldSaleDaoProvider.get(), auditRepositoryProvider.get(), settingsRepositoryProvider.get(), authRepositoryProvider.get(), receiptSecurityRepositoryProvider.get());
  }

  public static SalesRepository_Factory create(Provider<InventoryMovementDao> movementDaoProvider,
      Provider<SaleDao> saleDaoProvider, Provider<SalesWriteDao> salesWriteDaoProvider,
      Provider<CustomerDao> customerDaoProvider, Provider<SaleReturnDao> saleReturnDaoProvider,
      Provider<BusinessDao> businessDaoProvider, Provider<UserDao> userDaoProvider,
      Provider<ProductDao> productDaoProvider, Provider<BatchDao> batchDaoProvider,
      Provider<HeldSaleDao> heldSaleDaoProvider, Provider<AuditRepository> auditRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ReceiptSecurityRepository> receiptSecurityRepositoryProvider) {
    return new SalesRepository_Factory(movementDaoProvider, saleDaoProvider, salesWriteDaoProvider, customerDaoProvider, saleReturnDaoProvider, businessDaoProvider, userDaoProvider, productDaoProvider, batchDaoProvider, heldSaleDaoProvider, auditRepositoryProvider, settingsRepositoryProvider, authRepositoryProvider, receiptSecurityRepositoryProvider);
  }

  /**
   * Builds the repository from dependencies that are already resolved, with no provider involved.
   * get delegates here, so both paths share this one constructor call.
   */
  public static SalesRepository newInstance(InventoryMovementDao movementDao, SaleDao saleDao,
      SalesWriteDao salesWriteDao, CustomerDao customerDao, SaleReturnDao saleReturnDao,
      BusinessDao businessDao, UserDao userDao, ProductDao productDao, BatchDao batchDao,
      HeldSaleDao heldSaleDao, AuditRepository auditRepository,
      SettingsRepository settingsRepository, AuthRepository authRepository,
      ReceiptSecurityRepository receiptSecurityRepository) {
    return new SalesRepository(movementDao, saleDao, salesWriteDao, customerDao, saleReturnDao, businessDao, userDao, productDao, batchDao, heldSaleDao, auditRepository, settingsRepository, authRepository, receiptSecurityRepository);
  }
}
