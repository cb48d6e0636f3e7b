/*
 * Groups the entity rows prepared for one purchase: the purchase, its items, ledger entries,
 * inventory movements, stock batches and product rows.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

/**
 * As a data class, equals, hashCode and copy cover all seven fields, including both product lists.
 */
internal data class PreparedPurchase(
    val purchase: PurchaseEntity,
    val items: List<PurchaseItemEntity>,
    val ledgerEntries: List<SupplierLedgerEntryEntity>,
    val movements: List<InventoryMovementEntity>,
    val batches: List<StockBatchEntity>,
    val productUpdates: List<ProductEntity>,
    val expectedProducts: List<ProductEntity>
)
