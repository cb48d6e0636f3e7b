/*
 * One return in a report, with its refund amounts split into value, credit reversal, settled
 * refund and store credit.
 */
package com.evvetro.pos.data.repository

data class ReportReturnRow(
    val returnId: String,
    val returnNumber: String,
    val saleNumber: String,
    val returnType: String,
    val refundMethod: String,
    val itemCount: Int,
    val returnValueMinor: Long,
    val creditReversalMinor: Long,
    val settledRefundMinor: Long,
    val storeCreditMinor: Long,
    val status: String,
    val occurredAt: Long
)
