/*
 * Holds one supplier's purchase count and totalMinor, keyed by supplierId.
 */
package com.evvetro.pos.data.repository

data class SupplierPurchasePerformance(
    val supplierId: String,
    val supplierName: String,
    val purchaseCount: Int,
    val totalMinor: Long,
)
