/*
 * Describes one return settlement: the type defaults to "REFUND", and the method and reference are
 * optional.
 */
package com.evvetro.pos.data.repository

data class ReturnSettlementRequest(
    val settlementType: String = "REFUND",
    val paymentMethod: String? = null,
    val amountMinor: Long,
    val referenceNumber: String? = null,
)
