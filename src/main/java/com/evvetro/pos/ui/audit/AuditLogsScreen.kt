/*
 * Shows one business's audit trail as a paged, filterable list with KPI tiles, a detail dialog and
 * an export that requires a written reason. All filter, paging, selection and export values live
 * in one AuditUiState. Its filter fields are the keys of a LaunchedEffect, which turns them into
 * an AuditFilter and replaces the shown page with the result of repo.load. Export runs in a fixed
 * order: requestExport snapshots the format and opens the reason dialog. exportWithReason builds
 * the CSV from repository.exportRows, stores it as pendingCsv and starts the document picker; the
 * picker result writes the file off the main thread and then logs an audit entry with the reason.
 */
package com.evvetro.pos.ui.audit

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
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
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R
import com.evvetro.pos.data.local.constant.AuditEventContract
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.repository.AuditDatePreset
import com.evvetro.pos.data.repository.AuditFilter
import com.evvetro.pos.data.repository.AuditPage
import com.evvetro.pos.data.repository.AuditPagePreferences
import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.ui.app.AppRuntimeStore
import com.evvetro.pos.ui.components.PullToRefreshContainer
import com.evvetro.pos.ui.components.TwinFeedback
import com.evvetro.pos.util.BusinessFormatting
import com.evvetro.pos.util.ReportExportActions
import com.evvetro.pos.util.ReportExportFormat
import com.evvetro.pos.util.ReportExportRequest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

