/*
 * Gathers seventeen repositories and one AppRuntimeStore into a single immutable holder, so
 * callers can pass every service through one value rather than eighteen separate parameters.
 */
package com.evvetro.pos.ui.app

import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthRepository
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.BranchAccessRepository
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.CustomerRepository
import com.evvetro.pos.data.repository.EmergencyRecoveryRepository
import com.evvetro.pos.data.repository.ExpenseRepository
import com.evvetro.pos.data.repository.GlobalSearchRepository
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.data.repository.ReceiptSecurityRepository
import com.evvetro.pos.data.repository.ReportsRepository
import com.evvetro.pos.data.repository.SalesRepository
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SupplierRepository
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.data.repository.UserManagementRepository

/**
 * As a data class, its equals, hashCode and toString are built from all eighteen properties, so
 * two holders are equal only when each pair of services is equal. Every property is a val, so a
 * holder's references never change after construction. copy() returns a new holder with one
 * service replaced and the other seventeen kept.
 */
data class AppServices(
    val auth: AuthRepository,
    val recovery: EmergencyRecoveryRepository,
    val audit: AuditRepository,
    val inventory: InventoryRepository,
    val sales: SalesRepository,
    val customers: CustomerRepository,
    val reports: ReportsRepository,
    val expenses: ExpenseRepository,
    val suppliers: SupplierRepository,
    val users: UserManagementRepository,
    val settings: SettingsRepository,
    val printer: ThermalPrinterRepository,
    val backup: BackupRepository,
    val branches: BranchAccessRepository,
    val cloud: CloudSyncRepository,
    val receiptSecurity: ReceiptSecurityRepository,
    val search: GlobalSearchRepository,
    val runtime: AppRuntimeStore
)
