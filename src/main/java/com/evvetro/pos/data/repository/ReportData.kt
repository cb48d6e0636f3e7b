package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.ExpenseEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.local.entity.SaleReturnEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.local.model.CustomerBalanceRow
import com.evvetro.pos.data.local.model.SupplierBalanceRow

/**
 * Private at top level, so only code in this file can build or read it. The lists and the id-keyed
 * maps are separate fields with no check tying them together; whoever builds one must keep them
 * consistent. Payments and returns map a sale id to a list, so one sale may have several.
 */
private data class ReportData(
    val sales: List<SaleEntity>,
    val saleItems: List<SaleItemEntity>,
    val salePayments: List<SalePaymentEntity>,
    val returns: List<SaleReturnEntity>,
    val returnItems: List<SaleReturnItemEntity>,
    val customerLedger: List<CustomerLedgerEntryEntity>,
    val expenses: List<ExpenseEntity>,
    val purchases: List<PurchaseEntity>,
    val supplierLedger: List<SupplierLedgerEntryEntity>,
    val suppliers: List<SupplierBalanceRow>,
    val customers: List<CustomerBalanceRow>,
    val users: List<UserEntity>,
    val inventory: InventoryOverview,
    val allSalesById: Map<String, SaleEntity>,
    val allSaleItemsById: Map<String, SaleItemEntity>,
    val allPaymentsBySaleId: Map<String, List<SalePaymentEntity>>,
    val allReturnsBySaleId: Map<String, List<SaleReturnEntity>>,
    val untrackedProductIds: Set<String>,
)
