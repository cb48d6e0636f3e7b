/*
 * Stores one received batch of a product as a Room row, keeping lot, dates, unit cost and both
 * received and remaining quantity, with status and sync state defaulting to ACTIVE and PENDING.
 */
package com.evvetro.pos.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Separate single-column indices let queries filter by business, product or receive time.
 */
@Entity(
    tableName = "stock_batches",
    indices = [Index("businessId"), Index("productId"), Index("receivedAt")]
)
data class StockBatchEntity(
    @PrimaryKey val id: String,
    val businessId: String,
    val productId: String,
    val sourceType: String = "manual",
    val sourceId: String? = null,
    val lotNumber: String? = null,
    val manufacturedAt: Long? = null,
    val expiryAt: Long? = null,
    val unitCostMinor: Long = 0,
    val originalQuantity: Double,
    val remainingQuantity: Double,
    val receivedAt: Long,
    val status: String = "ACTIVE",
    val createdAt: Long,
    val updatedAt: Long,
    val syncState: String = "PENDING",
    val branchId: String = "",
)
