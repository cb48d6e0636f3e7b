package com.evvetro.pos.ui.expenses

import androidx.compose.runtime.mutableStateOf

import com.evvetro.pos.data.repository.ExpenseHistoryPreset
import com.evvetro.pos.data.repository.ReportRange

private class ExpenseRuntimeState(
    initialPreset: ExpenseHistoryPreset?,
    initialSearch: String?,
    todayText: String,
) {
    val destination = mutableStateOf<ExpenseDestination>(ExpenseDestination.List)
    /**
     * Falls back to TODAY when no initial preset is given.
     */
    val preset = mutableStateOf(initialPreset ?: ExpenseHistoryPreset.TODAY)
    /**
     * Both custom bounds start as today's text. customRange stays null until it is set.
     */
    val customStart = mutableStateOf(todayText)
    val customEnd = mutableStateOf(todayText)
    val customRange = mutableStateOf<ReportRange?>(null)
    val search = mutableStateOf(initialSearch.orEmpty())
}
