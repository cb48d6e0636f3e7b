/*
 * Holds one line of a purchase, tied to it by purchaseId, with quantity as a Double and costs as
 * Long minor units.
 */
package com.evvetro.pos.data.local.entity

/**
 * Unless given, receivedUnit is piece, unitMultiplier is 1.0, and the purchase-side quantity and
 * unit cost are null.
 */
data class PurchaseItemEntity(
    val id: String,
    val purchaseId: String,
    val businessId: String,
    val productId: String,
    val productName: String,
    val unitName: String,
    val quantity: Double,
    val unitCostMinor: Long,
    val lineTotalMinor: Long,
    val createdAt: Long,
    val syncState: String = "PENDING",
    val receivedUnit: String = "piece",
    val unitMultiplier: Double = 1.0,
    val purchaseQuantity: Double? = null,
    val purchaseUnitCostMinor: Long? = null,
    val stockBatchId: String? = null
)
