/*
 * Per-user sales totals in minor units, with gross, reversed and net amounts.
 */
package com.evvetro.pos.data.repository

data class CashierPerformance(
    val userId: String,
    val displayName: String,
    val transactionCount: Int,
    val grossMinor: Long,
    val reversedMinor: Long,
    val netMinor: Long
)
