/*
 * Links one returned sale item to a stock batch with a Double quantity, starting in PENDING sync
 * state.
 */
package com.evvetro.pos.data.local.entity

data class SaleReturnItemBatchAllocationEntity(
    val id: String,
    val saleReturnItemId: String,
    val businessId: String,
    val stockBatchId: String,
    val quantity: Double,
    val createdAt: Long,
    val syncState: String = "PENDING",
)
