package com.evvetro.pos.ui.audit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.repository.AuditDatePreset
import com.evvetro.pos.data.repository.AuditPage
import com.evvetro.pos.util.ReportExportFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private class AuditUiState {
    var search by mutableStateOf("")
    var eventType by mutableStateOf("")
    var entityType by mutableStateOf("")
    var actor by mutableStateOf("")
    var platform by mutableStateOf("")
    var datePreset by mutableStateOf(AuditDatePreset.THIS_MONTH)

    /**
     * Locale.US keeps the digits ASCII, so the text stays yyyy-MM-dd whatever the device locale.
     * Both bounds start as today's date.
     */
    var customStart by mutableStateOf<String?>(
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    )

    var customEnd by mutableStateOf<String?>(
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    )

    /**
     * Half-open range: the start is inclusive and the end exclusive, so one day ends exactly where
     * the next begins.
     */
    var customStartInclusive by mutableStateOf<Long?>(null)
    var customEndExclusive by mutableStateOf<Long?>(null)
    var customError by mutableStateOf<String?>(null)

    var pageIndex by mutableIntStateOf(0)
    var pageSize by mutableIntStateOf(25)
    var page by mutableStateOf<AuditPage?>(null)

    var selected by mutableStateOf<AuditLogEntity?>(null)
    var loading by mutableStateOf(true)
    var error by mutableStateOf<String?>(null)

    var refreshNonce by mutableIntStateOf(0)
    var refreshFeedback by mutableStateOf(false)

    var exportFormat by mutableStateOf(ReportExportFormat.CSV)
    var showExportReason by mutableStateOf(false)
    var exportReason by mutableStateOf("")
    var pendingCsv by mutableStateOf<String?>(null)
    var pendingExportFormat by mutableStateOf(ReportExportFormat.CSV)

    /**
     * Leaves pageSize, the custom date text and the export state untouched. Only the parsed bounds
     * and their error are cleared.
     */
    fun resetFilters() {
        search = ""
        eventType = ""
        entityType = ""
        actor = ""
        platform = ""
        datePreset = AuditDatePreset.THIS_MONTH

        customStartInclusive = null
        customEndExclusive = null
        customError = null

        pageIndex = 0
        selected = null
    }
}
