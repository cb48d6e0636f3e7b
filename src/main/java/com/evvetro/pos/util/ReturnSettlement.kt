/*
 * Holds one return settlement row: its type, tender, amount in minor units and reference.
 */
package com.evvetro.pos.util

data class ReturnSettlement(
    val settlementType: String,
    val paymentMethod: String,
    val amountMinor: Long,
    val referenceNumber: String = "",
)
