/*
 * Stores one stock transfer between a source and a destination branch as a Room row: dispatch time
 * is required, while receiver and receive time may be null; status defaults to IN_TRANSIT.
 */
package com.evvetro.pos.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index serves lookups by business together with dispatch time; the others serve
 * lookups by transfer number or either branch.
 */
@Entity(
    tableName = "stock_transfers",
    indices = [Index(value = ["businessId", "dispatchedAt"]), Index("transferNumber"), Index("sourceBranchId"), Index("destinationBranchId")],
)
data class StockTransferEntity(
    @PrimaryKey val id: String,
    val businessId: String,
    val transferNumber: String,
    val sourceBranchId: String,
    val destinationBranchId: String,
    val status: String = "IN_TRANSIT",
    val note: String? = null,
    val dispatchedByUserId: String? = null,
    val dispatchedAt: Long,
    val receivedByUserId: String? = null,
    val receivedAt: Long? = null,
    val createdAt: Long,
    val updatedAt: Long,
    val syncState: String = "PENDING",
)
