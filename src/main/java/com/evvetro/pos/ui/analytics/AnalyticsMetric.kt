package com.evvetro.pos.ui.analytics

/**
 * One summary tile; value arrives preformatted as text, and tone defaults to STANDARD.
 */
private data class AnalyticsMetric(
    val label: String,
    val value: String,
    val iconRes: Int,
    val tone: MetricTone = MetricTone.STANDARD,
)
