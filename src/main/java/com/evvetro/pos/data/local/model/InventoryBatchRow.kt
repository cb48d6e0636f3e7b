/*
 * Wraps a stock batch with purchase, invoice and supplier details, each defaulting to null when
 * absent.
 */
package com.evvetro.pos.data.local.model

import com.evvetro.pos.data.local.entity.StockBatchEntity

data class InventoryBatchRow(
    val batch: StockBatchEntity,
    val purchaseNumber: String? = null,
    val invoiceNumber: String? = null,
    val supplierName: String? = null
)
