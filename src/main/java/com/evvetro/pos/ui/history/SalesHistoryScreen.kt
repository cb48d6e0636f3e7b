/*
 * Runs a point-of-sale sales-history screen in Jetpack Compose: a list of past sales filtered and
 * paged in memory, one sale's detail, reprinted and shared receipts, item returns and cancellation
 * of a whole sale. Every view reads and writes one HistoryUiState that AppRuntimeStore hands out
 * under the key "history", so filters, page, selection and current view live in that object rather
 * than in local remembers. SalesHistoryScreen picks the view from state.view and its loaded data,
 * and wires callbacks that launch coroutines calling SalesRepository. Returns and cancellations
 * both end in afterReversal, which reports the outcome and then reloads the sale and the list
 * through loadSaleDetailsInto and loadHistoryInto. The list view runs filterHistory, pages the
 * result and can export the filtered rows as CSV through salesHistoryCsv and a document picker.
 */
package com.evvetro.pos.ui.history

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.model.SaleHistoryRow
import com.evvetro.pos.data.repository.AuthRepository
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ReceiptPreferences
import com.evvetro.pos.data.repository.ReportPreset
import com.evvetro.pos.data.repository.ReportRangeResult
import com.evvetro.pos.data.repository.ReportRanges
import com.evvetro.pos.data.repository.ReturnReceiptDetails
import com.evvetro.pos.data.repository.ReturnSettlementRequest
import com.evvetro.pos.data.repository.SaleDetails
import com.evvetro.pos.data.repository.SaleReturnActionResult
import com.evvetro.pos.data.repository.SalesPolicyPreferences
import com.evvetro.pos.data.repository.SalesRepository
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.data.repository.effectiveSaleStatus
import com.evvetro.pos.ui.app.AppRuntimeStore
import com.evvetro.pos.ui.components.WtComboOption
import com.evvetro.pos.ui.history.ComposableSingletonsSalesHistoryScreenKt as Labels
import com.evvetro.pos.util.BusinessFormatting
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.Numbers
import com.evvetro.pos.util.ReceiptActions
import com.evvetro.pos.util.ReturnMath
import com.evvetro.pos.util.ReturnReceiptActions
import com.evvetro.pos.util.SaleItemPresentation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Past sales of the branch in view: search, filters, paging and CSV export; a sale's detail,
 * receipt, returns and cancellation. authRepo is taken for the shell's call; approvers are
 * verified by SalesRepository itself.
 */
