/*
 * Supplies ReportsRepository instances built from seven DAOs and one InventoryRepository, each
 * reached through a Provider. create captures the eight providers once. get resolves them left to
 * right in constructor order and passes the values to newInstance, which runs the constructor. The
 * eight parameter types all differ, so a swapped argument in get, create or newInstance would not
 * type-check.
 */
package com.evvetro.pos.data.repository;

import com.evvetro.pos.data.local.dao.AuditDao;
import com.evvetro.pos.data.local.dao.CustomerDao;
import com.evvetro.pos.data.local.dao.ExpenseDao;
import com.evvetro.pos.data.local.dao.SaleDao;
import com.evvetro.pos.data.local.dao.SaleReturnDao;
import com.evvetro.pos.data.local.dao.SupplierDao;
import com.evvetro.pos.data.local.dao.UserDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReportsRepository_Factory implements Factory<ReportsRepository> {
  private final Provider<SaleDao> saleDaoProvider;

  private final Provider<SaleReturnDao> saleReturnDaoProvider;

  private final Provider<CustomerDao> customerDaoProvider;

  private final Provider<ExpenseDao> expenseDaoProvider;

  private final Provider<SupplierDao> supplierDaoProvider;

  private final Provider<UserDao> userDaoProvider;

  /**
   * Unlike the fields around it, this provider yields another repository rather than a DAO, so
   * resolving it may build a further chain of objects before the reports repository exists.
   */
  private final Provider<InventoryRepository> inventoryRepositoryProvider;

  private final Provider<AuditDao> auditDaoProvider;

  /**
   * The constructor is private, so instances come only from create. It takes the providers in the
   * same order as newInstance and the repository constructor.
   */
  private ReportsRepository_Factory(Provider<SaleDao> saleDaoProvider,
      Provider<SaleReturnDao> saleReturnDaoProvider, Provider<CustomerDao> customerDaoProvider,
      Provider<ExpenseDao> expenseDaoProvider, Provider<SupplierDao> supplierDaoProvider,
      Provider<UserDao> userDaoProvider, Provider<InventoryRepository> inventoryRepositoryProvider,
      Provider<AuditDao> auditDaoProvider) {
    this.saleDaoProvider = saleDaoProvider;
    this.saleReturnDaoProvider = saleReturnDaoProvider;
    this.customerDaoProvider = customerDaoProvider;
    this.expenseDaoProvider = expenseDaoProvider;
    this.supplierDaoProvider = supplierDaoProvider;
    this.userDaoProvider = userDaoProvider;
    this.inventoryRepositoryProvider = inventoryRepositoryProvider;
    this.auditDaoProvider = auditDaoProvider;
  }

  @Override
  public ReportsRepository get() {
    // Java evaluates arguments left to right. If one provider throws, the later providers are
    // never asked and no repository is built.
    return newInstance(saleDaoProvider.get(), saleReturnDaoProvider.get(), customerDaoProvider.get(), expenseDaoProvider.get(), supplierDaoProvider.get(), userDaoProvider.get(), inventoryRepositoryProvider.get(), auditDaoProvider.get());
  }

  public static ReportsRepository_Factory create(Provider<SaleDao> saleDaoProvider,
      Provider<SaleReturnDao> saleReturnDaoProvider, Provider<CustomerDao> customerDaoProvider,
      Provider<ExpenseDao> expenseDaoProvider, Provider<SupplierDao> supplierDaoProvider,
      Provider<UserDao> userDaoProvider, Provider<InventoryRepository> inventoryRepositoryProvider,
      Provider<AuditDao> auditDaoProvider) {
    return new ReportsRepository_Factory(saleDaoProvider, saleReturnDaoProvider, customerDaoProvider, expenseDaoProvider, supplierDaoProvider, userDaoProvider, inventoryRepositoryProvider, auditDaoProvider);
  }

  public static ReportsRepository newInstance(SaleDao saleDao, SaleReturnDao saleReturnDao,
      CustomerDao customerDao, ExpenseDao expenseDao, SupplierDao supplierDao, UserDao userDao,
      InventoryRepository inventoryRepository, AuditDao auditDao) {
    // This is the only place the constructor is called. get delegates here, and callers that
    // already hold all eight dependencies can call it directly.
    return new ReportsRepository(saleDao, saleReturnDao, customerDao, expenseDao, supplierDao, userDao, inventoryRepository, auditDao);
  }
}
