/*
 * Groups one payment method's transaction count with its gross, reversed and net amounts as Longs.
 */
package com.evvetro.pos.data.repository

data class PaymentBreakdown(
    val paymentMethod: String,
    val transactionCount: Int,
    val grossMinor: Long,
    val reversedMinor: Long,
    val netMinor: Long,
)
