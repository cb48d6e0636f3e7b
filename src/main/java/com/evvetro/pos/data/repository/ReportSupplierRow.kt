/*
 * A per-supplier report line totalling purchases, payments and the amount still outstanding.
 */
package com.evvetro.pos.data.repository

data class ReportSupplierRow(
    val supplierId: String,
    val supplierName: String,
    val purchaseCount: Int,
    val purchasesMinor: Long,
    val paymentsMinor: Long,
    val outstandingMinor: Long,
    val status: String
)