@Composable
fun SalesHistoryScreen(
    session: AuthSession,
    repo: SalesRepository,
    authRepo: AuthRepository,
    settingsRepo: SettingsRepository,
    printerRepo: ThermalPrinterRepository,
    runtimeStore: AppRuntimeStore,
    focusSaleId: String? = null,
    reportPreset: ReportPreset? = null,
    onBack: () -> Unit,
) {
    // Matches the report preset to a date filter by enum name, so a preset named THIS_MONTH
    // selects HistoryDateFilter.THIS_MONTH; a null preset, or a name with no matching entry, falls
    // back to TODAY.
    val presetFilter = HistoryDateFilter.entries.firstOrNull { it.name == reportPreset?.name } ?: HistoryDateFilter.TODAY
    // The lambda builds a HistoryUiState seeded with the preset filter. The state may come from
    // the store rather than from this lambda, so the effect on reportPreset below assigns the
    // filter as well.
    val state = runtimeStore.screenState(session, "history") { HistoryUiState(presetFilter) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keying both remembers below on this revision makes the receipt and sales-policy preferences
    // recompute whenever the settings change, rather than staying fixed while the screen is shown.
    val settingsRevision by settingsRepo.settingsRevision.collectAsState()
    val receiptPreferences = remember(session.businessId, settingsRevision) { settingsRepo.receiptPreferences(session.businessId) }
    val salesPolicy = remember(session.businessId, settingsRevision) { settingsRepo.effectiveSalesPolicyPreferences(session.businessId) }
    // Only decides whether SaleDetailView offers the return and cancel buttons.
    val canReverse = session.can(UserPermissions.REFUND_SALE)

    // Loads the list on first composition and again whenever the business changes. The other
    // effects only adjust filters or open a sale.
    LaunchedEffect(session.businessId) { loadHistoryInto(state, repo, session) }
    // Re-applies the preset each time it changes, which also covers a state object that was built
    // before.
    LaunchedEffect(reportPreset) { if (reportPreset != null) state.dateFilter = presetFilter }
    // A focused sale is loaded and opened in the detail view once it arrives. A null or blank id
    // does nothing.
    LaunchedEffect(focusSaleId) { if (!focusSaleId.isNullOrBlank()) loadSaleDetailsInto(state, repo, session, focusSaleId) }
    // Re-parses the custom From and To texts whenever either text or the date filter changes, and
    // stores the parsed bounds that filterHistory reads. For any other filter it returns early and
    // leaves the stored bounds alone.
    LaunchedEffect(state.dateFilter, state.customStart, state.customEnd) {
        if (state.dateFilter != HistoryDateFilter.CUSTOM) return@LaunchedEffect
        // Null texts are parsed as empty strings, so a field never touched takes the same path as
        // a cleared one.
        when (val result = ReportRanges.custom(state.customStart.orEmpty(), state.customEnd.orEmpty())) {
            is ReportRangeResult.Success -> {
                state.customStartMillis = result.range.startInclusive
                state.customEndExclusive = result.range.endExclusive
                state.customError = null
            }
            is ReportRangeResult.Error -> {
                // Clearing both bounds on an error makes filterHistory return an empty list for
                // CUSTOM, instead of reusing the last valid range.
                state.customStartMillis = null
                state.customEndExclusive = null
                state.customError = result.message
            }
        }
    }

    // Back steps up one level: the list leaves the screen, the detail returns to the list, and the
    // receipt, return-receipt and return-items views return to the sale. Any shown error is
    // cleared first so it does not carry into the next view.
    BackHandler {
        state.errorMessage = null
        when (state.view) {
            HistoryView.LIST -> onBack()
            HistoryView.DETAIL -> state.view = HistoryView.LIST
            else -> state.view = HistoryView.DETAIL
        }
    }

    // The picked file receives the CSV built when the export began; a dismissed picker drops it.
    val csvLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        val csv = state.pendingCsv
        // Cleared before anything is written, so a later picker result can never reuse this CSV.
        state.pendingCsv = null
        // A dismissed picker delivers a null uri, so nothing is written and no toast appears.
        if (uri != null && csv != null) {
            // Counts as saved only when the stream opened and the write finished. A null stream
            // yields false, and any exception thrown while opening or writing becomes false
            // through getOrDefault. toByteArray encodes the text as UTF-8.
            val saved = runCatching {
                context.contentResolver.openOutputStream(uri)?.use { it.write(csv.toByteArray()) } != null
            }.getOrDefault(false)
            Toast.makeText(context, if (saved) "Sales history exported." else "The CSV file could not be saved.", Toast.LENGTH_SHORT).show()
        }
    }

    // Shared ending for returns and cancellations. An error stays on screen in state.errorMessage.
    // A success shows the return number and refund in a toast, closes the cancel dialog, and
    // reloads the sale before the list so that the new return can be found in the fresh details.
    suspend fun afterReversal(saleId: String, result: SaleReturnActionResult, openReturnReceipt: Boolean) {
        when (result) {
            is SaleReturnActionResult.Error -> state.errorMessage = result.message
            is SaleReturnActionResult.Success -> {
                Toast.makeText(context, "${result.returnNumber} recorded: ${Money.formatMinor(result.refundAmountMinor)}.", Toast.LENGTH_SHORT).show()
                state.showCancelDialog = false
                loadSaleDetailsInto(state, repo, session, saleId)
                loadHistoryInto(state, repo, session)
                // Finds the new return by its number in the details just reloaded. If that reload
                // failed, or the number is absent, the id is null and no receipt opens.
                val returnId = state.selectedDetails?.returns?.firstOrNull { it.returnNumber == result.returnNumber }?.id
                // Only the return flow passes true here; a cancellation leaves the user on the
                // sale detail.
                if (openReturnReceipt && returnId != null) loadReturnReceiptDetailsInto(state, repo, session, returnId)
            }
        }
    }

    // Captured once per composition, so the branches below and the callbacks they create each use
    // one non-null snapshot, even if the state changes before a callback runs.
    val details = state.selectedDetails
    val returnReceipt = state.selectedReturnReceipt
    // Each branch needs both its view and the data that view shows. With the data missing, the
    // screen falls back to the list.
    when {
        // The print callbacks launch in the scope from rememberCoroutineScope, which is cancelled
        // when this screen leaves the composition.
        state.view == HistoryView.DETAIL && details != null -> SaleDetailView(
            details = details,
            canReverse = canReverse,
            state = state,
            onPrint = { scope.launch { printSaleReceiptAndReport(printerRepo, details, receiptPreferences, printerRepo.printerPreferences(session.businessId), context) } },
            onShare = { ReceiptActions.share(context, details, receiptPreferences, true) },
            onOpenReturnReceipt = { returnId -> scope.launch { loadReturnReceiptDetailsInto(state, repo, session, returnId) } },
        )

        state.view == HistoryView.RECEIPT && details != null -> ReceiptPreviewView(
            details = details,
            preferences = receiptPreferences,
            state = state,
            onPrint = { scope.launch { printSaleReceiptAndReport(printerRepo, details, receiptPreferences, printerRepo.printerPreferences(session.businessId), context) } },
        )

        state.view == HistoryView.RETURN_RECEIPT && returnReceipt != null -> ReturnReceiptView(
            details = returnReceipt,
            preferences = receiptPreferences,
            state = state,
            onPrint = { scope.launch { printReturnReceiptAndReport(printerRepo, returnReceipt, receiptPreferences, printerRepo.printerPreferences(session.businessId), context) } },
        )

        state.view == HistoryView.RETURN_ITEMS && details != null -> ReturnItemsView(
            details = details,
            policy = salesPolicy,
            state = state,
            onSubmit = { quantities, reason, method, settlements, approver, credential ->
                scope.launch {
                    // While set, actionBusy disables the submit button in ReturnItemsView and the
                    // reprint button, and makes ViewHeader show a progress bar.
                    state.actionBusy = true
                    state.errorMessage = null
                    // The arguments are positional, so their order must match processReturn's
                    // parameters.
                    val result = repo.processReturn(
                        session.businessId, session.userId, details.sale.id, quantities, reason, method, null,
                        settlements, approver, credential
                    )
                    // true asks afterReversal to open the new return's receipt once the sale has
                    // reloaded.
                    afterReversal(details.sale.id, result, true)
                    state.actionBusy = false
                }
            },
        )

        else -> HistoryListView(
            state = state,
            onOpenSale = { saleId -> scope.launch { loadSaleDetailsInto(state, repo, session, saleId) } },
            onRefresh = { scope.launch { loadHistoryInto(state, repo, session) } },
            onExport = { rows ->
                state.pendingCsv = salesHistoryCsv(rows)
                csvLauncher.launch("sales-history-${SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())}.csv")
            },
        )
    }

    // The dialog is drawn over whichever view is current, but only while a sale is loaded.
    if (state.showCancelDialog && details != null) {
        CancelSaleDialog(
            busy = state.actionBusy,
            errorMessage = state.errorMessage,
            onDismiss = { state.showCancelDialog = false },
            onConfirm = { reason, approver, credential ->
                scope.launch {
                    state.actionBusy = true
                    state.errorMessage = null
                    // cancelSale returns the same result type as processReturn, which is why
                    // afterReversal can finish both flows.
                    val result = repo.cancelSale(session.businessId, session.userId, details.sale.id, reason, approver, credential)
                    // false keeps the user on the sale detail after a cancellation.
                    afterReversal(details.sale.id, result, false)
                    state.actionBusy = false
                }
            },
        )
    }
}

