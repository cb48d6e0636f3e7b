/*
 * Holds receipt and supplier counts with totalMinor and averageMinor figures.
 */
package com.evvetro.pos.data.repository

data class SupplierPurchaseSummary(
    val receiptCount: Int,
    val supplierCount: Int,
    val totalMinor: Long,
    val averageMinor: Long,
)