@Composable
fun AuditLogsScreen(
    session: AuthSession,
    repo: AuditRepository,
    settingsRepo: SettingsRepository,
    runtimeStore: AppRuntimeStore,
    initialSearchQuery: String? = null,
    onBack: () -> Unit,
) {
    // Every handler, effect and callback object below reads and writes this single AuditUiState,
    // taken from runtimeStore under the "audit" key for this session, rather than holding state of
    // its own.
    val state = runtimeStore.screenState(session, "audit") { AuditUiState() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // settingsRevision is collected only so it can serve as a remember key: when settings change,
    // the page preferences and the export permission below are recomputed.
    val settingsRevision by settingsRepo.settingsRevision.collectAsState()
    val pagePreferences = remember(session.businessId, session.userId, settingsRevision) {
        settingsRepo.auditPagePreferences(session.businessId, session.userId)
    }
    // Export needs EXPORT_DATA, and when the business sets exportRequiresAdmin the role must also
    // equal ADMIN in any letter case. For example, "admin" passes with the flag on, while
    // "cashier" passes only with the flag off.
    val canExport = remember(session, settingsRevision) {
        session.can(UserPermissions.EXPORT_DATA) &&
            (!settingsRepo.protectedActionPreferences(session.businessId).exportRequiresAdmin || session.role.equals("ADMIN", ignoreCase = true))
    }
    // The callback takes pendingCsv and clears it before checking the uri, so a later picker
    // result can never write a CSV built for an earlier request.
    val exportLauncher = rememberLauncherForActivityResult(ReportExportActions.CreateDocument()) { uri ->
        val csv = state.pendingCsv
        state.pendingCsv = null
        // A cancelled picker delivers a null uri, so the CSV is discarded and no export entry is
        // logged.
        if (uri != null && csv != null) {
            scope.launch {
                try {
                    // The file write runs on Dispatchers.IO, and the audit entry is logged only
                    // after the write returns. The reason is cleared only after logAuditExport,
                    // because that function reads state.exportReason; clearing it first would log
                    // an empty reason.
                    withContext(Dispatchers.IO) {
                        ReportExportActions.write(context, uri, state.pendingExportFormat, "Audit logs", csv)
                    }
                    logAuditExport(repo, session, state, csv)
                    state.exportReason = ""
                    TwinFeedback.show(context, TwinFeedback.exportCompleted)
                } catch (e: Exception) {
                    Toast.makeText(context, "Audit export failed: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    BackHandler(onBack = onBack)

    // A search opened from elsewhere (global search covers all time) starts from clear filters.
    LaunchedEffect(initialSearchQuery) {
        // A null or blank query leaves the user's current filters alone. Otherwise resetFilters
        // runs first, so the ALL_TIME set afterwards overrides the THIS_MONTH default that the
        // reset restores.
        if (!initialSearchQuery.isNullOrBlank()) {
            state.resetFilters()
            state.search = initialSearchQuery
            state.datePreset = AuditDatePreset.ALL_TIME
        }
    }

    // Compose cancels the running load and starts a new one whenever any key changes. refreshNonce
    // is among the keys so that an explicit refresh reloads even when no filter changed.
    LaunchedEffect(
        session.businessId, state.refreshNonce, state.search, state.eventType, state.entityType, state.actor,
        state.platform, state.datePreset, state.customStartInclusive, state.customEndExclusive, state.pageIndex, state.pageSize,
    ) {
        state.loading = true
        try {
            // state.page is replaced only on success. After a failed reload the previous page
            // stays on screen under the error text.
            state.page = repo.load(auditFilter(session, state))
            state.error = null
            // refreshFeedback is set only by refresh(), so the confirmation appears for explicit
            // refreshes and not for loads caused by filter or page changes.
            if (state.refreshFeedback) TwinFeedback.show(context, TwinFeedback.refreshed)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            state.error = "Audit logs could not be loaded."
        } finally {
            // A cancelled run skips this step because the newer run that replaced it now owns
            // loading and refreshFeedback; clearing them here would hide that run's progress.
            if (isActive) {
                state.loading = false
                state.refreshFeedback = false
            }
        }
    }

    val page = state.page
    // Before the first page arrives, rows is empty rather than null, so the list code below never
    // needs a null check.
    val rows = page?.rows.orEmpty()
    val listState = rememberLazyListState()
    // The pull indicator spins only for loads started by refresh(); ordinary filter reloads set
    // loading without refreshFeedback. A pull is accepted only when the list is scrolled fully to
    // the top.
    PullToRefreshContainer(
        refreshing = state.loading && state.refreshFeedback,
        atTop = { listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0 },
        onRefresh = remember(state) { AuditRefreshAlt(state) },
    ) {
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Audit Logs", Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                    // remember(state) keeps one callback instance across recompositions for as
                    // long as the state object stays the same.
                    IconButton(onClick = remember(state) { AuditRefresh(state) }) {
                        /**
                         * This icon carries its own description because nothing else here gives it a label for
                         * accessibility.
                         */
                        Icon(
                            painter = painterResource(id = R.drawable.ic_pos_refresh),
                            contentDescription = "Refresh audit logs",
                        )
                    }
                }
            }
            item {
                AuditEvidenceBanner()
            }
            item {
                /**
                 * Adds a 4dp gap as its own list item rather than padding on a neighbouring row.
                 */
                Spacer(Modifier.height(4.dp))
            }
            // The current page is passed in so the filter menus can offer the event types,
            // entities, actors and platforms that page reports.
            item { AuditFilters(state, page) }
            item {
                HorizontalDivider()
            }
            // KPI tiles appear only once a page exists, and pagePreferences.kpis decides which
            // tiles show and in what order.
            if (page != null) item { AuditKpis(page, pagePreferences.kpis) }
            item {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The chips only set exportFormat. The value is copied into
                    // pendingExportFormat when Export is pressed, so changing a chip while the
                    // reason dialog is open does not change that export.
                    ReportExportFormat.entries.forEach { format ->
                        FilterChip(selected = state.exportFormat == format, onClick = { state.exportFormat = format }, label = { Text(format.label) })
                    }
                    // The button stays enabled without permission; requestExport checks canExport
                    // on click and explains the refusal with a toast.
                    Button(onClick = remember(canExport, context, state) { AuditRequestExport(canExport, context, state) }) {
                        Text(text = "Export")
                    }
                }
            }
            item {
                HorizontalDivider()
            }
            // The error line is added above the results, so it can show next to rows kept from an
            // earlier successful load.
            state.error?.let { message -> item { Text(message, color = MaterialTheme.colorScheme.error) } }
            when {
                // The spinner replaces the list only before any page has loaded. Later reloads
                // keep showing the old rows, and a first load that failed falls through to the
                // empty state.
                page == null && state.loading -> item {
                    /**
                     * The 36dp vertical padding gives the loading row real height so the spinner does not sit
                     * flush against neighbouring items.
                     */
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 36.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }
                rows.isEmpty() -> item {
                    /**
                     * The empty-state body is a separate slot so the Surface here only sets the rounded 18dp
                     * container around it.
                     */
                    Surface(
                        shape = RoundedCornerShape(18.dp),
                        color = MaterialTheme.colorScheme.surfaceContainerLow,
                        content = {
                            /**
                             * The icon has no content description because the headline and hint below already say the same
                             * thing, so screen readers skip it.
                             */
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(22.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_pos_audit),
                                    contentDescription = null,
                                    modifier = Modifier.size(30.dp),
                                    tint = MaterialTheme.colorScheme.primary,
                                )
                                Text(
                                    text = "No matching audit records",
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                Text(
                                    text = "Try a broader date range or clear one of the filters.",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        },
                    )
                }
                else -> items(
                    count = rows.size,
                    key = AuditItemKey({ _, entry -> entry.id }, rows),
                    contentType = AuditItemContentType(rows),
                ) { index -> AuditMainItem(this, index, rows, rows, state, pagePreferences) }
            }
            item {
                HorizontalDivider()
            }
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Changing pageIndex is enough to reload, because it is a key of the load
                    // effect; the repository's canGoBack and canGoForward flags decide whether the
                    // buttons are enabled.
                    OutlinedButton(onClick = { state.pageIndex-- }, enabled = page?.canGoBack == true) {
                        Text(text = "Prev")
                    }
                    // pageIndex is zero-based, so index 0 reads "Page 1". The count is the
                    // summary's matchingLogs, or 0 before any page has loaded.
                    Text(
                        "Page ${state.pageIndex + 1} • ${page?.summary?.matchingLogs ?: 0} records",
                        Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    OutlinedButton(onClick = { state.pageIndex++ }, enabled = page?.canGoForward == true) {
                        Text(text = "Next")
                    }
                }
            }
        }
    }

    // The dialog stays open for as long as selected is non-null; both dismissing it and pressing
    // Close clear the selection.
    state.selected?.let { entry ->
        AlertDialog(
            onDismissRequest = { state.selected = null },
            confirmButton = {
                TextButton(onClick = { state.selected = null }) {
                    Text(text = "Close")
                }
            },
            title = { Text(entry.eventMessage) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    AuditDetail("Time", BusinessFormatting.formatDateTime(entry.createdAt))
                    AuditDetail("Severity", AuditEventContract.severityLabel(entry.eventType))
                    AuditDetail("Category", AuditEventContract.categoryLabel(entry.eventType))
                    AuditDetail("Actor", entry.actorUsername ?: "System")
                    AuditDetail("Event", entry.eventType)
                    entry.actionCode?.let { AuditDetail("Action", it) }
                    // The Entity line shows the type and id joined, such as type and id separated
                    // by " • ". It is left out when entityType is null, even if an entityId
                    // exists.
                    entry.entityType?.let { AuditDetail("Entity", listOfNotNull(it, entry.entityId).joinToString(" • ")) }
                    // When neither a device name nor a device id is present, the joined text is
                    // blank and "Unknown" is shown instead.
                    AuditDetail("Device", listOfNotNull(entry.deviceName, entry.deviceId).joinToString(" • ").ifBlank { "Unknown" })
                    AuditDetail("Platform", entry.originPlatform)
                    AuditDetail("Sync", entry.syncState)
                    // Metadata that parses as a JSON object is shown indented by two spaces;
                    // anything else, such as a JSON array or plain text, falls back to the raw
                    // string.
                    AuditDetail("Metadata", runCatching { JSONObject(entry.metadataJson).toString(2) }.getOrDefault(entry.metadataJson))
                }
            },
        )
    }

    // This dialog is opened only by requestExport and is closed by Cancel, by dismissal, or by
    // exportWithReason once the CSV is built.
    if (state.showExportReason) {
        AlertDialog(
            onDismissRequest = { state.showExportReason = false },
            confirmButton = {
                TextButton(
                    onClick = remember(state, context, scope, repo, session, exportLauncher) {
                        // The remember keys cover every captured value, so a new callback is built
                        // whenever any of them changes rather than keeping stale references.
                        AuditExportWithReason(state, context, scope, repo, session, exportLauncher)
                    },
                    content = {
                        Text(text = "Export")
                    },
                )
            },
            dismissButton = {
                TextButton(onClick = { state.showExportReason = false }) {
                    Text(text = "Cancel")
                }
            },
            title = {
                Text(text = "Audit export reason")
            },
            text = {
                OutlinedTextField(
                    state.exportReason,
                    { state.exportReason = it },
                    Modifier.fillMaxWidth(),
                    label = {
                        Text(text = "Reason")
                    },
                )
            },
        )
    }
}

/**
 * A static information card with no state and no input; it only describes what the audit records
 * contain.
 */
@Composable
private fun AuditEvidenceBanner() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        content = {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.primary,
                    content = {
                        /**
                         * The 20dp icon sits centred in a 38dp box, leaving (38 - 20) / 2 = 9dp on each side so the
                         * badge stays square whatever the icon's own bounds.
                         */
                        Box(
                            modifier = Modifier.size(38.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // contentDescription is null here, so the bold headline beside the
                            // badge is the only text screen readers hear for this card.
                            Icon(
                                painter = painterResource(id = R.drawable.ic_pos_audit),
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                            )
                        }
                    },
                )
                // weight(1f) gives this column whatever width is left after the 38dp badge and the
                // 11dp gap, so the long description wraps instead of pushing the row past the screen
                // edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = "Protected operational evidence", fontWeight = FontWeight.Bold)
                    Text(
                        text = "Cloud-synced, credential-redacted evidence showing who did what, when it happened, and which record/device was involved.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
    )
}

/**
 * Every filter edit below also sets pageIndex to 0, so a narrower filter never asks for a page
 * that may lie beyond its results. Each keystroke in the search field changes a load key and
 * restarts the load.
 */
@Composable
private fun AuditFilters(state: AuditUiState, page: AuditPage?) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            state.search,
            { state.search = it; state.pageIndex = 0 },
            Modifier.fillMaxWidth(),
            label = {
                Text(text = "Search audit trail")
            },
            placeholder = {
                Text(text = "Actor, event, message, entity, or metadata")
            },
            leadingIcon = {
                /**
                 * Decorative leading icon, so no description; the field label already names the search.
                 */
                Icon(painter = painterResource(id = R.drawable.ic_pos_search), contentDescription = null)
            },
            trailingIcon = if (state.search.isEmpty()) null else {
                { IconButton(onClick = { state.search = ""; state.pageIndex = 0 }) {
                    /**
                     * Labelled because, unlike the Clear chip, no visible text accompanies this icon.
                     */
                    Icon(painter = painterResource(id = R.drawable.ic_pos_close), contentDescription = "Clear search")
                } }
            },
            singleLine = true,
        )
        // Choosing Custom applies the typed range at once. Because both text fields start as
        // today's date, picking Custom without editing them filters to today.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            AuditDatePreset.entries.forEach { preset ->
                FilterChip(
                    selected = state.datePreset == preset,
                    onClick = {
                        state.datePreset = preset
                        state.pageIndex = 0
                        if (preset == AuditDatePreset.CUSTOM) applyCustomRange(state)
                    },
                    label = { Text(preset.label) },
                )
            }
        }
        // Typing in the From and To fields changes only the text, which is not a load key; the
        // parsed bounds, which are keys, change only through Apply or by picking the Custom chip.
        if (state.datePreset == AuditDatePreset.CUSTOM) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(state.customStart.orEmpty(), { state.customStart = it }, Modifier.weight(1f), label = { Text("From (yyyy-MM-dd)") }, singleLine = true)
                OutlinedTextField(state.customEnd.orEmpty(), { state.customEnd = it }, Modifier.weight(1f), label = { Text("To (yyyy-MM-dd)") }, singleLine = true)
                TextButton(onClick = { applyCustomRange(state) }) { Text("Apply") }
            }
            state.customError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
        // The options come from the current page, so before the first load each menu offers only
        // "All".
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            AuditFilterMenu("Event", state.eventType, page?.eventTypes.orEmpty()) { state.eventType = it; state.pageIndex = 0 }
            AuditFilterMenu("Entity", state.entityType, page?.entityTypes.orEmpty()) { state.entityType = it; state.pageIndex = 0 }
            AuditFilterMenu("Actor", state.actor, page?.actors.orEmpty()) { state.actor = it; state.pageIndex = 0 }
            AuditFilterMenu("Platform", state.platform, page?.platforms.orEmpty()) { state.platform = it; state.pageIndex = 0 }
            // Clear also sets pageIndex to 0 and closes any selected entry, through resetFilters.
            OutlinedButton(onClick = { state.resetFilters() }) {
                /**
                 * The icon is left undescribed since the "Clear" text beside it already names the action.
                 */
                Icon(
                    painter = painterResource(id = R.drawable.ic_pos_close),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(text = "Clear")
            }
        }
    }
}

