package com.evvetro.pos.data.repository

/**
 * Batch dates for one line as Long values; either may be null.
 */
private data class PurchaseBatchDates(
    val manufacturedAt: Long?,
    val expiryAt: Long?,
)
