/*
 * Snapshot of supplier totals: balance rows, counts, outstanding and monthly purchase sums, and
 * aging buckets.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.model.SupplierBalanceRow

/**
 * The aging fields default to zero, so callers can build it without computing aging.
 */
data class SupplierOverview(
    val suppliers: List<SupplierBalanceRow>,
    val supplierCount: Int,
    val activeSupplierCount: Int,
    val creditorCount: Int,
    val outstandingMinor: Long,
    val monthPurchasesMinor: Long,
    val monthPurchaseCount: Int,
    val ageCurrentMinor: Long = 0,
    val age31To60Minor: Long = 0,
    val age61To90Minor: Long = 0,
    val age90PlusMinor: Long = 0,
    val oldestOutstandingDays: Int = 0
)