/**
 * An empty string stands for "no filter": it is placed first as the "All" option, and a blank
 * value is labelled "All" on the button. The open flag is local to each menu instance.
 */
@Composable
private fun AuditFilterMenu(label: String, value: String, options: List<String>, onSelect: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open = true }) { Text("$label: ${value.ifBlank { "All" }}") }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            (listOf("") + options).forEach { option ->
                DropdownMenuItem(text = { Text(option.ifBlank { "All" }) }, onClick = { open = false; onSelect(option) })
            }
        }
    }
}

/**
 * The kpis list sets both the tiles and their order. Any key not matched below shows as the
 * Entities tile; for example, ["events", "other"] shows Events, then Entities.
 */
@Composable
private fun AuditKpis(page: AuditPage, kpis: List<String>) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        kpis.forEach { kpi ->
            val (label, value) = when (kpi) {
                "events" -> "Events" to page.summary.matchingLogs
                "security" -> "Security alerts" to page.summary.securityAlerts
                "actors" -> "Actors" to page.summary.actors
                "devices" -> "Devices" to page.summary.devices
                "actions" -> "Event types" to page.summary.eventTypes
                else -> "Entities" to page.summary.entities
            }
            Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surfaceContainerLow) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                    Text(value.toString(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * The columns list sets which lines appear and in what order; names that are not matched render
 * nothing. The row shows only the time of day, because the day comes from the header above the
 * row.
 */
@Composable
private fun AuditRow(entry: AuditLogEntity, selected: Boolean, columns: List<String>, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            columns.forEach { column ->
                when (column) {
                    "time" -> Text(SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(entry.createdAt)), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    "severity" -> Text(AuditEventContract.severityLabel(entry.eventType), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                    "actor" -> Text(entry.actorUsername ?: "System", style = MaterialTheme.typography.bodySmall)
                    "event" -> Text(entry.eventType, fontWeight = FontWeight.Bold)
                    "entity" -> entry.entityType?.let { Text(listOfNotNull(it, entry.entityId).joinToString(" • "), style = MaterialTheme.typography.bodySmall) }
                    "message" -> Text(entry.eventMessage)
                }
            }
        }
    }
}

/**
 * A small label above its value, used for every line of the detail dialog.
 */
@Composable
private fun AuditDetail(label: String, value: String) {
    Column {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Text(value)
    }
}

/**
 * Used only to test whether two entries fall on the same local day. The fixed pattern and
 * Locale.US make equal days give equal strings whatever the device locale.
 */
private fun auditDayKey(createdAt: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(createdAt))

private fun formatAuditDay(createdAt: Long): String = BusinessFormatting.formatDate(createdAt)

/**
 * Both the page load and the export build their filter here, so an export covers the same filters
 * the user sees, including the custom bounds and paging values.
 */
private fun auditFilter(session: AuthSession, state: AuditUiState): AuditFilter = AuditFilter(
    businessId = session.businessId,
    searchText = state.search,
    eventType = state.eventType,
    entityType = state.entityType,
    actorUsername = state.actor,
    originPlatform = state.platform,
    datePreset = state.datePreset,
    customStartInclusive = state.customStartInclusive,
    customEndExclusive = state.customEndExclusive,
    page = state.pageIndex,
    pageSize = state.pageSize,
)

/**
 * Non-lenient parsing rejects out-of-range parts such as a month of 13 or a day of 32 instead of
 * rolling them over. On any rejection the previous bounds are kept and only the error text
 * changes.
 */
private fun applyCustomRange(state: AuditUiState) {
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
    // runCatching turns a parse failure, including one caused by empty text, into null; that null
    // then takes the error branch below.
    val start = runCatching { format.parse(state.customStart.orEmpty().trim())?.time }.getOrNull()
    val end = runCatching { format.parse(state.customEnd.orEmpty().trim())?.time }.getOrNull()
    // An end date before the start is refused, while the same day for both dates is allowed.
    if (start == null || end == null || end < start) {
        state.customError = "Enter both dates as yyyy-MM-dd, the end on or after the start."
        return
    }
    state.customError = null
    state.customStartInclusive = start
    // The end bound is midnight after the chosen end day, added with Calendar in local time. For
    // example, choosing the same day for From and To yields exactly that one day, from its
    // midnight to the next.
    state.customEndExclusive = Calendar.getInstance().apply { timeInMillis = end; add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
    // A new range restarts from the first page; the changed bounds are load keys and trigger the
    // reload.
    state.pageIndex = 0
}

/**
 * refreshFeedback is set before the nonce changes, so the load that the nonce starts already sees
 * it and can show the indicator and the toast.
 */
private fun refresh(state: AuditUiState) {
    state.refreshFeedback = true
    state.refreshNonce++
}

/**
 * Without permission it only shows a toast, and neither the format snapshot nor the dialog is
 * touched.
 */
private fun requestExport(canExport: Boolean, context: Context, state: AuditUiState) {
    if (!canExport) {
        Toast.makeText(context, "You are not permitted to export audit logs.", Toast.LENGTH_LONG).show()
        return
    }
    // The chosen format is frozen here for the whole export: the file name, the write step and the
    // logged metadata all read pendingExportFormat.
    state.pendingExportFormat = state.exportFormat
    state.exportReason = ""
    state.showExportReason = true
}

/**
 * Runs when Export is pressed in the reason dialog. A blank reason, including one of only spaces,
 * blocks the export and leaves the dialog open.
 */
private fun exportWithReason(
    state: AuditUiState,
    context: Context,
    scope: CoroutineScope,
    repository: AuditRepository,
    session: AuthSession,
    exportLauncher: ManagedActivityResultLauncher<ReportExportRequest, Uri?>,
) {
    if (state.exportReason.isBlank()) {
        Toast.makeText(context, "Enter a reason for this audit export.", Toast.LENGTH_LONG).show()
        return
    }
    // pendingCsv must be set before the picker launches, because the launcher callback reads it
    // when the picker returns. The dialog closes only once the rows have been fetched and turned
    // into CSV.
    scope.launch {
        val csv = auditCsv(repository.exportRows(auditFilter(session, state)))
        state.pendingCsv = csv
        state.showExportReason = false
        // The file name is "audit-logs-", then the local time as year-month-day and hour-minute,
        // then the extension of the frozen format.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
        exportLauncher.launch(ReportExportRequest("audit-logs-$stamp.${state.pendingExportFormat.extension}", state.pendingExportFormat))
    }
}

/**
 * The header names twelve columns, and each row appends twelve values in the same order. Every
 * value is wrapped in double quotes, with inner quotes doubled, so commas and line breaks inside
 * messages or metadata stay within one field; for example, the text a"b becomes "a""b".
 */
private fun auditCsv(rows: List<AuditLogEntity>): String = buildString {
    appendLine("Time,Severity,Category,Actor,Event,Message,Action,Entity,Entity ID,Device,Platform,Metadata")
    rows.forEach { row ->
        appendLine(
            listOf(
                BusinessFormatting.formatDateTime(row.createdAt),
                AuditEventContract.severityLabel(row.eventType),
                AuditEventContract.categoryLabel(row.eventType),
                row.actorUsername ?: "System",
                row.eventType,
                row.eventMessage,
                row.actionCode.orEmpty(),
                row.entityType.orEmpty(),
                row.entityId.orEmpty(),
                row.deviceName ?: row.deviceId.orEmpty(),
                row.originPlatform,
                row.metadataJson,
            ).joinToString(",") { "\"${it.replace("\"", "\"\"")}\"" },
        )
    }
}

