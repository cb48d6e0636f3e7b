package com.evvetro.pos.data.repository

/**
 * dayKey is compared as plain text by SupplierTrendDayKeyComparator.
 */
data class SupplierPurchaseTrend(
    val dayKey: String,
    val receiptCount: Int,
    val totalMinor: Long,
)
