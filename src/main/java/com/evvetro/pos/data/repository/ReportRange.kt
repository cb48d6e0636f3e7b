/*
 * A half-open time window for a report, with its display label.
 */
package com.evvetro.pos.data.repository

data class ReportRange(
    val startInclusive: Long,
    val endExclusive: Long,
    val label: String
)
