/*
 * Groups one purchase with its item rows and, when present, a supplier balance row into one
 * receipt value.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.model.SupplierBalanceRow

/**
 * A null supplier means no supplier balance row is attached to this receipt.
 */
data class PurchaseReceiptDetails(
    val purchase: PurchaseEntity,
    val items: List<PurchaseItemEntity>,
    val supplier: SupplierBalanceRow?,
)
