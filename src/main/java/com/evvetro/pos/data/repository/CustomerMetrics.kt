package com.evvetro.pos.data.repository

/**
 * Visible only inside this file; amounts are Long, the count Int.
 */
private data class CustomerMetrics(
    val creditSalesMinor: Long,
    val debtorCollectionsMinor: Long,
    val outstandingMinor: Long,
    val debtorCount: Int,
)