/**
 * Replaces state.history with the business's whole history and clears any error on success. A
 * CancellationException is rethrown, so a cancelled coroutine stops instead of showing a load
 * error; any other exception keeps the previous history and sets a message. loading is reset in
 * the finally block on every path.
 */
internal suspend fun loadHistoryInto(
    state: HistoryUiState,
    salesRepository: SalesRepository,
    session: AuthSession,
) {
    state.loading = true
    try {
        state.history = salesRepository.loadSalesHistory(session.businessId)
        state.errorMessage = null
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        state.errorMessage = "Sales history could not be loaded."
    } finally {
        state.loading = false
    }
}

internal suspend fun loadSaleDetailsInto(
    state: HistoryUiState,
    salesRepository: SalesRepository,
    session: AuthSession,
    saleId: String,
) {
    // Like the return receipt: the view moves to the detail only when the sale loads.
    state.detailsLoading = true
    // Cleared first so that a stale message does not sit beside a successful load.
    state.errorMessage = null
    // selectedDetails becomes null when the sale cannot be loaded, and the view then stays where
    // it was, showing the message.
    state.selectedDetails = salesRepository.loadSaleDetails(session.businessId, saleId)
    if (state.selectedDetails == null) {
        state.errorMessage = "Sale could not be loaded."
    } else {
        state.view = HistoryView.DETAIL
    }
    state.detailsLoading = false
}

/**
 * Derives the status shown for a row from its totals, returned amount and quantity, cancel and
 * return counts and stored status. The list filter, the cards and the CSV export all go through
 * this one function, so they always agree.
 */
internal fun historyStatus(row: SaleHistoryRow): String = effectiveSaleStatus(
    totalMinor = row.totalMinor,
    returnedMinor = row.returnedMinor,
    cancelCount = row.cancelCount,
    storedStatus = row.storedStatus,
    totalQuantity = row.itemCount,
    returnedQuantity = row.returnedQuantity,
    returnCount = row.returnCount
)

/** The loaded rows that pass the date, status, payment, customer and search filters. */
internal fun filterHistory(state: HistoryUiState): List<SaleHistoryRow> {
    // Preset filters take their bounds from ReportRanges at call time, so each recomposition
    // measures them against the current clock. CUSTOM uses the bounds parsed by the effect in
    // SalesHistoryScreen.
    val range = when (state.dateFilter) {
        HistoryDateFilter.TODAY -> ReportRanges.today()
        HistoryDateFilter.THIS_WEEK -> ReportRanges.thisWeek()
        HistoryDateFilter.THIS_MONTH -> ReportRanges.thisMonth()
        HistoryDateFilter.THIS_YEAR -> ReportRanges.thisYear()
        HistoryDateFilter.CUSTOM -> null
    }
    // For CUSTOM without valid parsed bounds the result is empty, which shows the no-match text
    // and disables export.
    val start = range?.startInclusive ?: state.customStartMillis ?: return emptyList()
    val end = range?.endExclusive ?: state.customEndExclusive ?: return emptyList()
    val query = state.query.trim()
    // A row passes only when every filter accepts it. The payment filter matches the row's main
    // method or any entry of paymentMethods split on a comma and a space, so filter CARD passes a
    // row whose paymentMethods is "CASH, CARD". Search trims the query and matches it, ignoring
    // case, against number, customer, cashier, item names and SKUs, payments, references and the
    // payment label.
    return state.history.filter { row ->
        val status = historyStatus(row)
        // The range is half-open: a sale completed exactly at end falls outside it and belongs to
        // the next range.
        row.completedAt >= start && row.completedAt < end &&
            when (state.statusFilter) {
                HistoryStatusFilter.ALL -> true
                HistoryStatusFilter.COMPLETED -> status == "COMPLETED"
                // The returned filter covers both partly returned and fully refunded sales.
                HistoryStatusFilter.RETURNED -> status == "PARTIALLY_RETURNED" || status == "REFUNDED"
                HistoryStatusFilter.CANCELLED -> status == "CANCELLED"
            } &&
            (state.paymentFilter.isBlank() || row.paymentMethod == state.paymentFilter ||
                state.paymentFilter in row.paymentMethods.split(", ")) &&
            (state.customerFilter.isBlank() || row.customerId == state.customerFilter) &&
            (query.isEmpty() || listOf(
                row.saleNumber, row.customerName.orEmpty(), row.cashierName.orEmpty(), row.itemNames, row.itemSkus,
                row.paymentMethods, row.paymentReferences, ReceiptActions.paymentLabel(row.paymentMethod)
            ).any { it.contains(query, ignoreCase = true) })
    }
}

