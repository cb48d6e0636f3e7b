/*
 * Holds the outcome of one trust sync run: success flag, counts and message.
 */
package com.evvetro.pos.data.repository

data class ReceiptTrustSyncResult(
    val success: Boolean,
    val anchoredThisRun: Int,
    val pending: Int,
    val message: String
)
