package com.evvetro.pos.data.repository

/**
 * SupplierRepository.loadPurchaseWorkspace orders these by totalMinor alone, ignoring
 * lastReceivedAt.
 */
data class SupplierPurchaseRanking(
    val id: String,
    val name: String,
    val receiptCount: Int,
    val totalMinor: Long,
    val lastReceivedAt: Long,
)
