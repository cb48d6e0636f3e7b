/*
 * Holds an inventory snapshot: product rows plus precomputed stock and expiry counts, the ids
 * behind the expiry counts, and total cost and retail values in minor units.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.model.InventoryProductRow

/**
 * The two defaulted fields let callers build an overview without expiry or archive data.
 */
data class InventoryOverview(
    val products: List<InventoryProductRow>,
    val totalProducts: Int,
    val trackedProducts: Int,
    val lowStockCount: Int,
    val outOfStockCount: Int,
    val expiredCount: Int,
    val expiringSoonCount: Int,
    val expiredProductIds: Set<String>,
    val expiringSoonProductIds: Set<String>,
    val totalCostValueMinor: Long,
    val totalRetailValueMinor: Long,
    /**
     * Effective expiry per product id.
     */
    val effectiveExpiry: Map<String, Long> = emptyMap(),
    /**
     * Archived product rows; empty unless supplied.
     */
    val archivedProducts: List<InventoryProductRow> = emptyList(),
)
