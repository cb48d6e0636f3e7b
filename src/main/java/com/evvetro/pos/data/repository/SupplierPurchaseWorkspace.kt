/*
 * Groups one ReportRange's purchases, their items and supplier balance rows with the summary,
 * rankings and trend built from them.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.model.SupplierBalanceRow

/**
 * Equality compares every list and map field, and copy() is shallow, so copies share the same
 * collection instances.
 */
data class SupplierPurchaseWorkspace(
    val range: ReportRange,
    val purchases: List<PurchaseEntity>,
    val itemsByPurchase: Map<String, List<PurchaseItemEntity>>,
    val supplierRows: List<SupplierBalanceRow>,
    val summary: SupplierPurchaseSummary,
    val topSuppliers: List<SupplierPurchaseRanking>,
    val topProducts: List<SupplierProductRanking>,
    val trend: List<SupplierPurchaseTrend>,
)
