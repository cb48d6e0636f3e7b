/*
 * Holds one payment activity line: a count and total per payment method.
 */
package com.evvetro.pos.data.repository

data class ReportPaymentActivityRow(
    val summaryType: String,
    val paymentMethod: String,
    val transactionCount: Int,
    val totalMinor: Long
)