/**
 * Builds the export: a header line, then one line per row in the order given. Every field is
 * wrapped in double quotes with inner quotes doubled, so commas and quotes inside names survive;
 * for example the value Ann "A" is written as "Ann ""A""". Amounts use the plain money format, and
 * the status uses the same label as the cards.
 */
internal fun salesHistoryCsv(rows: List<SaleHistoryRow>): String = buildString {
    append("Receipt,Date,Customer,Cashier,Payment,Items,Total,Returned,Status\n")
    rows.forEach { row ->
        append(
            listOf(
                row.saleNumber,
                BusinessFormatting.formatDateTime(row.completedAt),
                row.customerName.orEmpty(),
                row.cashierName.orEmpty(),
                ReceiptActions.paymentLabel(row.paymentMethod),
                row.itemNames,
                Money.formatMinorPlain(row.totalMinor),
                Money.formatMinorPlain(row.returnedMinor),
                ReceiptActions.statusLabel(historyStatus(row))
            ).joinToString(",") { "\"${it.replace("\"", "\"\"")}\"" }
        )
        // Every line ends with a newline, the last one included.
        append('\n')
    }
}

@Composable
private fun HistoryListView(
    state: HistoryUiState,
    onOpenSale: (String) -> Unit,
    onRefresh: () -> Unit,
    onExport: (List<SaleHistoryRow>) -> Unit,
) {
    // Filtering runs over the whole loaded history on each recomposition, and paging is applied
    // only afterwards. Export receives all filtered rows, not only the current page.
    val rows = filterHistory(state)
    // Ceiling division with a floor of one page. With 51 rows at 25 per page, (51 + 24) / 25 gives
    // 3 pages; with 0 rows the result is still 1, so the pager reads 1 / 1.
    val pageCount = maxOf(1, (rows.size + state.pageSize - 1) / state.pageSize)
    // Clamped here rather than written back, so when filtering shrinks the rows the last page is
    // shown without changing state.page. Previous and Next then step from this clamped value.
    val page = state.page.coerceIn(0, pageCount - 1)
    // On the third page at 25 per page this skips 50 rows and takes up to 25.
    val pageRows = rows.drop(page * state.pageSize).take(state.pageSize)
    // Options come from every loaded row, not just the filtered ones. Combined method lists are
    // split and the main method added, then blanks and duplicates are dropped. Values stay as
    // method codes, while the labels come from paymentLabel.
    val paymentOptions = state.history.flatMap { it.paymentMethods.split(", ") + it.paymentMethod }
        .filter { it.isNotBlank() }.distinct()
        .map { WtComboOption(it, ReceiptActions.paymentLabel(it)) }.sortedWith(LabelComparator())
    // The customer id is the value, and the id also serves as the label when the name is null.
    // distinctBy keeps the first label seen for each id.
    val customerOptions = state.history.mapNotNull { row -> row.customerId?.let { WtComboOption(it, row.customerName ?: it) } }
        .distinctBy { it.value }.sortedWith(LabelComparator())
    // Every search, filter and page-size change sends the list back to the first page.
    val filtersChanged: () -> Unit = { state.page = 0 }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Sales history", Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                // Refresh is disabled while state.isBusy is true.
                TextButton(onClick = onRefresh, enabled = !state.isBusy, content = Labels.refreshIcon)
                // Export is disabled when no rows match.
                OutlinedButton(onClick = { onExport(rows) }, enabled = rows.isNotEmpty(), content = Labels.csvLabel)
            }
        }
        item {
            // The clear icon appears only while the query has text, and clearing it also resets
            // the page.
            OutlinedTextField(
                value = state.query,
                onValueChange = { state.query = it; filtersChanged() },
                modifier = Modifier.fillMaxWidth(),
                placeholder = Labels.searchPlaceholder,
                leadingIcon = Labels.searchIcon,
                trailingIcon = if (state.query.isEmpty()) null else {
                    { IconButton(onClick = { state.query = ""; filtersChanged() }, content = Labels.clearSearchIcon) }
                },
                singleLine = true
            )
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    HistoryDateFilter.entries.forEach { filter ->
                        FilterChip(selected = state.dateFilter == filter, onClick = { state.dateFilter = filter; filtersChanged() }, label = { Text(filter.label) })
                    }
                }
                // The From and To fields appear only for CUSTOM. Edits go into the text fields in
                // state, and the effect in SalesHistoryScreen parses them into bounds.
                if (state.dateFilter == HistoryDateFilter.CUSTOM) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(state.customStart.orEmpty(), { state.customStart = it; filtersChanged() }, Modifier.weight(1f), label = { Text("From (YYYY-MM-DD)") }, singleLine = true)
                        OutlinedTextField(state.customEnd.orEmpty(), { state.customEnd = it; filtersChanged() }, Modifier.weight(1f), label = { Text("To (YYYY-MM-DD)") }, singleLine = true)
                    }
                    state.customError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    HistoryStatusFilter.entries.forEach { filter ->
                        FilterChip(selected = state.statusFilter == filter, onClick = { state.statusFilter = filter; filtersChanged() }, label = { Text(filter.label) })
                    }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    HistoryCombo("Payment", "All payments", paymentOptions, state.paymentFilter) { state.paymentFilter = it; filtersChanged() }
                    HistoryCombo("Customer", "All customers", customerOptions, state.customerFilter) { state.customerFilter = it; filtersChanged() }
                    // Clearing returns the date filter to TODAY, not to the preset the screen
                    // opened with, and leaves the custom date texts and the page size as they
                    // were.
                    TextButton(
                        onClick = {
                            state.query = ""
                            state.dateFilter = HistoryDateFilter.TODAY
                            state.statusFilter = HistoryStatusFilter.ALL
                            state.paymentFilter = ""
                            state.customerFilter = ""
                            filtersChanged()
                        },
                        content = Labels.clearFiltersLabel
                    )
                }
            }
        }
        if (state.isBusy) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        state.errorMessage?.let { message -> item { Text(message, color = MaterialTheme.colorScheme.error) } }
        // The empty-result text is hidden while loading, so it does not appear before the rows
        // arrive.
        if (!state.loading && rows.isEmpty()) item { Text("No sales match these filters.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // Rows are keyed by saleId, so each card keeps its remembered click handler when paging or
        // filtering shifts the list. The key lookup casts each item back to SaleHistoryRow, and
        // the content type comes from NullItemKey.
        items(
            count = pageRows.size,
            key = ItemKeyLookup({ (it as SaleHistoryRow).saleId }, pageRows),
            contentType = ItemContentTypeLookup(NullItemKey, pageRows),
            itemContent = saleHistoryItemContent(pageRows, onOpenSale)
        )
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The size chips are fixed at 25, 50 and 100, and changing the size returns to the
                // first page.
                listOf(25, 50, 100).forEach { size ->
                    FilterChip(selected = state.pageSize == size, onClick = { state.pageSize = size; filtersChanged() }, label = { Text("$size") })
                }
                Spacer(Modifier.weight(1f))
                // Previous and Next write the clamped page plus or minus one and are disabled at
                // the ends, so these buttons keep state.page inside the range.
                TextButton(onClick = { state.page = page - 1 }, enabled = page > 0) { Text("Previous") }
                Text("${page + 1} / $pageCount")
                TextButton(onClick = { state.page = page + 1 }, enabled = page < pageCount - 1) { Text("Next") }
            }
        }
    }
}

