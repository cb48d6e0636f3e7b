package com.evvetro.pos.data.repository

/**
 * dayKey is compared as plain text when SupplierRepository.loadPurchaseWorkspace orders the trend.
 */
data class SupplierPurchaseTrend(
    val dayKey: String,
    val receiptCount: Int,
    val totalMinor: Long,
)
