/*
 * Declares the Room database that holds the point-of-sale data on the device. The @Database
 * annotation lists all 38 entity tables and fixes the schema version, and Room's annotation
 * processor builds a concrete subclass that creates those tables and implements every abstract
 * accessor. The 22 accessors each hand out one DAO, and all of them share this single database.
 * Callers get an instance from Room's builder, not from the empty constructor. They then reach
 * tables only through these DAOs.
 */
package com.evvetro.pos.data.local.database

import androidx.room3.Database
import androidx.room3.RoomDatabase

import com.evvetro.pos.data.local.dao.AuditDao
import com.evvetro.pos.data.local.dao.BatchDao
import com.evvetro.pos.data.local.dao.BranchAccessDao
import com.evvetro.pos.data.local.dao.BranchDao
import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.CloudSyncDao
import com.evvetro.pos.data.local.dao.CustomerDao
import com.evvetro.pos.data.local.dao.ExpenseDao
import com.evvetro.pos.data.local.dao.HeldSaleDao
import com.evvetro.pos.data.local.dao.InventoryMovementDao
import com.evvetro.pos.data.local.dao.InventoryWriteDao
import com.evvetro.pos.data.local.dao.ProductDao
import com.evvetro.pos.data.local.dao.PurchaseWriteDao
import com.evvetro.pos.data.local.dao.ReceiptSecurityDao
import com.evvetro.pos.data.local.dao.SaleDao
import com.evvetro.pos.data.local.dao.SaleReturnDao
import com.evvetro.pos.data.local.dao.SalesWriteDao
import com.evvetro.pos.data.local.dao.SetupDao
import com.evvetro.pos.data.local.dao.StockTransferDao
import com.evvetro.pos.data.local.dao.SupplierDao
import com.evvetro.pos.data.local.dao.TenantResetDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.BranchContextEntity
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity
import com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity
import com.evvetro.pos.data.local.entity.DeviceBranchAccessEntity
import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity
import com.evvetro.pos.data.local.entity.ExpenseEntity
import com.evvetro.pos.data.local.entity.HeldSaleEntity
import com.evvetro.pos.data.local.entity.HeldSaleItemEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.entity.ReceiptCloudAnchorEntity
import com.evvetro.pos.data.local.entity.ReceiptSecurityRecordEntity
import com.evvetro.pos.data.local.entity.RefundSettlementEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.local.entity.SaleReturnEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.entity.StockTransferEntity
import com.evvetro.pos.data.local.entity.StockTransferEventEntity
import com.evvetro.pos.data.local.entity.StockTransferItemEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.local.entity.SyncConflictEntity
import com.evvetro.pos.data.local.entity.SyncRecordVersionEntity
import com.evvetro.pos.data.local.entity.UserBranchAssignmentEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.local.entity.UserPermissionEntity

/** Room database for operational POS data. */
@Database(
    entities = [
    BusinessEntity::class,
    BranchEntity::class,
    BranchContextEntity::class,
    UserBranchAssignmentEntity::class,
    DeviceBranchAccessEntity::class,
    UserEntity::class,
    ProductEntity::class,
    InventoryMovementEntity::class,
    SaleEntity::class,
    SaleItemEntity::class,
    CustomerEntity::class,
    CustomerLedgerEntryEntity::class,
    SaleReturnEntity::class,
    SaleReturnItemEntity::class,
    ExpenseCategoryEntity::class,
    ExpenseEntity::class,
    SupplierEntity::class,
    SupplierLedgerEntryEntity::class,
    PurchaseEntity::class,
    PurchaseItemEntity::class,
    UserPermissionEntity::class,
    SyncRecordVersionEntity::class,
    SyncConflictEntity::class,
    StockBatchEntity::class,
    SalePaymentEntity::class,
    SaleItemBatchAllocationEntity::class,
    SaleReturnItemBatchAllocationEntity::class,
    RefundSettlementEntity::class,
    CustomerStoreCreditAccountEntity::class,
    CustomerStoreCreditTransactionEntity::class,
    HeldSaleEntity::class,
    HeldSaleItemEntity::class,
    AuditLogEntity::class,
    ReceiptSecurityRecordEntity::class,
    ReceiptCloudAnchorEntity::class,
    StockTransferEntity::class,
    StockTransferItemEntity::class,
    StockTransferEventEntity::class
    ],
    version = 27,
    exportSchema =true,
)
/**
 * The version here must move together with DatabaseVersion.CURRENT. Both read 27, and neither
 * refers to the other. A schema change must raise the version here. Room then needs a migration or
 * a destructive fallback, or opening an older file fails. With exportSchema set, Room writes each
 * version's schema as JSON to the configured schema location, which must be set at build time.
 * Every table a DAO queries must appear in the entities list, or Room rejects the query at compile
 * time.
 */
abstract class AppDatabase() : RoomDatabase() {

    /**
     * Room implements each abstract accessor below in its generated subclass. An accessor must
     * take no arguments and return a type Room recognizes as a DAO, or annotation processing fails
     * the build.
     */
    abstract fun businessDao(): BusinessDao

    abstract fun userDao(): UserDao

    abstract fun branchDao(): BranchDao

    abstract fun branchAccessDao(): BranchAccessDao

    abstract fun productDao(): ProductDao

    abstract fun batchDao(): BatchDao

    abstract fun customerDao(): CustomerDao

    abstract fun supplierDao(): SupplierDao

    abstract fun saleDao(): SaleDao

    abstract fun saleReturnDao(): SaleReturnDao

    /**
     * Adding, removing or reordering accessors leaves the schema and its identity hash unchanged,
     * so it needs no version bump or migration. Adding, dropping or altering an entry in the
     * entities list changes the schema and does need both.
     */
    abstract fun salesWriteDao(): SalesWriteDao

    abstract fun inventoryWriteDao(): InventoryWriteDao

    abstract fun purchaseWriteDao(): PurchaseWriteDao

    /**
     * All DAOs returned here work on the same database. A transaction opened on this instance
     * therefore covers writes made through any mix of them, and either every write commits or none
     * does.
     */
    abstract fun cloudSyncDao(): CloudSyncDao

    abstract fun setupDao(): SetupDao

    abstract fun auditDao(): AuditDao
    
    abstract fun inventoryMovementDao(): InventoryMovementDao

    abstract fun receiptSecurityDao(): ReceiptSecurityDao

    abstract fun stockTransferDao(): StockTransferDao

    abstract fun expenseDao(): ExpenseDao

    abstract fun heldSaleDao(): HeldSaleDao

    /**
     * A DAO's queries are not limited to tables that share its name. Any query may touch any
     * listed table, so removing an entity can break DAOs whose names suggest no link to it.
     */
    abstract fun tenantResetDao(): TenantResetDao
}