@Composable
private fun HistoryCombo(label: String, allLabel: String, options: List<WtComboOption>, selected: String, onSelect: (String) -> Unit) {
    // open and search belong to each combo alone and are reset together when a choice is made or
    // the menu is dismissed, so it always reopens with an empty search.
    var open by remember { mutableStateOf(false) }
    var search by remember { mutableStateOf("") }
    val choose: (String) -> Unit = { value ->
        onSelect(value)
        open = false
        search = ""
    }
    Box {
        // A selected value with no matching option shows the all label, as for a payment filter
        // whose method no longer appears in the loaded history.
        OutlinedButton(onClick = { open = true }) { Text("$label: ${options.firstOrNull { it.value == selected }?.label ?: allLabel}") }
        DropdownMenu(expanded = open, onDismissRequest = { open = false; search = "" }) {
            OutlinedTextField(search, { search = it }, Modifier.padding(horizontal = 8.dp), placeholder = { Text("Search") }, singleLine = true)
            // Choosing the all entry sets the filter to the empty string, which filterHistory
            // treats as no filter.
            DropdownMenuItem(text = { Text(allLabel) }, onClick = { choose("") })
            // Options are narrowed by label, not value, with the search trimmed and case ignored.
            // An empty search keeps every option.
            options.filter { it.label.contains(search.trim(), ignoreCase = true) }.forEach { option ->
                DropdownMenuItem(text = { Text(option.label) }, onClick = { choose(option.value) })
            }
        }
    }
}

@Composable
private fun SaleHistoryCard(item: SaleHistoryRow, onClick: () -> Unit) {
    // The status is computed once per card and drives both its label and its colour.
    val status = historyStatus(item)
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Labels.saleReceiptIcon()
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(item.saleNumber, fontWeight = FontWeight.Bold)
                Text(BusinessFormatting.formatDateTime(item.completedAt), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // A null customer is shown as a walk-in customer.
                Text(
                    "${item.customerName ?: "Walk-in customer"} • ${item.cashierName.orEmpty()} • ${ReceiptActions.paymentLabel(item.paymentMethod)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(Money.formatMinor(item.totalMinor), fontWeight = FontWeight.Bold)
                // COMPLETED uses the primary colour; every other status, returned or cancelled,
                // uses the error colour.
                Text(
                    ReceiptActions.statusLabel(status),
                    style = MaterialTheme.typography.labelSmall,
                    color = if (status == "COMPLETED") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
                )
            }
        }
    }
}

