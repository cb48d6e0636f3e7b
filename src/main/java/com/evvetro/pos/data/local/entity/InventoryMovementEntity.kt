/*
 * Maps one stock change for a product in a business to a Room table row. A row can carry a unit
 * cost, a reference, a batch and a branch. New rows default to a PENDING sync state and an empty
 * branch id.
 */
package com.evvetro.pos.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "inventory_movements",
    indices = [
        Index("businessId"),
        Index("productId"),
        Index("referenceId"),
    ],
)
/**
 * stockBatchId is stored in the column stock_batch_id, so raw SQL queries must use that name.
 * Every other field's column matches its property name.
 */
data class InventoryMovementEntity(
    @PrimaryKey val id: String,
    val businessId: String,
    val productId: String,
    val movementType: String,
    val quantityDelta: Double,
    val unitCostMinor: Long? = null,
    val referenceType: String? = null,
    val referenceId: String? = null,
    val note: String? = null,
    val createdByUserId: String? = null,
    val occurredAt: Long,
    val createdAt: Long,
    val syncState: String = "PENDING",
    /** If set, the inventory movement rolls up to this batch. */
    @ColumnInfo(name = "stock_batch_id") val stockBatchId: String? = null,
    @ColumnInfo(name = "branchId", defaultValue = "") val branchId: String = "",
)
