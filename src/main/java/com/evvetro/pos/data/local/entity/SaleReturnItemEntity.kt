/*
 * Holds one returned line of a sale as an immutable record, linking it to its return, the original
 * sale and sale item, and the product, with money amounts kept as Long values.
 */
package com.evvetro.pos.data.local.entity

/**
 * When only the required fields are given, syncState starts as "PENDING", the item returns to
 * stock as "SELLABLE" with multiplier 1.0, and subtotal, discount, tax and cost default to zero.
 */
data class SaleReturnItemEntity(
    val id: String,
    val returnId: String,
    val saleId: String,
    val saleItemId: String,
    val productId: String,
    val productName: String,
    val unitName: String,
    val quantity: Double,
    val unitPriceMinor: Long,
    val refundMinor: Long,
    val createdAt: Long,
    val syncState: String = "PENDING",
    val subtotalMinor: Long = 0L,
    val discountMinor: Long = 0L,
    val taxMinor: Long = 0L,
    val costMinor: Long = 0L,
    val returnToStock: Boolean = true,
    val disposition: String = "SELLABLE",
    val saleUnit: String = "piece",
    val unitMultiplier: Double = 1.0,
    val priceTier: String = "retail",
)
