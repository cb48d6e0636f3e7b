/*
 * Immutable per-customer row with credit issued, collections, outstanding, limit and a status
 * string. The available credit is nullable, so it may be absent.
 */
package com.evvetro.pos.data.repository

data class ReportCreditRow(
    val customerId: String,
    val customerName: String,
    val phone: String,
    val creditIssuedMinor: Long,
    val collectionsMinor: Long,
    val outstandingMinor: Long,
    val creditLimitMinor: Long,
    val availableCreditMinor: Long?,
    val status: String
)
