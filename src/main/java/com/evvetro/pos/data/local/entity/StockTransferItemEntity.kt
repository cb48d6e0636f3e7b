/*
 * Describes one product line of a stock transfer: a Double quantity, optional source and
 * destination batch ids, lot number and dates. Unit cost defaults to zero and sync state to
 * PENDING.
 */
package com.evvetro.pos.data.local.entity

data class StockTransferItemEntity(
    val id: String,
    val businessId: String,
    val transferId: String,
    val productId: String,
    val quantity: Double,
    val sourceStockBatchId: String? = null,
    val destinationStockBatchId: String? = null,
    val lotNumber: String? = null,
    val manufacturedAt: Long? = null,
    val expiryAt: Long? = null,
    val unitCostMinor: Long = 0,
    val createdAt: Long,
    val updatedAt: Long,
    val syncState: String = "PENDING"
)
