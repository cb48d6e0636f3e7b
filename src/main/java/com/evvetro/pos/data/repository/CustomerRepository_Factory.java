/*
 * Produces CustomerRepository objects for Dagger from customer, sale and user DAOs plus the
 * AuditRepository. create() wraps the four providers, get() resolves them on each call, and
 * newInstance() passes them on in constructor order, so every get() returns a new repository.
 */
package com.evvetro.pos.data.repository;

import com.evvetro.pos.data.local.dao.CustomerDao;
import com.evvetro.pos.data.local.dao.SaleDao;
import com.evvetro.pos.data.local.dao.UserDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CustomerRepository_Factory implements Factory<CustomerRepository> {
  private final Provider<CustomerDao> customerDaoProvider;

  private final Provider<SaleDao> saleDaoProvider;

  private final Provider<UserDao> userDaoProvider;

  /**
   * The audit repository is itself assembled from an AuditDao and a CloudConnectionStore by
   * AuditRepository_Factory, so this factory depends on those bindings indirectly.
   */
  private final Provider<AuditRepository> auditRepositoryProvider;

  private CustomerRepository_Factory(Provider<CustomerDao> customerDaoProvider,
      Provider<SaleDao> saleDaoProvider, Provider<UserDao> userDaoProvider,
      Provider<AuditRepository> auditRepositoryProvider) {
    this.customerDaoProvider = customerDaoProvider;
    this.saleDaoProvider = saleDaoProvider;
    this.userDaoProvider = userDaoProvider;
    this.auditRepositoryProvider = auditRepositoryProvider;
  }

  @Override
  public CustomerRepository get() {
    // Providers run in parameter order: customer DAO, sale DAO, user DAO, then audit repository.
    return newInstance(customerDaoProvider.get(), saleDaoProvider.get(), userDaoProvider.get(), auditRepositoryProvider.get());
  }

  public static CustomerRepository_Factory create(Provider<CustomerDao> customerDaoProvider,
      Provider<SaleDao> saleDaoProvider, Provider<UserDao> userDaoProvider,
      Provider<AuditRepository> auditRepositoryProvider) {
    return new CustomerRepository_Factory(customerDaoProvider, saleDaoProvider, userDaoProvider, auditRepositoryProvider);
  }

  public static CustomerRepository newInstance(CustomerDao customerDao, SaleDao saleDao,
      UserDao userDao, AuditRepository auditRepository) {
    return new CustomerRepository(customerDao, saleDao, userDao, auditRepository);
  }
}
