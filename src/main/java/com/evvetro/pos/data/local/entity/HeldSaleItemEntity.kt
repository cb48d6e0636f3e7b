/*
 * Holds one product line as an immutable record that refers to its sale through heldSaleId.
 */
package com.evvetro.pos.data.local.entity

/**
 * Quantity and unitMultiplier are Double, while the prices stay Long.
 */
data class HeldSaleItemEntity(
    val id: String,
    val heldSaleId: String,
    val businessId: String,
    val productId: String,
    val productName: String,
    val sku: String,
    val quantity: Double,
    val saleUnit: String,
    val priceTier: String,
    val unitMultiplier: Double,
    val unitTotalPriceMinor: Long,
    val lineTotalMinor: Long,
    val createdAt: Long
)
