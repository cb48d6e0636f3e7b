package com.evvetro.pos.data.repository

/**
 * Outstanding credit split into aging buckets.
 * All monetary amounts in minor currency units.
 */
data class CreditAgingSnapshot(
    val currentMinor: Long,
    val days31To60Minor: Long,
    val days61To90Minor: Long,
    val days90PlusMinor: Long,
    /** Timestamp of the oldest outstanding amount, null if none */
    val oldestOutstandingAt: Long?,
    val oldestOutstandingDays: Int
)
