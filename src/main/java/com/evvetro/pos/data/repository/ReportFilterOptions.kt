/*
 * Holds the selectable choices for each report filter, one list per filter.
 */
package com.evvetro.pos.data.repository

data class ReportFilterOptions(
    val cashiers: List<ReportFilterOption>,
    val paymentMethods: List<ReportFilterOption>,
    val statuses: List<ReportFilterOption>
)
