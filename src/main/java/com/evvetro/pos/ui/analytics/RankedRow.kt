package com.evvetro.pos.ui.analytics

/**
 * Unlike AnalyticsMetric, the value stays a raw Long, so rows can be compared numerically.
 */
private data class RankedRow(
    val title: String,
    val detail: String,
    val valueMinor: Long,
)