/** Back to the list, or from a sale's sub-view back to the sale. */
@Composable
private fun ViewHeader(title: String, state: HistoryUiState) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // From DETAIL this returns to the list; from any sub-view it returns to the sale, just as
        // the system back handler in SalesHistoryScreen does. Any shown error is cleared.
        TextButton(onClick = {
            state.errorMessage = null
            state.view = if (state.view == HistoryView.DETAIL) HistoryView.LIST else HistoryView.DETAIL
        }) { Text("Back") }
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    }
    // Shows progress for both loading and sale actions, while the list only checks isBusy.
    if (state.isBusy || state.actionBusy) LinearProgressIndicator(Modifier.fillMaxWidth())
    state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
}

@Composable
private fun SaleDetailView(
    details: SaleDetails,
    canReverse: Boolean,
    state: HistoryUiState,
    onPrint: () -> Unit,
    onShare: () -> Unit,
    onOpenReturnReceipt: (String) -> Unit,
) {
    val sale = details.sale
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ViewHeader(sale.saleNumber, state)
        Text("${BusinessFormatting.formatDateTime(sale.completedAt)} • ${ReceiptActions.statusLabel(details.effectiveStatus)}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text("Customer: ${details.customer?.name ?: "Walk-in customer"}")
        Text("Cashier: ${details.cashier?.displayName.orEmpty()}")
        Text("Payment: ${ReceiptActions.paymentLabel(sale.paymentMethod)}")
        ReceiptActions.paymentSummaryLines(details).forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
        HorizontalDivider()
        // Returned quantities are looked up by sale item id and default to zero.
        details.items.forEach { item ->
            val returned = details.returnedQuantityBySaleItem[item.id] ?: 0.0
            Row {
                Column(Modifier.weight(1f)) {
                    Text(item.productName, fontWeight = FontWeight.SemiBold)
                    // Quantity, unit and unit price are all taken through SaleItemPresentation,
                    // and the returned part is added only when it is above zero.
                    Text(
                        "${Numbers.formatQuantity(SaleItemPresentation.displayQuantity(item))} ${SaleItemPresentation.saleUnitLabel(item)} × " +
                            Money.formatMinor(SaleItemPresentation.displayUnitPriceMinor(item)) +
                            if (returned > 0.0) " • returned ${Numbers.formatQuantity(SaleItemPresentation.displayReturnedQuantity(item, returned))}" else "",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Text(Money.formatMinor(item.lineTotalMinor))
            }
        }
        HorizontalDivider()
        Text("Total: ${Money.formatMinor(sale.totalMinor)}", fontWeight = FontWeight.Bold)
        if (details.returnedMinor > 0) Text("Returned: ${Money.formatMinor(details.returnedMinor)}")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Reprint is disabled during an action; share and preview are not.
            OutlinedButton(onClick = onPrint, enabled = !state.actionBusy, content = Labels.thermalReprintLabel)
            OutlinedButton(onClick = onShare, content = Labels.shareLabel)
            Button(onClick = { state.view = HistoryView.RECEIPT }, content = Labels.receiptPreviewLabel)
        }
        // Return and cancel appear only with the refund permission and never for a cancelled sale.
        // Returning is hidden once the sale is fully refunded, and cancel only appears while the
        // sale has no returns, so a sale is either cancelled whole or reduced by returns.
        if (canReverse && details.effectiveStatus != "CANCELLED") {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (details.effectiveStatus != "REFUNDED") {
                    OutlinedButton(onClick = { state.errorMessage = null; state.view = HistoryView.RETURN_ITEMS }, content = Labels.returnItemsLabel)
                }
                if (details.returns.isEmpty()) {
                    OutlinedButton(onClick = { state.errorMessage = null; state.showCancelDialog = true }, content = Labels.cancelSaleLabel)
                }
            }
        }
        // Each return shows its number, time, refund amount and, if present, its reason, and has
        // its own receipt button that passes the return's id.
        details.returns.forEach { saleReturn ->
            HorizontalDivider()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(saleReturn.returnNumber, fontWeight = FontWeight.SemiBold)
                    Text(
                        "${BusinessFormatting.formatDateTime(saleReturn.occurredAt)} • ${Money.formatMinor(saleReturn.refundAmountMinor)}" +
                            if (saleReturn.reason.isNotBlank()) " • ${saleReturn.reason}" else "",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                TextButton(onClick = { onOpenReturnReceipt(saleReturn.id) }, content = Labels.returnReceiptLabel)
            }
        }
    }
}

