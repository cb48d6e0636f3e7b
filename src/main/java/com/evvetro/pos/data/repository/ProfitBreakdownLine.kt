package com.evvetro.pos.data.repository

/** One line in a profit breakdown report. */
data class ProfitBreakdownLine(
    val line: String,
    val amountMinor: Long,
    val marginPercent: Double?,
    val explanation: String,
)
