/*
 * Assembles InventoryRepository objects for Dagger from six DAOs covering products, inventory
 * movements, inventory writes, batches, stock transfers and users, together with the audit,
 * settings and auth repositories. create() stores the nine providers, get() resolves each of them
 * in declaration order on every call, and newInstance() hands the results to the constructor, so
 * each get() builds a new repository. Its inputs overlap those of ExpenseRepository_Factory: both
 * take a UserDao and the same three repositories, which come last in the same order.
 */
package com.evvetro.pos.data.repository;

import com.evvetro.pos.data.local.dao.BatchDao;
import com.evvetro.pos.data.local.dao.InventoryMovementDao;
import com.evvetro.pos.data.local.dao.InventoryWriteDao;
import com.evvetro.pos.data.local.dao.ProductDao;
import com.evvetro.pos.data.local.dao.StockTransferDao;
import com.evvetro.pos.data.local.dao.UserDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InventoryRepository_Factory implements Factory<InventoryRepository> {
  private final Provider<ProductDao> productDaoProvider;

  /**
   * Named movementDaoProvider to match the constructor's movementDao parameter; it supplies the
   * InventoryMovementDao.
   */
  private final Provider<InventoryMovementDao> movementDaoProvider;

  /**
   * InventoryWriteDao is a type separate from ProductDao and InventoryMovementDao, so each of the
   * three arrives from its own binding.
   */
  private final Provider<InventoryWriteDao> inventoryWriteDaoProvider;

  private final Provider<BatchDao> batchDaoProvider;

  private final Provider<StockTransferDao> stockTransferDaoProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<AuditRepository> auditRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private InventoryRepository_Factory(Provider<ProductDao> productDaoProvider,
      Provider<InventoryMovementDao> movementDaoProvider,
      Provider<InventoryWriteDao> inventoryWriteDaoProvider, Provider<BatchDao> batchDaoProvider,
      Provider<StockTransferDao> stockTransferDaoProvider, Provider<UserDao> userDaoProvider,
      Provider<AuditRepository> auditRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.productDaoProvider = productDaoProvider;
    this.movementDaoProvider = movementDaoProvider;
    this.inventoryWriteDaoProvider = inventoryWriteDaoProvider;
    this.batchDaoProvider = batchDaoProvider;
    this.stockTransferDaoProvider = stockTransferDaoProvider;
    this.userDaoProvider = userDaoProvider;
    this.auditRepositoryProvider = auditRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public InventoryRepository get() {
    // Nine distinct parameter types mean a misplaced argument fails to compile; the order fixes
    // only provider invocation order, and an exception from any of them aborts construction.
    return newInstance(productDaoProvider.get(), movementDaoProvider.get(), inventoryWriteDaoProvider.get(), batchDaoProvider.get(), stockTransferDaoProvider.get(), userDaoProvider.get(), auditRepositoryProvider.get(), settingsRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static InventoryRepository_Factory create(Provider<ProductDao> productDaoProvider,
      Provider<InventoryMovementDao> movementDaoProvider,
      Provider<InventoryWriteDao> inventoryWriteDaoProvider, Provider<BatchDao> batchDaoProvider,
      Provider<StockTransferDao> stockTransferDaoProvider, Provider<UserDao> userDaoProvider,
      Provider<AuditRepository> auditRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new InventoryRepository_Factory(productDaoProvider, movementDaoProvider, inventoryWriteDaoProvider, batchDaoProvider, stockTransferDaoProvider, userDaoProvider, auditRepositoryProvider, settingsRepositoryProvider, authRepositoryProvider);
  }

  /**
   * Static path for callers that already hold all nine objects; the arguments go straight to the
   * constructor with no checks or substitutions.
   */
  public static InventoryRepository newInstance(ProductDao productDao,
      InventoryMovementDao movementDao, InventoryWriteDao inventoryWriteDao, BatchDao batchDao,
      StockTransferDao stockTransferDao, UserDao userDao, AuditRepository auditRepository,
      SettingsRepository settingsRepository, AuthRepository authRepository) {
    return new InventoryRepository(productDao, movementDao, inventoryWriteDao, batchDao, stockTransferDao, userDao, auditRepository, settingsRepository, authRepository);
  }
}