@Composable
private fun ReceiptText(text: String) {
    // Monospace keeps the columns of the plain-text receipt aligned.
    Surface(Modifier.fillMaxWidth(), tonalElevation = 2.dp) {
        Text(text, Modifier.padding(14.dp), fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun ReceiptPreviewView(details: SaleDetails, preferences: ReceiptPreferences, state: HistoryUiState, onPrint: () -> Unit) {
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ViewHeader(details.sale.saleNumber, state)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The print button in the preview is not disabled during an action.
            Button(onClick = onPrint, content = Labels.previewThermalReprintLabel)
            OutlinedButton(
                onClick = {
                    if (!ReceiptActions.shareWhatsApp(context, details, preferences, true)) {
                        Toast.makeText(context, "WhatsApp is not installed.", Toast.LENGTH_SHORT).show()
                    }
                },
                content = Labels.whatsappLabel
            )
            OutlinedButton(
                onClick = {
                    if (!ReceiptActions.shareSms(context, details, preferences, true)) {
                        Toast.makeText(context, "No SMS app is available.", Toast.LENGTH_SHORT).show()
                    }
                },
                content = Labels.smsLabel
            )
            OutlinedButton(onClick = { ReceiptActions.print(context, details, preferences, true) }, content = Labels.systemPrintLabel)
            OutlinedButton(onClick = { ReceiptActions.share(context, details, preferences, true) }, content = Labels.moreLabel)
        }
        // The preview text is always built as a reprint, matching every print and share action on
        // this screen.
        ReceiptText(ReceiptActions.buildPlainText(details, preferences, isReprint = true))
    }
}

@Composable
private fun ReturnReceiptView(details: ReturnReceiptDetails, preferences: ReceiptPreferences, state: HistoryUiState, onPrint: () -> Unit) {
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ViewHeader(details.saleReturn.returnNumber, state)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onPrint, content = Labels.thermalReprintLabel)
            OutlinedButton(onClick = { ReturnReceiptActions.share(context, details, preferences) }, content = Labels.shareLabel)
        }
        // Built as a reprint, like the sale receipt preview.
        ReceiptText(ReturnReceiptActions.buildPlainText(details, preferences, isReprint = true))
    }
}

/**
 * STORE_CREDIT gets its own label because it is a refund method rather than a payment method;
 * every other code uses the payment label.
 */
private fun refundMethodLabel(method: String): String = if (method == "STORE_CREDIT") "Store credit" else ReceiptActions.paymentLabel(method)

