/*
 * Builds the reports screen: a date-range picker, KPI cards, export and share actions, section
 * tabs, filters, and a paged table for the selected section. All report data and selections live
 * in a ReportsUiState taken from the runtime store; every load goes through loadReportSnapshot,
 * which writes the snapshot, range, error and loading flag into that state. Which tabs, KPIs and
 * export formats appear comes from the settings repository, and is recomputed when its settings
 * revision changes. Exporting is a two-step flow: a click stores the format and CSV text and opens
 * the document picker, and the picker's result writes the file and records the export.
 */
package com.evvetro.pos.ui.reports

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.PaymentBreakdown
import com.evvetro.pos.data.repository.ReportFilterOption
import com.evvetro.pos.data.repository.ReportPreset
import com.evvetro.pos.data.repository.ReportRange
import com.evvetro.pos.data.repository.ReportRangeResult
import com.evvetro.pos.data.repository.ReportsRepository
import com.evvetro.pos.data.repository.ReportsSnapshot
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.ui.app.AppRuntimeStore
import com.evvetro.pos.ui.components.PullToRefreshContainer
import com.evvetro.pos.ui.components.TwinFeedback
import com.evvetro.pos.ui.reports.`ComposableSingletons$ReportsScreenKt` as Labels
import com.evvetro.pos.util.BusinessFormatting
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.Numbers
import com.evvetro.pos.util.ReportDocumentActions
import com.evvetro.pos.util.ReportExportActions
import com.evvetro.pos.util.ReportExportFormat
import com.evvetro.pos.util.ReportExportRequest
import com.evvetro.pos.util.ReportsTwinContract
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Not named ReportsScreen.kt: the labels object `ComposableSingletons$ReportsScreenKt` already holds that name.
@Composable
fun ReportsScreen(
    session: AuthSession,
    repo: ReportsRepository,
    settingsRepo: SettingsRepository,
    runtimeStore: AppRuntimeStore,
    canViewAnalytics: Boolean,
    reportPreset: ReportPreset? = null,
    focusSection: ReportSectionTab? = null,
    focusRange: ReportRange? = null,
    onOpenExpenseHistory: () -> Unit,
    onOpenAudit: () -> Unit,
    onBack: () -> Unit,
) {
    // The factory runs only when the store has no "reports" state for this session. It seeds the
    // state with today's date as yyyy-MM-dd in the US locale.
    val state = runtimeStore.screenState(session, "reports") {
        ReportsUiState(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
    }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Collecting the revision makes the preferences, formats and export permission below recompute
    // after settings change.
    val settingsRevision by settingsRepo.settingsRevision.collectAsState()
    val pagePreferences = remember(session.businessId, session.userId, settingsRevision) {
        settingsRepo.reportsPagePreferences(session.businessId, session.userId)
    }
    // Profit figures are analytics: without that permission the profit tab and KPIs stay hidden.
    val tabs = pagePreferences.tabs.mapNotNull { key -> ReportSectionTab.entries.getOrNull(ReportsTwinContract.TAB_KEYS.indexOf(key)) }
        .filter { canViewAnalytics || it != ReportSectionTab.PROFIT_BREAKDOWN }
    // Formats are matched by lower-cased enum name and appear in enum order, not in the order of
    // the settings.
    val exportFormats = remember(session.businessId, settingsRevision) {
        val keys = settingsRepo.reportExportFormats(session.businessId)
        ReportExportFormat.entries.filter { it.name.lowercase() in keys }
    }
    // Needs the export-data permission and, when the business requires an admin for exports, a
    // role equal to "ADMIN" ignoring case.
    val canExport = remember(session, settingsRevision) {
        session.can(UserPermissions.EXPORT_DATA) &&
            (!settingsRepo.protectedActionPreferences(session.businessId).exportRequiresAdmin || session.role.equals("ADMIN", ignoreCase = true))
    }
    // The format and CSV are held across the trip to the system document picker, which returns
    // only a URI.
    val pendingExportFormat = remember { mutableStateOf(ReportExportFormat.CSV) }
    val pendingCsv = remember { mutableStateOf("") }
    // A null URI (the picker was cancelled) or an empty pending CSV does nothing. Otherwise the
    // file is written on the IO dispatcher, then the export is recorded, then feedback is shown.
    // An exception from either the write or the recording ends in a failure toast.
    val exportLauncher = rememberLauncherForActivityResult(ReportExportActions.CreateDocument()) { uri ->
        if (uri != null && pendingCsv.value.isNotEmpty()) {
            scope.launch {
                try {
                    withContext(Dispatchers.IO) {
                        ReportExportActions.write(context, uri, pendingExportFormat.value, "${state.selectedSection.label} report", pendingCsv.value)
                    }
                    recordReportExport(repo, session, state, pendingExportFormat, pendingCsv)
                    TwinFeedback.show(context, TwinFeedback.exportCompleted)
                } catch (e: Exception) {
                    Toast.makeText(context, "Report export failed: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    // The system back gesture goes to the caller's onBack.
    BackHandler(onBack = onBack)

    // A range, preset or section passed in by the caller wins over the remembered one; otherwise
    // the remembered range is loaded again.
    LaunchedEffect(reportPreset, focusSection, focusRange) {
        // The caller's section always wins. The preference default applies only when no section
        // was passed and no snapshot has loaded yet, so returning to a loaded screen keeps the
        // user's tab.
        focusSection?.let { state.selectedSection = it }
        if (focusSection == null && state.snapshot == null) {
            ReportSectionTab.entries.getOrNull(ReportsTwinContract.TAB_KEYS.indexOf(pagePreferences.defaultTab))?.let { state.selectedSection = it }
        }
        when {
            // A passed range is loaded as given, with the preset shown as the caller's preset or
            // CUSTOM.
            focusRange != null -> {
                state.selectedPreset = reportPreset ?: ReportPreset.CUSTOM
                reloadReportsForRange(state, session, repo, focusRange)
            }
            reportPreset != null -> {
                state.selectedPreset = reportPreset
                // A preset without a range is turned into its range by the repository.
                reloadReportsForRange(state, session, repo, repo.rangeForPreset(reportPreset))
            }
            else -> reloadReportsForActiveRange(state, session, repo)
        }
    }

    // A section hidden by the preferences or by the analytics permission falls back to the first shown.
    LaunchedEffect(tabs, state.selectedSection) {
        // Also runs when the selection changes, so picking a hidden section snaps back to the
        // first shown tab. An empty tab list leaves the selection alone.
        if (tabs.isNotEmpty() && state.selectedSection !in tabs) state.selectedSection = tabs.first()
    }

    val snapshot = state.snapshot
    val listState = rememberLazyListState()
    // The container itself is never shown as refreshing. A pull starts a refresh only when the
    // list sits exactly at its top.
    PullToRefreshContainer(
        refreshing = false,
        atTop = { listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0 },
        onRefresh = { scope.launch { refreshReportsAndNotifyInPanel(state, session, repo, context) } },
    ) {
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Labels.trendIcon()
                    Column(Modifier.weight(1f).padding(start = 8.dp)) {
                        Text("Reports", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                        Text(state.activeRange.label, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    IconButton(onClick = { scope.launch { refreshReportsAndNotify(state, session, repo, context) } }, content = Labels.refreshIcon)
                }
            }
            item { ReportRangePicker(state, session, repo) }
            state.errorMessage?.let { message -> item { Text(message, color = MaterialTheme.colorScheme.error) } }
            // With no snapshot, only the header, range picker and any error show, plus a spinner
            // while loading. The return stops the list from adding report items.
            if (snapshot == null) {
                if (state.loading) item {
                    Box(Modifier.fillMaxWidth().padding(vertical = 36.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                }
                return@LazyColumn
            }
            // KPI cards follow the preference order and drop profit KPIs without analytics
            // permission.
            item { ReportMetrics(reportMetrics(snapshot, pagePreferences.kpis, canViewAnalytics)) }
            item {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Share and print are checked against the export permission too, and show a
                    // toast when it is missing.
                    OutlinedButton(onClick = {
                        if (exportPermitted(canExport, context)) ReportDocumentActions.share(context, session.businessName, snapshot)
                    }, content = Labels.shareLabel)
                    OutlinedButton(onClick = {
                        if (exportPermitted(canExport, context)) ReportDocumentActions.print(context, session.businessName, snapshot)
                    }) {
                        Icon(painter = painterResource(R.drawable.ic_pos_print), contentDescription = null, modifier = Modifier.size(18.dp))
                        Text("Print", Modifier.padding(start = 6.dp))
                    }
                    // One button per export format enabled in settings; no buttons when none are
                    // enabled.
                    exportFormats.forEach { format ->
                        Button(onClick = { requestReportExport(canExport, context, state, snapshot, format, pendingExportFormat, pendingCsv, exportLauncher) }) {
                            Text("Export ${format.label}")
                        }
                    }
                    if (session.can(UserPermissions.VIEW_AUDIT_LOGS)) TextButton(onClick = onOpenAudit) { Text("Export log") }
                }
            }
            item { HorizontalDivider() }
            item {
                // If the selection is not among the shown tabs, the row highlights the first tab
                // until the effect above corrects the selection.
                PrimaryScrollableTabRow(selectedTabIndex = tabs.indexOf(state.selectedSection).coerceAtLeast(0), edgePadding = 0.dp) {
                    tabs.forEach { tab ->
                        Tab(selected = state.selectedSection == tab, onClick = { state.selectedSection = tab; state.resetPage() }, text = { Text(tab.label) })
                    }
                }
            }
            item { ReportFiltersPanel(state, session, repo, snapshot) }
            // The table reads the selected section, search and page from state at each
            // composition.
            item { ReportSection(state, snapshot, onOpenExpenseHistory) }
        }
    }
}

@Composable
private fun ReportRangePicker(state: ReportsUiState, session: AuthSession, repo: ReportsRepository) {
    // Chip and Apply loads run in this picker's own scope.
    val scope = rememberCoroutineScope()
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Choosing CUSTOM only reveals the date fields; the data reloads once Apply succeeds.
            // Every other preset reloads at once.
            ReportPreset.entries.forEach { preset ->
                FilterChip(
                    selected = state.selectedPreset == preset,
                    onClick = {
                        state.selectedPreset = preset
                        if (preset != ReportPreset.CUSTOM) scope.launch { reloadReportsForRange(state, session, repo, repo.rangeForPreset(preset)) }
                    },
                    label = { Text(preset.label) },
                )
            }
        }
        if (state.selectedPreset == ReportPreset.CUSTOM) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(state.customStart, { state.customStart = it }, Modifier.weight(1f), label = { Text("From (YYYY-MM-DD)") }, singleLine = true)
                OutlinedTextField(state.customEnd, { state.customEnd = it }, Modifier.weight(1f), label = { Text("To (YYYY-MM-DD)") }, singleLine = true)
                // The repository validates both dates. An error message is stored and the current
                // snapshot stays in place.
                Button(onClick = {
                    when (val result = repo.customRange(state.customStart, state.customEnd)) {
                        is ReportRangeResult.Success -> {
                            state.customError = null
                            scope.launch { reloadReportsForRange(state, session, repo, result.range) }
                        }
                        is ReportRangeResult.Error -> state.customError = result.message
                    }
                }) { Text("Apply") }
            }
            // The custom-range error is cleared only by a successful Apply.
            state.customError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

@Composable
private fun ReportMetrics(metrics: List<Metric>) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Highlighted metrics use the primary container color so Net Sales and Net Profit stand
        // out.
        metrics.forEach { metric ->
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = if (metric.highlight) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerLow,
            ) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                    Text(metric.title, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    Text(metric.value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text(metric.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/**
 * Without analytics permission, the gross_profit and net_profit keys are dropped. Each remaining
 * key builds one card, and any key other than the six named ones falls to the Net Profit card.
 * Reversals adds refunded and cancelled net sales. The margin prints one decimal in the US locale,
 * so 12.345 becomes "Margin 12.3%".
 */
private fun reportMetrics(snapshot: ReportsSnapshot, kpis: List<String>, canViewAnalytics: Boolean): List<Metric> =
    kpis.filter { canViewAnalytics || (it != "gross_profit" && it != "net_profit") }.map { key ->
        when (key) {
            "gross_sales" -> Metric(key, "Gross Sales", Money.formatMinor(snapshot.grossSalesMinor), "${snapshot.transactionCount} transactions")
            "discounts" -> Metric(key, "Discounts", Money.formatMinor(snapshot.discountsMinor), "Granted on sales")
            "reversals" -> Metric(key, "Reversals", Money.formatMinor(snapshot.refundedNetSalesMinor + snapshot.cancelledNetSalesMinor), "Refunds and cancellations")
            "net_sales" -> Metric(key, "Net Sales", Money.formatMinor(snapshot.netSalesMinor), "Average ${Money.formatMinor(snapshot.averageNetSaleMinor)}", true)
            "gross_profit" -> Metric(key, "Gross Profit", Money.formatMinor(snapshot.estimatedGrossProfitMinor), "COGS ${Money.formatMinor(snapshot.netCostMinor)}")
            "expenses" -> Metric(key, "Expenses", Money.formatMinor(snapshot.operatingExpensesMinor), "${snapshot.expenseTransactionCount} expenses")
            else -> Metric(key, "Net Profit", Money.formatMinor(snapshot.estimatedOperatingProfitMinor), String.format(Locale.US, "Margin %.1f%%", snapshot.profitMarginPercent), true)
        }
    }

@Composable
private fun ReportFiltersPanel(state: ReportsUiState, session: AuthSession, repo: ReportsRepository, snapshot: ReportsSnapshot) {
    val scope = rememberCoroutineScope()
    // Filters change the repository query, so each change reloads the current range.
    val reload = { scope.launch { reloadReportsForActiveRange(state, session, repo) } }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Search filters the loaded rows locally and only resets paging, with no reload.
        OutlinedTextField(
            state.search,
            { state.search = it; state.resetPage() },
            Modifier.fillMaxWidth(),
            placeholder = Labels.searchPlaceholder,
            leadingIcon = Labels.searchIcon,
            singleLine = true,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp), itemVerticalAlignment = Alignment.CenterVertically) {
            Labels.filterIcon()
            // Filter choices come from the loaded snapshot, so the menus offer only values present
            // in the current data.
            ReportFilterMenu("Cashier", state.cashierFilter, snapshot.filterOptions.cashiers) { state.cashierFilter = it; reload() }
            ReportFilterMenu("Payment", state.paymentFilter, snapshot.filterOptions.paymentMethods) { state.paymentFilter = it; reload() }
            ReportFilterMenu("Status", state.statusFilter, snapshot.filterOptions.statuses) { state.statusFilter = it; reload() }
            // Clears the search and all three filters, then reloads the current range once.
            OutlinedButton(
                onClick = {
                    state.search = ""
                    state.cashierFilter = ""
                    state.paymentFilter = ""
                    state.statusFilter = ""
                    reload()
                },
                content = Labels.clearFiltersLabel,
            )
        }
    }
}

@Composable
private fun ReportFilterMenu(label: String, value: String, options: List<ReportFilterOption>, onSelect: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        // The button shows the matching option's label, or "All" when the value is empty or no
        // longer among the options.
        OutlinedButton(onClick = { open = true }) { Text("$label: ${options.firstOrNull { it.value == value }?.label ?: "All"}") }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            (listOf(ReportFilterOption("", "All")) + options).forEach { option ->
                DropdownMenuItem(text = { Text(option.label) }, onClick = { open = false; onSelect(option.value) })
            }
        }
    }
}

@Composable
private fun ReportSection(state: ReportsUiState, snapshot: ReportsSnapshot, onOpenExpenseHistory: () -> Unit) {
    val section = state.selectedSection
    val search = state.search.trim()
    // A row is kept when any cell contains the trimmed search text, ignoring case; a blank search
    // keeps every row.
    val rows = sectionRows(section, snapshot).filter { row -> search.isBlank() || row.any { it.contains(search, ignoreCase = true) } }
    // The page count is rounded up, with a minimum of one. Example: 45 rows with a page size of 20
    // give (45 + 19) / 20 = 3 pages, and 0 rows still give 1 page.
    val pageCount = maxOf(1, (rows.size + state.pageSize - 1) / state.pageSize)
    // A stored page past the end is shown as the last page without changing state. After a search
    // narrows the rows to 2 pages, a stored page 5 displays page 2.
    val page = state.page.coerceIn(0, pageCount - 1)
    // getValue throws for a section missing from sectionWeights, so each section needs an entry
    // there.
    val weights = sectionWeights.getValue(section)
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            sectionBadge(section)?.invoke()
            Text(section.label, Modifier.weight(1f).padding(start = 6.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            if (section == ReportSectionTab.EXPENSES) TextButton(onClick = onOpenExpenseHistory) { Text("Expense history") }
        }
        Column(Modifier.horizontalScroll(rememberScrollState())) {
            // Each weight unit is 96dp, and the row scrolls horizontally when this exceeds the
            // screen. Example: the payment summary's 1.4 + 1.2 + 0.8 + 1.0 = 4.4 gives 422.4dp.
            val tableWidth = (weights.sum() * 96).dp
            Row(Modifier.width(tableWidth).padding(vertical = 6.dp), content = sectionHeader(section))
            HorizontalDivider(Modifier.width(tableWidth))
            if (rows.isEmpty()) {
                Text("No records for this period", Modifier.padding(vertical = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            rows.drop(page * state.pageSize).take(state.pageSize).forEach { row ->
                Row(Modifier.width(tableWidth).padding(vertical = 4.dp)) {
                    // weights[index] requires each row to have exactly as many cells as its
                    // section has weights. Every section's sectionRows and sectionWeights lists
                    // must change together.
                    row.forEachIndexed { index, cell -> ReportTableCell(cell, weights[index], false) }
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Both buttons step from the clamped page, so Previous always lands inside the valid
            // range.
            OutlinedButton(onClick = { state.page = page - 1 }, enabled = page > 0, content = Labels.previousLabel)
            Text("Page ${page + 1} of $pageCount • ${rows.size} rows", Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
            OutlinedButton(onClick = { state.page = page + 1 }, enabled = page + 1 < pageCount, content = Labels.nextLabel)
        }
    }
}

/**
 * One table cell taking weight of the row's width; header cells are bold.
 */
@Composable
internal fun RowScope.ReportTableCell(text: String, weight: Float, header: Boolean) {
    // Cells are cut to two lines with an ellipsis, so long notes keep the table's row height
    // bounded.
    Text(
        text,
        Modifier.weight(weight).padding(horizontal = 4.dp),
        fontWeight = if (header) FontWeight.Bold else FontWeight.Normal,
        style = MaterialTheme.typography.bodySmall,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Sections without an icon get null, and the header shows only the title.
 */
private fun sectionBadge(section: ReportSectionTab): (@Composable () -> Unit)? = when (section) {
    ReportSectionTab.TRANSACTIONS -> Labels.receiptIcon
    ReportSectionTab.INVENTORY -> Labels.inventoryIcon
    ReportSectionTab.PAYMENT_SUMMARY -> Labels.paymentsIcon
    ReportSectionTab.EXPENSES -> Labels.expensesIcon
    else -> null
}

/**
 * No else branch: a new ReportSectionTab entry will not compile until it gets a header here.
 */
private fun sectionHeader(section: ReportSectionTab): @Composable RowScope.() -> Unit = when (section) {
    ReportSectionTab.TRANSACTIONS -> Labels.transactionsHeader
    ReportSectionTab.ITEM_PERFORMANCE -> Labels.itemPerformanceHeader
    ReportSectionTab.INVENTORY -> Labels.inventoryHeader
    ReportSectionTab.CREDIT -> Labels.creditHeader
    ReportSectionTab.SUPPLIERS -> Labels.suppliersHeader
    ReportSectionTab.RETURNS -> Labels.returnsHeader
    ReportSectionTab.PAYMENT_SUMMARY -> Labels.paymentSummaryHeader
    ReportSectionTab.EXPENSES -> Labels.expensesHeader
    ReportSectionTab.PROFIT_BREAKDOWN -> Labels.profitBreakdownHeader
}

/**
 * Column weights of each section's table, matching its header row.
 */
private val sectionWeights: Map<ReportSectionTab, List<Float>> = mapOf(
    ReportSectionTab.TRANSACTIONS to listOf(1.4f, 1.3f, 1.1f, 0.7f, 1.0f, 1.1f, 1.4f),
    ReportSectionTab.ITEM_PERFORMANCE to listOf(1.6f, 1.0f, 0.8f, 1.0f, 1.0f, 1.0f, 1.0f, 0.8f),
    ReportSectionTab.INVENTORY to listOf(1.6f, 1.0f, 1.1f, 0.8f, 1.0f, 1.0f, 1.0f),
    ReportSectionTab.CREDIT to listOf(1.5f, 1.1f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f),
    ReportSectionTab.SUPPLIERS to listOf(1.7f, 0.8f, 1.1f, 1.1f, 1.1f, 0.9f),
    ReportSectionTab.RETURNS to listOf(1.2f, 1.2f, 0.9f, 1.0f, 0.7f, 1.0f, 1.0f, 1.0f, 1.0f, 0.9f, 1.2f),
    ReportSectionTab.PAYMENT_SUMMARY to listOf(1.4f, 1.2f, 0.8f, 1.0f),
    ReportSectionTab.EXPENSES to listOf(1.2f, 1.2f, 1.0f, 1.0f, 1.0f, 0.9f, 1.1f, 1.6f),
    ReportSectionTab.PROFIT_BREAKDOWN to listOf(1.4f, 1.0f, 0.8f, 2.2f),
)

/**
 * Each section's cell order must match its header and its sectionWeights list.
 */
private fun sectionRows(section: ReportSectionTab, snapshot: ReportsSnapshot): List<List<String>> = when (section) {
    ReportSectionTab.TRANSACTIONS -> snapshot.transactions.map {
        listOf(it.saleNumber, it.cashierName, it.paymentMethod, it.itemCount.toString(), Money.formatMinor(it.totalMinor), it.status, BusinessFormatting.formatDateTime(it.occurredAt))
    }
    ReportSectionTab.ITEM_PERFORMANCE -> snapshot.itemPerformance.map {
        listOf(
            it.productName, it.sku, Numbers.formatQuantity(it.quantitySold), Money.formatMinor(it.averageSellMinor), Money.formatMinor(it.revenueMinor),
            Money.formatMinor(it.costMinor), Money.formatMinor(it.profitMinor), String.format(Locale.US, "%.2f%%", it.marginPercent),
        )
    }
    ReportSectionTab.INVENTORY -> snapshot.inventoryRows.map {
        listOf(it.productName, it.sku, it.categoryName, Numbers.formatQuantity(it.quantityOnHand), it.stockStatus, Money.formatMinor(it.costValueMinor), Money.formatMinor(it.retailValueMinor))
    }
    ReportSectionTab.CREDIT -> snapshot.creditRows.map {
        // A credit limit of zero or below shows "No limit", and so does a null available credit.
        listOf(
            it.customerName, it.phone, Money.formatMinor(it.creditIssuedMinor), Money.formatMinor(it.collectionsMinor), Money.formatMinor(it.outstandingMinor),
            if (it.creditLimitMinor <= 0L) "No limit" else Money.formatMinor(it.creditLimitMinor), it.availableCreditMinor?.let { available -> Money.formatMinor(available) } ?: "No limit",
        )
    }
    ReportSectionTab.SUPPLIERS -> snapshot.supplierRows.map {
        listOf(it.supplierName, it.purchaseCount.toString(), Money.formatMinor(it.purchasesMinor), Money.formatMinor(it.paymentsMinor), Money.formatMinor(it.outstandingMinor), it.status)
    }
    ReportSectionTab.RETURNS -> snapshot.returnRows.map {
        listOf(
            it.returnNumber, it.saleNumber, it.returnType, it.refundMethod, it.itemCount.toString(), Money.formatMinor(it.returnValueMinor),
            Money.formatMinor(it.creditReversalMinor), Money.formatMinor(it.settledRefundMinor), Money.formatMinor(it.storeCreditMinor), it.status,
            BusinessFormatting.formatDateTime(it.occurredAt),
        )
    }
    // Sale collections, largest net first, then the credit totals, as the section's CSV has them.
    ReportSectionTab.PAYMENT_SUMMARY -> snapshot.paymentBreakdown.sortedWith(PaymentBreakdownNetDescending()).map {
        // The credit-issued and repayment rows are appended only when their totals are not zero,
        // and leave the count cell empty.
        listOf("Sale collection", it.paymentMethod, it.transactionCount.toString(), Money.formatMinor(it.netMinor))
    } + listOfNotNull(
        listOf("Credit issued", "Credit", "", Money.formatMinor(snapshot.creditSalesMinor)).takeIf { snapshot.creditSalesMinor != 0L },
        listOf("Credit repayment", "Collections", "", Money.formatMinor(snapshot.debtorCollectionsMinor)).takeIf { snapshot.debtorCollectionsMinor != 0L },
    )
    ReportSectionTab.EXPENSES -> snapshot.expenseRows.map {
        listOf(BusinessFormatting.formatDateTime(it.occurredAt), it.categoryName, it.paymentMethod, it.reference.orEmpty(), Money.formatMinor(it.amountMinor), it.status, it.createdBy, it.note)
    }
    ReportSectionTab.PROFIT_BREAKDOWN -> snapshot.profitBreakdown.map {
        // A null margin leaves its cell empty instead of printing a percentage.
        listOf(it.line, Money.formatMinor(it.amountMinor), it.marginPercent?.let { margin -> String.format(Locale.US, "%.2f%%", margin) }.orEmpty(), it.explanation)
    }
}

/** Gives canExport, and first tells the user that exporting reports is not permitted when it is false. */
private fun exportPermitted(canExport: Boolean, context: Context): Boolean {
    if (!canExport) Toast.makeText(context, "You are not permitted to export reports.", Toast.LENGTH_LONG).show()
    return canExport
}

/**
 * Builds the selected section's CSV and opens the document picker for it; the picker's answer
 * writes the file and records the export.
 */
private fun requestReportExport(
    canExport: Boolean,
    context: Context,
    state: ReportsUiState,
    snapshot: ReportsSnapshot,
    format: ReportExportFormat,
    pendingExportFormat: MutableState<ReportExportFormat>,
    pendingCsv: MutableState<String>,
    exportLauncher: ManagedActivityResultLauncher<ReportExportRequest, Uri?>,
) {
    if (!exportPermitted(canExport, context)) return
    pendingExportFormat.value = format
    // The pending text is always the CSV for the selected section, whatever format was clicked.
    // ReportExportActions.write receives the text together with the format.
    pendingCsv.value = ReportDocumentActions.csvForTab(state.selectedSection.name, snapshot)
    // The stamp is to the minute, so two exports in the same minute propose the same file name.
    val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
    // Like the tab mapping above, this indexes TAB_KEYS by enum ordinal and relies on the two
    // staying in the same order.
    val key = ReportsTwinContract.TAB_KEYS[state.selectedSection.ordinal]
    exportLauncher.launch(ReportExportRequest("report-$key-$stamp.${format.extension}", format))
}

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

/**
 * Operands are swapped so the largest net comes first; equal nets compare as 0.
 */
private class PaymentBreakdownNetDescending : Comparator<PaymentBreakdown> {
    override fun compare(a: PaymentBreakdown, b: PaymentBreakdown): Int = b.netMinor.compareTo(a.netMinor)
}

/**
 * Runs after the file is written. It reads the selected section and pending values at that time,
 * and logs the pending format's extension and the section label.
 */
private suspend fun recordReportExport(
    repository: ReportsRepository,
    session: AuthSession,
    state: ReportsUiState,
    pendingExportFormat: MutableState<ReportExportFormat>,
    pendingCsv: MutableState<String>,
) {
    // The row count drops the first parsed row as the header: a header plus 3 rows records 3, and
    // an empty CSV records 0.
    repository.recordExport(
        session.businessId,
        session.userId,
        session.username,
        pendingExportFormat.value.extension,
        state.selectedSection.label,
        ReportExportActions.parseCsv(pendingCsv.value).drop(1).size,
    )
}

private suspend fun refreshReportsAndNotifyInPanel(
    state: ReportsUiState,
    session: AuthSession,
    repository: ReportsRepository,
    context: Context,
) {
    // Same as refreshReportsAndNotify: a toast follows only a true result, and the active range is
    // reloaded.
    if (loadReportSnapshot(state, session, repository, state.activeRange)) {
        // Shown only after a successful load; a failure leaves its message in state.errorMessage
        // instead.
        Toast.makeText(context, "Reports refreshed", Toast.LENGTH_SHORT).show()
    }
}

private suspend fun reloadReportsForActiveRange(
    state: ReportsUiState,
    session: AuthSession,
    repository: ReportsRepository,
) {
    // Reloads the current range silently; the Boolean result is ignored.
    loadReportSnapshot(state, session, repository, state.activeRange)
}

private suspend fun reloadReportsForRange(
    state: ReportsUiState,
    session: AuthSession,
    repository: ReportsRepository,
    range: ReportRange,
) {
    // Loads the given range, not state.activeRange. The Boolean result is ignored, so no toast
    // follows.
    loadReportSnapshot(state, session, repository, range)
}

