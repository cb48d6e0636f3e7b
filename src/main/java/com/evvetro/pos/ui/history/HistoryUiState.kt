/*
 * Keeps all of the sale-history screen's UI state in one object whose properties are Compose
 * state, so a write recomposes any reader. It covers the current view, filters, custom date
 * bounds, paging, loading flags and the selected sale or return receipt. isBusy is derived from
 * two of the loading flags.
 */
package com.evvetro.pos.ui.history

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.evvetro.pos.data.local.model.SaleHistoryRow
import com.evvetro.pos.data.repository.ReturnReceiptDetails
import com.evvetro.pos.data.repository.SaleDetails

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryUiState(initialDateFilter: HistoryDateFilter = HistoryDateFilter.TODAY) {
    var view by mutableStateOf(HistoryView.LIST)
    var history by mutableStateOf<List<SaleHistoryRow>>(emptyList())
    var query by mutableStateOf("")
    var dateFilter by mutableStateOf(initialDateFilter)
    /**
     * Start and end default to the construction date, formatted as yyyy-MM-dd in the default time
     * zone.
     */
    var customStart by mutableStateOf<String?>(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
    var customEnd by mutableStateOf<String?>(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
    var customStartMillis by mutableStateOf<Long?>(null)
    var customEndExclusive by mutableStateOf<Long?>(null)
    var customError by mutableStateOf<String?>(null)
    var statusFilter by mutableStateOf(HistoryStatusFilter.ALL)
    var paymentFilter by mutableStateOf("")
    var customerFilter by mutableStateOf("")
    var pendingCsv by mutableStateOf<String?>(null)
    /**
     * Paging starts at page 0 with a default of 25 rows per page.
     */
    var page by mutableIntStateOf(0)
    var pageSize by mutableIntStateOf(25)
    /**
     * loading starts true, so isBusy also reads true until something clears it.
     */
    var loading by mutableStateOf(true)
    var detailsLoading by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)
    var selectedDetails by mutableStateOf<SaleDetails?>(null)
    var selectedReturnReceipt by mutableStateOf<ReturnReceiptDetails?>(null)
    var showCancelDialog by mutableStateOf(false)
    var actionBusy by mutableStateOf(false)
    /**
     * Recomputed on every read, and actionBusy plays no part in it.
     */
    val isBusy: Boolean get() = loading || detailsLoading
}
