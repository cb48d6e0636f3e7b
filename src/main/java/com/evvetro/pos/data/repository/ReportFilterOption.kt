package com.evvetro.pos.data.repository

/**
 * One choice in a report filter: value is what ReportFilters holds, label is what the user sees.
 */
data class ReportFilterOption(
    val value: String,
    val label: String
)
