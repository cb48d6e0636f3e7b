package com.evvetro.pos.data.local.entity

/** Quantity of a stock batch allocated to a sale item. */
data class SaleItemBatchAllocationEntity(
    val id: String,
    val saleItemId: String,
    val businessId: String,
    val stockBatchId: String,
    val quantity: Double,
    val createdAt: Long,
    val syncState: String = "PENDING",
)
