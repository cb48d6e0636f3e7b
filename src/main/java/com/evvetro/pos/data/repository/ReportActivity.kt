/*
 * Immutable record of one report entry: its time, title, detail, amount and reversal flag.
 */
package com.evvetro.pos.data.repository

data class ReportActivity(
    val id: String,
    val occurredAt: Long,
    val title: String,
    val detail: String,
    val amountMinor: Long,
    val isReversal: Boolean
)
