/*
 * Holds one product's item performance figures: sold, returned and net quantities, plus revenue,
 * cost, profit and margin.
 */
package com.evvetro.pos.data.repository

data class ReportItemPerformanceRow(
    val productId: String,
    val productName: String,
    val sku: String,
    val quantitySold: Double,
    val quantityReturned: Double,
    val netQuantity: Double,
    val averageSellMinor: Long,
    val revenueMinor: Long,
    val costMinor: Long,
    val profitMinor: Long,
    val marginPercent: Double
)
