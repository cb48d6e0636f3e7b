package com.evvetro.pos.ui.analytics

/**
 * Visual emphasis for a metric; STANDARD is the AnalyticsMetric default.
 */
private enum class MetricTone { STANDARD, POSITIVE, WARNING, DANGER }
