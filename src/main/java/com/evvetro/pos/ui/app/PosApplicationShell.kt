/*
 * Draws the signed-in frame of the POS app and keeps the small amount of UI state it needs: a
 * sidebar-collapse flag, the phone menu flag, the search text and its hits, and the owner's branch
 * context. PosApplicationShell builds its route list with shellRoutes from saved settings and
 * permissions. It renders that list through shellRouteItemContent as a sidebar, or as a
 * full-screen list on phones, with ShellRouteButton drawing each row. Typing in the search field
 * restarts an effect that waits briefly, then asks GlobalSearchRepository for hits, which
 * GlobalSearchResultRow shows over the content. Picking a branch calls switchBranch, which updates
 * the remembered context and hands a copied session to onSessionChanged.
 */
package com.evvetro.pos.ui.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BranchAccessContext
import com.evvetro.pos.data.repository.BranchAccessRepository
import com.evvetro.pos.data.repository.GlobalSearchRepository
import com.evvetro.pos.data.repository.GlobalSearchResult
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.ui.components.EvveTroBrand
import com.evvetro.pos.ui.theme.TwinWindowClass
import com.evvetro.pos.ui.theme.UiTwinContract
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The signed-in frame around every workspace: brand, business and user, global search, branch
 * view, lock and sign-out on top; the route menu as a sidebar on wide screens and as a menu on
 * phones; the workspace itself in content.
 */
