/*
 * Holds the reports screen's Compose-observable state: the chosen preset and tab, the active
 * range, the loaded snapshot with its loading and error flags, the custom date inputs, the list
 * filters and the paging.
 */
package com.evvetro.pos.ui.reports

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.evvetro.pos.data.repository.ReportPreset
import com.evvetro.pos.data.repository.ReportRange
import com.evvetro.pos.data.repository.ReportRanges
import com.evvetro.pos.data.repository.ReportsSnapshot

class ReportsUiState(todayText: String) {
    var selectedPreset by mutableStateOf(ReportPreset.THIS_MONTH)
    var selectedSection by mutableStateOf(ReportSectionTab.TRANSACTIONS)
    /**
     * Starts on this month to match the default preset; the refresh path reads this range, not
     * selectedPreset.
     */
    var activeRange: ReportRange by mutableStateOf(ReportRanges.thisMonth())
    var snapshot by mutableStateOf<ReportsSnapshot?>(null)
    /**
     * Starts true while snapshot is still null, before any load has run.
     */
    var loading by mutableStateOf(true)
    var errorMessage by mutableStateOf<String?>(null)
    /**
     * Both custom dates start as the constructor's text.
     */
    var customStart by mutableStateOf(todayText)
    var customEnd by mutableStateOf(todayText)
    var customError by mutableStateOf<String?>(null)
    var search by mutableStateOf("")
    var cashierFilter by mutableStateOf("")
    var paymentFilter by mutableStateOf("")
    var statusFilter by mutableStateOf("")
    var page by mutableIntStateOf(0)
    var pageSize by mutableIntStateOf(25)

    /**
     * Sets page back to 0 and leaves pageSize unchanged.
     */
    fun resetPage() {
        page = 0
    }
}