/**
 * Every field is snapshot state, so composables that read it recompose on change, and the fields
 * used as LaunchedEffect keys trigger a reload when they change.
 */
private class AuditUiState {
    var search by mutableStateOf("")
    var eventType by mutableStateOf("")
    var entityType by mutableStateOf("")
    var actor by mutableStateOf("")
    var platform by mutableStateOf("")
    /**
     * THIS_MONTH is both the starting preset and the preset that resetFilters restores.
     */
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
    /**
     * Both bounds stay null until applyCustomRange succeeds at least once; resetFilters sets them
     * back to null.
     */
    var customEndExclusive by mutableStateOf<Long?>(null)
    var customError by mutableStateOf<String?>(null)

    /**
     * Zero-based page number sent to the repository as-is.
     */
    var pageIndex by mutableIntStateOf(0)
    /**
     * Nothing in this screen changes pageSize, so every page request asks for 25 rows.
     */
    var pageSize by mutableIntStateOf(25)
    var page by mutableStateOf<AuditPage?>(null)

    var selected by mutableStateOf<AuditLogEntity?>(null)
    /**
     * Starts as true so that the first composition shows the spinner rather than the empty state.
     */
    var loading by mutableStateOf(true)
    var error by mutableStateOf<String?>(null)

    /**
     * Its value means nothing; it is incremented only so that the load effect sees a changed key.
     */
    var refreshNonce by mutableIntStateOf(0)
    var refreshFeedback by mutableStateOf(false)

