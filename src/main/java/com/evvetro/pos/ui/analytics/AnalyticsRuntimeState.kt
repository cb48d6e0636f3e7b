package com.evvetro.pos.ui.analytics

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.evvetro.pos.data.repository.ReportPreset
import com.evvetro.pos.data.repository.ReportRange
import com.evvetro.pos.data.repository.ReportsRepository

private class AnalyticsRuntimeState(
    repository: ReportsRepository,
    defaultSection: AnalyticsSection,
    todayText: String,
) {
    val preset = mutableStateOf(ReportPreset.THIS_MONTH)
    /**
     * Seeded from the same THIS_MONTH preset so range and preset agree at start; later preset
     * changes must update both.
     */
    val activeRange: MutableState<ReportRange> = mutableStateOf(repository.rangeForPreset(ReportPreset.THIS_MONTH))
    /**
     * Custom bounds both start at todayText, a one-day span until edited.
     */
    val customStart = mutableStateOf(todayText)
    val customEnd = mutableStateOf(todayText)
    val section = mutableStateOf(defaultSection)
}
