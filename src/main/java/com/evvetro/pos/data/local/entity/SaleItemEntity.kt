package com.evvetro.pos.data.local.entity

/** One line of a sale; table `sale_items`. Money fields are Long minor-unit amounts. */
data class SaleItemEntity(
    val id: String,
    val saleId: String,
    val businessId: String,
    val productId: String,
    val productName: String,
    val sku: String,
    val unitName: String,
    val quantity: Double,
    val unitPriceMinor: Long,
    val unitCostMinor: Long,
    val lineSubtotalMinor: Long,
    val discountMinor: Long = 0,
    val lineTotalMinor: Long,
    val createdAt: Long,
    val syncState: String = "PENDING",
    val lineTaxMinor: Long = 0,
    val lineProfitMinor: Long = 0,
    val saleUnit: String = "piece",
    val unitMultiplier: Double = 1.0,
    val priceTier: String = "retail",
)
