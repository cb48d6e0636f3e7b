/*
 * Creates the app's single Room database and hands each of its DAOs to Hilt. provideAppDatabase
 * first passes the database file path and the settings shared-preferences file to
 * BackupFileSafety.recoverInterrupted. It then builds the database on the Android SQLite driver
 * with the migration chain from version 1 through 27. Every DAO provider takes that AppDatabase as
 * a parameter, so Hilt builds the database, and runs the recovery call, before any DAO is handed
 * out.
 */
package com.evvetro.pos.di

import android.content.Context

import androidx.room3.Room
import androidx.sqlite.driver.AndroidSQLiteDriver

import com.evvetro.pos.data.backup.BackupFileSafety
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
import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.local.database.MIGRATION_1_2
import com.evvetro.pos.data.local.database.MIGRATION_2_3
import com.evvetro.pos.data.local.database.MIGRATION_3_4
import com.evvetro.pos.data.local.database.MIGRATION_4_5
import com.evvetro.pos.data.local.database.MIGRATION_5_6
import com.evvetro.pos.data.local.database.MIGRATION_6_7
import com.evvetro.pos.data.local.database.MIGRATION_7_8
import com.evvetro.pos.data.local.database.MIGRATION_8_9
import com.evvetro.pos.data.local.database.MIGRATION_9_10
import com.evvetro.pos.data.local.database.MIGRATION_10_11
import com.evvetro.pos.data.local.database.MIGRATION_11_12
import com.evvetro.pos.data.local.database.MIGRATION_12_13
import com.evvetro.pos.data.local.database.MIGRATION_13_14
import com.evvetro.pos.data.local.database.MIGRATION_14_15
import com.evvetro.pos.data.local.database.MIGRATION_15_16
import com.evvetro.pos.data.local.database.MIGRATION_16_17
import com.evvetro.pos.data.local.database.MIGRATION_17_18
import com.evvetro.pos.data.local.database.MIGRATION_18_19
import com.evvetro.pos.data.local.database.MIGRATION_19_20
import com.evvetro.pos.data.local.database.MIGRATION_20_21
import com.evvetro.pos.data.local.database.MIGRATION_21_22
import com.evvetro.pos.data.local.database.MIGRATION_22_23
import com.evvetro.pos.data.local.database.MIGRATION_23_24
import com.evvetro.pos.data.local.database.MIGRATION_24_25
import com.evvetro.pos.data.local.database.MIGRATION_25_26
import com.evvetro.pos.data.local.database.MIGRATION_26_27

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import java.io.File

import javax.inject.Singleton

/**
 * Installed in SingletonComponent, so these bindings live as long as the application and any class
 * in the app graph can inject them.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Scoped to the singleton component, so Hilt calls this once per component. The recovery step
     * therefore runs once, and every DAO below comes from the same AppDatabase instance rather
     * than from separate database objects on one file.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
        // Runs before the builder so recovery deals with the files before Room uses them. The
        // database path is built from the same name, evvetro_pos.db, that is given to
        // databaseBuilder; if the two names drift apart, recovery looks at a different file than
        // Room opens. The second file is where Android keeps the SharedPreferences named
        // evvetro_pos_settings, under the app's data directory.
        BackupFileSafety.recoverInterrupted(
            context.getDatabasePath("evvetro_pos.db"),
            File(context.applicationInfo.dataDir, "shared_prefs/evvetro_pos_settings.xml")
        )
        // Each migration moves the schema up one version, and Room chains them by their start and
        // end numbers: a device at version 24 runs 24_25, 25_26 and 26_27 in that order. No
        // destructive fallback is configured, so a gap in the chain makes Room throw when it opens
        // the database instead of wiping the data. A new schema version needs its own step added
        // to this list.
        return Room.databaseBuilder<AppDatabase>(context, "evvetro_pos.db")
            .setDriver(AndroidSQLiteDriver())
            .addMigrations(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
                MIGRATION_5_6,
                MIGRATION_6_7,
                MIGRATION_7_8,
                MIGRATION_8_9,
                MIGRATION_9_10,
                MIGRATION_10_11,
                MIGRATION_11_12,
                MIGRATION_12_13,
                MIGRATION_13_14,
                MIGRATION_14_15,
                MIGRATION_15_16,
                MIGRATION_16_17,
                MIGRATION_17_18,
                MIGRATION_18_19,
                MIGRATION_19_20,
                MIGRATION_20_21,
                MIGRATION_21_22,
                MIGRATION_22_23,
                MIGRATION_23_24,
                MIGRATION_24_25,
                MIGRATION_25_26,
                MIGRATION_26_27
            )
            .build()
    }

    /**
     * Each DAO provider has no scope annotation, so Hilt calls it on every injection. All of them
     * read from the one singleton AppDatabase, and each line only forwards to the matching
     * accessor on it.
     */
    @Provides fun provideBusinessDao(database: AppDatabase): BusinessDao = database.businessDao()
    @Provides fun provideBranchDao(database: AppDatabase): BranchDao = database.branchDao()
    @Provides fun provideBranchAccessDao(database: AppDatabase): BranchAccessDao = database.branchAccessDao()
    @Provides fun provideUserDao(database: AppDatabase): UserDao = database.userDao()
    @Provides fun provideProductDao(database: AppDatabase): ProductDao = database.productDao()
    @Provides fun provideSetupDao(database: AppDatabase): SetupDao = database.setupDao()
    @Provides fun provideInventoryMovementDao(database: AppDatabase): InventoryMovementDao = database.inventoryMovementDao()
    @Provides fun provideInventoryWriteDao(database: AppDatabase): InventoryWriteDao = database.inventoryWriteDao()
    @Provides fun provideSaleDao(database: AppDatabase): SaleDao = database.saleDao()
    @Provides fun provideSalesWriteDao(database: AppDatabase): SalesWriteDao = database.salesWriteDao()
    @Provides fun provideCustomerDao(database: AppDatabase): CustomerDao = database.customerDao()
    @Provides fun provideSaleReturnDao(database: AppDatabase): SaleReturnDao = database.saleReturnDao()
    @Provides fun provideExpenseDao(database: AppDatabase): ExpenseDao = database.expenseDao()
    @Provides fun provideSupplierDao(database: AppDatabase): SupplierDao = database.supplierDao()
    @Provides fun providePurchaseWriteDao(database: AppDatabase): PurchaseWriteDao = database.purchaseWriteDao()
    @Provides fun provideCloudSyncDao(database: AppDatabase): CloudSyncDao = database.cloudSyncDao()
    @Provides fun provideBatchDao(database: AppDatabase): BatchDao = database.batchDao()
    @Provides fun provideStockTransferDao(database: AppDatabase): StockTransferDao = database.stockTransferDao()
    @Provides fun provideTenantResetDao(database: AppDatabase): TenantResetDao = database.tenantResetDao()

    /**
     * Follows the same unscoped forwarding pattern; the DAO type must have a matching accessor on
     * AppDatabase for this to compile.
     */
    @Provides fun provideHeldSaleDao(database: AppDatabase): HeldSaleDao = database.heldSaleDao()

    @Provides fun provideAuditDao(database: AppDatabase): AuditDao = database.auditDao()

    /**
     * A class injecting ReceiptSecurityDao gets it from the same database instance as the sales
     * and audit DAOs above.
     */
    @Provides fun provideReceiptSecurityDao(database: AppDatabase): ReceiptSecurityDao = database.receiptSecurityDao()
}
