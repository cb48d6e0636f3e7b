package com.evvetro.pos.ui.reports

/**
 * All display fields are strings; highlight stays false unless set.
 */
private data class Metric(
    val key: String,
    val title: String,
    val value: String,
    val subtitle: String,
    val highlight: Boolean = false
)