@Composable
private fun ReturnItemsView(
    details: SaleDetails,
    policy: SalesPolicyPreferences,
    state: HistoryUiState,
    onSubmit: (Map<String, Double>, String, String, List<ReturnSettlementRequest>, String, String) -> Unit,
) {
    // Every input is remembered per sale id, so opening a different sale starts again from empty
    // quantities and CASH. Quantities are kept as the raw typed text for each sale item id.
    val quantities = remember(details.sale.id) { mutableStateMapOf<String, String>() }
    var method by remember(details.sale.id) { mutableStateOf("CASH") }
    var secondMethod by remember(details.sale.id) { mutableStateOf<String?>(null) }
    var firstAmount by remember(details.sale.id) { mutableStateOf("") }
    var reason by remember(details.sale.id) { mutableStateOf("") }
    var approver by remember(details.sale.id) { mutableStateOf("") }
    var credential by remember(details.sale.id) { mutableStateOf("") }
    // Store credit is offered only when the policy allows it and the sale has a customer to
    // credit.
    val methods = listOf("CASH", "MOMO", "CARD", "BANK_TRANSFER") +
        listOfNotNull("STORE_CREDIT".takeIf { policy.allowStoreCredit && details.customer != null })
    // Only items with more than 1e-6 still open are shown, so a floating-point leftover after full
    // returns does not list an item with nothing left.
    val open = details.items.filter { it.quantity - (details.returnedQuantityBySaleItem[it.id] ?: 0.0) > 1e-6 }
    // The same pro-rata value SalesRepository refunds for each requested quantity.
    val refundMinor = open.sumOf { item ->
        val base = (quantities[item.id]?.toDoubleOrNull() ?: 0.0) * SaleItemPresentation.multiplier(item)
        // incrementalMinor receives the line total, the quantity sold, the quantity already
        // returned, the new request and the minor units already refunded for this item, and the
        // shown refund is the sum over the open items.
        ReturnMath.incrementalMinor(
            item.lineTotalMinor, item.quantity, details.returnedQuantityBySaleItem[item.id] ?: 0.0, base,
            details.returnItems.filter { it.saleItemId == item.id }.sumOf { it.refundMinor }
        )
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ViewHeader(details.sale.saleNumber, state)
        if (!policy.returnsEnabled) {
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer), content = { Labels.returnsDisabledMessage() })
        }
        open.forEach { item ->
            val left = SaleItemPresentation.displayReturnedQuantity(item, item.quantity - (details.returnedQuantityBySaleItem[item.id] ?: 0.0))
            val current = quantities[item.id]?.toDoubleOrNull() ?: 0.0
            Text(item.productName, fontWeight = FontWeight.SemiBold)
            Text("${Numbers.formatQuantity(left)} ${SaleItemPresentation.saleUnitLabel(item)} can be returned", style = MaterialTheme.typography.bodySmall)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Minus works from the parsed value and never goes below zero, so text that does
                // not parse restarts from 0.
                OutlinedButton(onClick = { quantities[item.id] = Numbers.formatQuantity((current - 1).coerceAtLeast(0.0)) }, content = Labels.minusLabel)
                OutlinedTextField(
                    value = quantities[item.id] ?: "0",
                    onValueChange = { quantities[item.id] = it },
                    modifier = Modifier.width(110.dp),
                    label = { Text("Quantity") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
                // Plus is capped at left. With 2.5 left and 2 typed, one press gives 2.5 rather
                // than 3.
                OutlinedButton(onClick = { quantities[item.id] = Numbers.formatQuantity((current + 1).coerceAtMost(left)) }, content = Labels.plusLabel)
            }
        }
        HorizontalDivider()
        Text("Refund: ${Money.formatMinor(refundMinor)}", fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Picking a main method that equals the split method clears the split, so the two
            // methods never coincide.
            methods.forEach { option ->
                FilterChip(selected = method == option, onClick = { method = option; if (secondMethod == option) secondMethod = null }, label = { Text(refundMethodLabel(option)) })
            }
        }
        // The split choices appear only when the policy allows mixed refunds.
        if (policy.allowMixedRefunds) {
            Text("Split with", style = MaterialTheme.typography.bodySmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                FilterChip(selected = secondMethod == null, onClick = { secondMethod = null }, label = { Text("None") })
                methods.filter { it != method }.forEach { option ->
                    FilterChip(selected = secondMethod == option, onClick = { secondMethod = option }, label = { Text(refundMethodLabel(option)) })
                }
            }
            // The amount field holds the part paid by the main method; the second method takes
            // whatever remains of the refund.
            if (secondMethod != null) {
                OutlinedTextField(firstAmount, { firstAmount = it }, Modifier.fillMaxWidth(), label = Labels.firstAmountLabel, prefix = { Text(Money.inputPrefix()) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
            }
        }
        OutlinedTextField(reason, { reason = it }, Modifier.fillMaxWidth(), label = { Text("Reason") }, singleLine = true)
        OutlinedTextField(approver, { approver = it }, Modifier.fillMaxWidth(), label = Labels.approverUsernameLabel, singleLine = true)
        OutlinedTextField(
            credential, { credential = it }, Modifier.fillMaxWidth(), label = Labels.approverPinLabel,
            visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true
        )
        // The submitted quantities keep only items whose trimmed text parses to a non-zero number.
        // Without a split the settlements list is empty and only the main method is sent.
        Button(
            onClick = {
                val requested = open.associate { it.id to (quantities[it.id]?.trim()?.toDoubleOrNull() ?: 0.0) }.filterValues { it != 0.0 }
                val second = secondMethod
                // A split pays the first amount by the chosen method and the rest by the second.
                val settlements = if (second == null) emptyList() else {
                    // A first amount that does not parse counts as zero. For a refund of 10000
                    // minor units and a first amount of 3000, the main method settles 3000 and the
                    // second 7000. Entries of zero or less are dropped, so a first amount of 0
                    // leaves only the second method.
                    val first = Money.parseMinor(firstAmount) ?: 0L
                    // Store credit settlements carry no tender; every other settlement is sent as
                    // REFUND with its method code.
                    listOf(method to first, second to refundMinor - first).filter { it.second > 0 }.map { (tender, amount) ->
                        if (tender == "STORE_CREDIT") ReturnSettlementRequest("STORE_CREDIT", null, amount) else ReturnSettlementRequest("REFUND", tender, amount)
                    }
                }
                onSubmit(requested, reason, method, settlements, approver.trim(), credential)
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = policy.returnsEnabled && !state.actionBusy
        ) { Text("Process return") }
    }
}

@Composable
private fun CancelSaleDialog(
    busy: Boolean,
    errorMessage: String?,
    onDismiss: () -> Unit,
    onConfirm: (String, String, String) -> Unit,
) {
    // These inputs live only while the dialog is composed, so reopening it starts empty.
    var reason by remember { mutableStateOf("") }
    var approver by remember { mutableStateOf("") }
    var credential by remember { mutableStateOf("") }
    // Only the approver name is trimmed before confirming; the reason and credential are passed as
    // typed. Both buttons are disabled while busy.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = Labels.cancelEntireSaleTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(reason, { reason = it }, Modifier.fillMaxWidth(), label = { Text("Reason") }, singleLine = true)
                OutlinedTextField(approver, { approver = it }, Modifier.fillMaxWidth(), label = Labels.cancelApproverUsernameLabel, singleLine = true)
                OutlinedTextField(
                    credential, { credential = it }, Modifier.fillMaxWidth(), label = Labels.cancelApproverPinLabel,
                    visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true
                )
                errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { Button(onClick = { onConfirm(reason, approver.trim(), credential) }, enabled = !busy, content = Labels.cancelSaleLabel) },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy, content = Labels.keepSaleLabel) }
    )
}

// Item content for the lazy sales history list: one card per row, opening the sale on click.
private fun saleHistoryItemContent(
    items: List<SaleHistoryRow>,
    onOpenSale: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val onClick = remember(onOpenSale, item) { { onOpenSale(item.saleId) } }
    SaleHistoryCard(item, onClick)
}

/**
 * Orders options by label ignoring case, so "apple" sorts before "Banana".
 */
private class LabelComparator : Comparator<com.evvetro.pos.ui.components.WtComboOption> {
    /**
     * Both labels are lowercased on every comparison. Labels that differ only in case compare as
     * equal, and sortedWith is stable, so they keep their original order.
     */
    override fun compare(a: com.evvetro.pos.ui.components.WtComboOption, b: com.evvetro.pos.ui.components.WtComboOption): Int =
        compareValues(a.label.lowercase(), b.label.lowercase())
}

/**
 * Maps an index to its item's key; index must be in range.
 */
private class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * Serves as the LazyColumn key function, so items must be the same list whose size was given
     * as the count.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

/**
 * Maps an index to its item's content type; index must be in range.
 */
private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Serves as the LazyColumn content-type function over the same list as the count.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/**
 * Returns null for any item, so no item gets its own key.
 */
private object NullItemKey : Function1<Any?, Nothing?> {
    /**
     * Passed as the content-type function in HistoryListView, so every sale card reports null as
     * its content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
