package com.evvetro.pos.data.repository

/**
 * SupplierRankingTotalDescendingComparator orders these by totalMinor alone, ignoring
 * lastReceivedAt.
 */
data class SupplierPurchaseRanking(
    val id: String,
    val name: String,
    val receiptCount: Int,
    val totalMinor: Long,
    val lastReceivedAt: Long,
)
