package com.evvetro.pos.data.repository

/**
 * File-private, so only code in this file can construct or read it.
 */
private data class SupplierMetrics(
    val purchasesMinor: Long,
    val paymentsMinor: Long,
    val outstandingMinor: Long,
    val creditorCount: Int,
    val purchasePerformance: List<SupplierPurchasePerformance>
)
