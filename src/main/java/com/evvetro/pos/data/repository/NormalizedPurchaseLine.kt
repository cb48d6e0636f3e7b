package com.evvetro.pos.data.repository

/**
 * Money fields are whole minor units in Long; quantities are Double so fractional amounts fit.
 */
private data class NormalizedPurchaseLine(
    val productId: String,
    val productName: String,
    val unitName: String,
    val trackStock: Boolean,
    val baseQuantity: Double,
    val baseUnitCostMinor: Long,
    val receivedUnit: String,
    val unitMultiplier: Double,
    val purchaseQuantity: Double,
    val purchaseUnitCostMinor: Long,
    val lineTotalMinor: Long,
    val lotNumber: String?,
    val manufacturedAt: Long?,
    val expiryAt: Long?,
)