    var exportFormat by mutableStateOf(ReportExportFormat.CSV)
    var showExportReason by mutableStateOf(false)
    var exportReason by mutableStateOf("")
    /**
     * Holds the built CSV only between exportWithReason and the document picker's result, which
     * clears it.
     */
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

/**
 * Draws one list entry, preceded by a day header when the entry starts a new local day. For
 * example, two entries from the same afternoon share one header, and an entry on the next day gets
 * its own.
 */
@Composable
private fun AuditMainItem(
    itemScope: LazyItemScope,
    index: Int,
    items: List<AuditLogEntity>,
    rows: List<AuditLogEntity>,
    state: AuditUiState,
    pagePreferences: AuditPagePreferences,
): Unit {
    // The key and content-type objects below throw for any index outside rows before this is
    // reached.
    val entry = items[index]
    // previous is looked up in rows, not items, at index - 1. getOrNull returns null at index 0,
    // so the first entry always gets a day header.
    val previous = rows.getOrNull(index - 1)
    // Day header before the first entry of each day
    if (previous == null || auditDayKey(previous.createdAt) != auditDayKey(entry.createdAt)) {
        // The first item gets no top padding, so the first header sits directly under the divider
        // above it.
        Text(
            formatAuditDay(entry.createdAt),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(start = 0.dp, top = if (index == 0) 0.dp else 4.dp, end = 0.dp, bottom = 1.dp),
        )
    }
    // The highlight compares ids rather than objects, so the open entry stays highlighted after a
    // reload returns new objects with the same id.
    AuditRow(
        entry = entry,
        selected = state.selected?.id == entry.id,
        columns = pagePreferences.tableColumns,
        onClick = remember<AuditSelectEntry>(state, entry) {
            AuditSelectEntry(state, entry)
        },
    )
}

/**
 * Click callback that marks this entry as the selected row.
 */
private class AuditSelectEntry(
    private val state: AuditUiState,
    private val entry: AuditLogEntity,
) : Function0<Unit> {
    override fun invoke() {
        state.selected = entry
    }
}

/**
 * Keys list items by entry id, so Compose keeps each row's item state attached to the same record
 * across reloads and page changes. LazyColumn rejects duplicate keys, so ids must be unique within
 * one page.
 */
private class AuditItemKey(
    private val key: Function2<Int, AuditLogEntity, Any>,
    private val items: List<AuditLogEntity>,
) : Function1<Int, Any> {
    /**
     * items[index] throws when index is outside items, before the key function runs.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}

private class AuditItemContentType(
    private val items: List<AuditLogEntity>,
) : Function1<Int, Any?> {
    // All rows share the default (null) content type
    override fun invoke(index: Int): Any? {
        // Reading the item makes an out-of-range index throw instead of returning null.
        items[index]
        // A null content type for every index puts all rows into one reuse group.
        return null
    }
}

/**
 * Callback that reruns refresh on the captured state when invoked.
 */
private class AuditRefresh(
    private val state: AuditUiState,
) : Function0<Unit> {
    override fun invoke() {
        refresh(state)
    }
}

/**
 * Behaves the same as AuditRefresh: invoking it calls refresh on the captured state.
 */
private class AuditRefreshAlt(
    private val state: AuditUiState,
) : Function0<Unit> {
    override fun invoke() {
        refresh(state)
    }
}

/**
 * canExport is fixed at construction, so a changed permission needs a new instance.
 */
private class AuditRequestExport(
    private val canExport: Boolean,
    private val context: Context,
    private val state: AuditUiState,
) : Function0<Unit> {
    override fun invoke() {
        // A refused click still runs requestExport, which shows the toast instead of opening the
        // dialog.
        requestExport(canExport, context, state)
    }
}

/**
 * Zero-argument callback that passes its captured state, context, scope, repository, session and
 * launcher on to exportWithReason each time it runs.
 */
private class AuditExportWithReason(
    private val state: AuditUiState,
    private val context: Context,
    private val scope: CoroutineScope,
    private val repository: AuditRepository,
    private val session: AuthSession,
    private val exportLauncher: ManagedActivityResultLauncher<ReportExportRequest, Uri?>,
) : Function0<Unit> {
    override fun invoke() {
        exportWithReason(state, context, scope, repository, session, exportLauncher)
    }
}

/**
 * Writes one audit entry per export, with the trimmed reason and the export format. The CSV is
 * parsed again here only to count its rows.
 */
private suspend fun logAuditExport(
  repository: AuditRepository,
  session: AuthSession,
  state: AuditUiState,
  csv: String,
) {
  // For example, a header plus 3 data lines gives rowCount 3, and an empty parse gives 0.
  repository.log(
    businessId = session.businessId,
    eventType = "export.audit_logs",
    eventMessage = "Audit logs exported",
    actorUserId = session.userId,
    actorUsername = session.username,
    actionCode = "data_export",
    entityType = "data_export",
    entityId = "audit_logs",
    // Row count excludes the CSV header line
    metadataJson = JSONObject()
      .put("format", state.pendingExportFormat.extension)
      .put("reason", state.exportReason.trim())
      .put("rowCount", ReportExportActions.parseCsv(csv).drop(1).size)
      .toString(),
  )
}