@Composable
fun PosApplicationShell(
    session: AuthSession,
    currentRoute: String,
    settingsRepository: SettingsRepository,
    globalSearchRepository: GlobalSearchRepository,
    branchRepository: BranchAccessRepository,
    onSessionChanged: (AuthSession) -> Unit,
    onOpenRoute: (String) -> Unit,
    onOpenSearchResult: (GlobalSearchResult) -> Unit,
    onLockSession: () -> Unit,
    onLogout: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Branch refreshes and switches launched from the top bar run in this scope, which is tied to
    // this composable and is cancelled when it leaves composition.
    val scope = rememberCoroutineScope()
    // Re-read on every route change, so a module switched off in Settings leaves the menu.
    val routes = remember(session, currentRoute) { shellRoutes(session, settingsRepository) }
    // Held as a MutableState rather than a delegate so it can be passed into shellRouteItemContent
    // and read inside each sidebar row.
    val collapsed = remember { mutableStateOf(false) }
    // Phone-only overlay flag; on wider windows the menu button toggles collapsed instead, and
    // this flag has no effect there.
    var menuOpen by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // Hits for the current query; a non-empty list is what makes the results panel appear over the
    // content.
    var results by remember { mutableStateOf(emptyList<GlobalSearchResult>()) }
    // Keyed on business and user, so a different business or user starts from null again, which
    // hides the branch button until the effect below reloads it.
    val branchContext = remember(session.businessId, session.userId) { mutableStateOf<BranchAccessContext?>(null) }
    // Holds the last switchBranch failure message; it is cleared whenever a new branch is picked
    // from the menu.
    val branchError = remember { mutableStateOf<String?>(null) }
    var branchMenuOpen by remember { mutableStateOf(false) }

    // Only the business owner may change the branch view, so only the owner's context is loaded.
    LaunchedEffect(session.businessId, session.userId, session.isBusinessOwner) {
        // For a non-owner the context stays null, so no branch control is shown at all.
        if (session.isBusinessOwner) {
            // A failing resolve yields null instead of throwing out of the effect; the branch
            // button then simply does not appear.
            branchContext.value = runCatching {
                branchRepository.resolve(session.businessId, session.userId, session.role, session.isBusinessOwner)
            }.getOrNull()
        }
    }
    // Searching starts at two characters and waits for a short pause in typing.
    LaunchedEffect(query, session) {
        // Each keystroke changes query and restarts this effect, cancelling a pending delay, so
        // the search runs only once typing pauses for 250 ms. For example, typing "ab" then "abc"
        // within 100 ms runs one search, for "abc". Length is measured after trimming, so " a "
        // counts as one character and clears the results.
        results = if (query.trim().length < 2) {
            emptyList()
        } else {
            delay(250)
            // Module preferences are read at search time, so modules toggled after the shell was
            // composed are honoured; the query is passed on untrimmed.
            globalSearchRepository.search(session, settingsRepository.modulePreferences(session.businessId), query)
        }
    }
    // Clearing query also restarts the search effect, which settles on an empty list, so the panel
    // stays closed after the result opens.
    val onOpenResult: (GlobalSearchResult) -> Unit = { result ->
        query = ""
        results = emptyList()
        onOpenSearchResult(result)
    }

    // The available width picks the layout; the dp width is truncated to a whole number before the
    // window class lookup.
    BoxWithConstraints(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        val phone = UiTwinContract.windowClass(maxWidth.value.toInt()) == TwinWindowClass.PHONE
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            Surface(Modifier.fillMaxWidth(), tonalElevation = 2.dp) {
                Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // One button serves both layouts: on phones it opens or closes the overlay
                        // menu, and elsewhere it narrows or widens the sidebar.
                        IconButton(onClick = { if (phone) menuOpen = !menuOpen else collapsed.value = !collapsed.value }) {
                            Icon(painterResource(R.drawable.ic_pos_menu), contentDescription = "Menu")
                        }
                        // Takes the leftover width in the row, pushing the user details, Lock and
                        // sign-out to the right edge.
                        EvveTroBrand(Modifier.weight(1f), compact = true, subtitle = session.businessName)
                        // Name, username and role are left out on phones to save width.
                        if (!phone) {
                            Column(Modifier.padding(horizontal = 10.dp), horizontalAlignment = Alignment.End) {
                                Text(session.displayName, fontWeight = FontWeight.Bold, maxLines = 1)
                                Text("@${session.username} • ${session.role}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 1)
                            }
                        }
                        // Lock and sign-out only forward to the caller; the shell resets none of
                        // its own state here.
                        TextButton(onClick = onLockSession) { Text("Lock") }
                        IconButton(onClick = onLogout) {
                            Icon(painterResource(R.drawable.ic_pos_logout), contentDescription = "Sign out")
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Input is capped at 80 characters before it reaches query and therefore
                        // the search effect.
                        OutlinedTextField(
                            value = query,
                            onValueChange = { query = it.take(80) },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("Search pages, products, sales, people…") },
                            leadingIcon = { Icon(painterResource(R.drawable.ic_pos_search), contentDescription = null) },
                            trailingIcon = {
                                if (query.isNotEmpty()) {
                                    // Emptying the text makes the search effect produce an empty
                                    // list, which closes the results panel.
                                    IconButton(onClick = { query = "" }) {
                                        Icon(painterResource(R.drawable.ic_pos_close), contentDescription = "Clear search")
                                    }
                                }
                            },
                            singleLine = true,
                            shape = RoundedCornerShape(14.dp),
                        )
                        // Shown only once an owner context has been resolved.
                        branchContext.value?.let { context ->
                            Box {
                                // Read again on each opening, so a branch created or assigned since sign-in is offered.
                                TextButton(onClick = {
                                    scope.launch {
                                        // A failed refresh is swallowed and the earlier context is
                                        // kept; the menu still opens afterwards, so the owner
                                        // picks from the previous list.
                                        runCatching {
                                            branchRepository.resolve(session.businessId, session.userId, session.role, session.isBusinessOwner)
                                        }.getOrNull()?.let { branchContext.value = it }
                                        branchMenuOpen = true
                                    }
                                }) {
                                    // Label rule: scope "all" shows "All branches"; otherwise it
                                    // shows the name of the branch whose id equals viewBranchId,
                                    // or "Branch" when no listed branch has that id.
                                    Text(if (context.viewScope == "all") "All branches" else context.branches.firstOrNull { it.id == context.viewBranchId }?.name ?: "Branch")
                                }
                                // The entries start with the "__ALL__" sentinel, which
                                // switchBranch maps to the business-wide view, followed by one
                                // entry per branch with its id as the value.
                                DropdownMenu(expanded = branchMenuOpen, onDismissRequest = { branchMenuOpen = false }) {
                                    (listOf("__ALL__" to "All branches") + context.branches.map { it.id to it.name }).forEach { (value, label) ->
                                        DropdownMenuItem(
                                            text = { Text(label) },
                                            onClick = {
                                                branchMenuOpen = false
                                                branchError.value = null
                                                scope.launch { switchBranch(value, branchRepository, session, onSessionChanged, branchContext, branchError) }
                                            },
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // The error line sits under the search row and appears only while branchError
                    // holds a message.
                    branchError.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                }
            }
            // Children of this Box stack in order: the main row first, then the phone menu, then
            // the search results, so results are drawn above everything else.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                Row(Modifier.fillMaxSize()) {
                    if (!phone) {
                        // At 72 dp only the 22 dp icon and its padding fit; 240 dp leaves room for
                        // the title too.
                        LazyColumn(Modifier.width(if (collapsed.value) 72.dp else 240.dp).fillMaxHeight().padding(vertical = 8.dp)) {
                            shellRouteItemContent(routes, currentRoute, { route -> onOpenRoute(route.key) }, collapsed)
                        }
                    }
                    // Content takes whatever width the sidebar leaves; on phones that is the full
                    // width.
                    Box(Modifier.weight(1f).fillMaxHeight()) { content() }
                }
                // The overlay fills the area under the top bar and covers the content until a
                // route is picked.
                if (phone && menuOpen) {
                    Surface(Modifier.fillMaxSize(), tonalElevation = 3.dp) {
                        LazyColumn(Modifier.padding(vertical = 8.dp)) {
                            items(routes) { route ->
                                // A route is marked selected only when its key exactly equals activeRoute, so at most one
                                // key matches.
                                val selected = route.key == currentRoute
                                // Phone rows are never collapsed, so the title always shows; a tap
                                // closes the overlay before navigating.
                                ShellRouteButton(
                                    route = route,
                                    selected = selected,
                                    false,
                                    onClick = {
                                        menuOpen = false
                                        onOpenRoute(route.key)
                                    },
                                )
                            }
                        }
                    }
                }
                // The results panel sits at the top of the content area and is capped at 420 dp,
                // scrolling past that.
                if (results.isNotEmpty()) {
                    Surface(Modifier.fillMaxWidth().heightIn(max = 420.dp).padding(horizontal = 10.dp), shape = RoundedCornerShape(14.dp), tonalElevation = 6.dp, shadowElevation = 6.dp) {
                        LazyColumn {
                            items(results) { item ->
                                // The open callback captures the item, not the index, so each click opens the result shown
                                // in that row.
                                GlobalSearchResultRow(
                                    result = item,
                                    onOpen = { onOpenResult(item) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The menu in the user's saved order, keeping only the routes this session may open with the
 * business's modules on; the same rules restoreDestination applies.
 */
private fun shellRoutes(session: AuthSession, settingsRepository: SettingsRepository): List<ShellRoute> {
    // Modules are read once per call; shellRoutes runs again only when the remembered session or
    // route key changes.
    val modules = settingsRepository.modulePreferences(session.businessId)
    // Order comes from the saved navigation list; a key with no case below, or one whose module or
    // permission check fails, is dropped. For example, with modules.sales off, "sales" and
    // "history" both vanish while "dashboard", which has no check, stays. "users" needs either of
    // two permissions, and neither "users" nor "settings" depends on a module flag.
    return settingsRepository.navigationPagePreferences(session.businessId, session.userId).routes.mapNotNull { key ->
        when (key) {
            "dashboard" -> ShellRoute(key, "Dashboard", R.drawable.ic_pos_dashboard)
            "sales" -> ShellRoute(key, "Sales", R.drawable.ic_pos_sales).takeIf { modules.sales && session.can("sales.create") }
            "history" -> ShellRoute(key, "Sales History", R.drawable.ic_pos_history).takeIf { modules.sales && session.can("sales.view") }
            "analytics" -> ShellRoute(key, "Analytics", R.drawable.ic_pos_analytics).takeIf { modules.analytics && session.can("analytics.view") }
            "expenses" -> ShellRoute(key, "Expenses", R.drawable.ic_pos_expenses).takeIf { modules.expenses && session.can("expenses.view") }
            "customers" -> ShellRoute(key, "Customers", R.drawable.ic_pos_customers).takeIf { modules.customers && session.can("customers.view") }
            "credit" -> ShellRoute(key, "Accounts & Payments", R.drawable.ic_pos_payments).takeIf { modules.credit && session.can("credit.view") }
            "suppliers" -> ShellRoute(key, "Suppliers", R.drawable.ic_pos_suppliers).takeIf { modules.suppliers && session.can("suppliers.view") }
            "inventory" -> ShellRoute(key, "Inventory", R.drawable.ic_pos_inventory).takeIf { modules.inventory && session.can("inventory.view") }
            "reports" -> ShellRoute(key, "Reports", R.drawable.ic_pos_reports).takeIf { modules.reports && session.can("reports.view") }
            "audit" -> ShellRoute(key, "Audit Logs", R.drawable.ic_pos_audit).takeIf { modules.auditLogs && session.can("audit.view") }
            "users" -> ShellRoute(key, "Users & Access", R.drawable.ic_pos_users).takeIf { session.can("users.view") || session.can("users.manage") }
            "settings" -> ShellRoute(key, "Settings", R.drawable.ic_pos_settings).takeIf { session.can("settings.manage") }
            else -> null
        }
    }
}

// Sidebar rows: one button per route, marked selected when its key is the active route.
internal fun LazyListScope.shellRouteItemContent(
    routes: List<ShellRoute>,
    activeRoute: String,
    onNavigate: (ShellRoute) -> Unit,
    collapsed: MutableState<Boolean>,
) {
    items(routes) { route ->
        val selected = route.key == activeRoute
        // Reading collapsed.value inside the item scope makes each row recompose when the sidebar
        // is toggled.
        val isCollapsed = collapsed.value
        // Keyed on onNavigate and route, so each row keeps the same click lambda across
        // recompositions; changing either key builds a new one.
        val onClick = remember(onNavigate, route) { { onNavigate(route) } }
        ShellRouteButton(
            route = route,
            selected = selected,
            collapsed = isCollapsed,
            onClick = onClick,
        )
    }
}

/**
 * Icon and title of one route; a collapsed sidebar shows the icon alone.
 */
@Composable
private fun ShellRouteButton(route: ShellRoute, selected: Boolean, collapsed: Boolean, onClick: () -> Unit) {
    // The clickable Surface makes the whole padded row the click target; only the selected route
    // gets a filled container colour.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp),
        shape = RoundedCornerShape(14.dp),
        color = if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent,
    ) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is labelled for accessibility only when collapsed, because otherwise the
            // title text beside it already names the route.
            Icon(painterResource(route.iconRes), contentDescription = if (collapsed) route.title else null, modifier = Modifier.size(22.dp))
            if (!collapsed) {
                Spacer(Modifier.width(12.dp))
                // Titles are held to one line, bold only for the selected route.
                Text(route.title, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, maxLines = 1)
            }
        }
    }
}

/**
 * One search hit: its kind, title and detail.
 */
@Composable
private fun GlobalSearchResultRow(result: GlobalSearchResult, onOpen: () -> Unit) {
    // Padding comes after clickable in the chain, so the padded area around the content also
    // responds to taps.
    Row(Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // A 999 dp corner radius exceeds half the chip height, so the kind label renders as a
        // pill.
        Surface(shape = RoundedCornerShape(999.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
            Text(result.type.label, Modifier.padding(horizontal = 8.dp, vertical = 3.dp), style = MaterialTheme.typography.labelSmall)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(result.title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A blank detail leaves a single-line row showing only the title.
            if (result.detail.isNotBlank()) {
                Text(result.detail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * Switches the session to the business-wide view or a single branch, then publishes the new
 * context and session.
 */
private suspend fun switchBranch(
    value: String,
    branchAccessRepository: BranchAccessRepository,
    session: AuthSession,
    onBranchSessionChanged: (AuthSession) -> Unit,
    branchContext: MutableState<BranchAccessContext?>,
    branchError: MutableState<String?>,
) {
    // Any exception from switchView lands in onFailure, so a failed switch only sets branchError
    // and leaves branchContext and the session unchanged.
    runCatching {
        // "__ALL__" selects the business-wide view instead of a single branch.
        if (value == "__ALL__") {
            // Both calls pass the same business, user, role and owner flag; only viewScope and the
            // optional branchId differ, and the returned context feeds the session copy below.
            branchAccessRepository.switchView(
                businessId = session.businessId,
                userId = session.userId,
                role = session.role,
                viewScope = "all",
                businessOwner = session.isBusinessOwner,
            )
        } else {
            // Any value other than "__ALL__" is passed through as a branch id.
            branchAccessRepository.switchView(
                businessId = session.businessId,
                userId = session.userId,
                role = session.role,
                viewScope = "branch",
                branchId = value,
                businessOwner = session.isBusinessOwner,
            )
        }
    }.onSuccess { context ->
        branchContext.value = context
        // Only the visibility and view fields are replaced; all other session fields are copied
        // unchanged.
        onBranchSessionChanged(
            session.copy(
                businessWideBranchAccess = context.businessWideVisibility,
                visibleBranchIds = context.visibleBranchIds,
                operationalBranchIds = context.operationalBranchIds,
                activeBranchId = context.activeBranchId,
                branchViewScope = context.viewScope,
                viewBranchId = context.viewBranchId,
            ),
        )
    }.onFailure { error ->
        branchError.value = error.message ?: "Branch could not be changed."
    }
}
