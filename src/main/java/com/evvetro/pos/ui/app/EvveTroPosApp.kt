/*
 * Runs the point-of-sale app's top-level Compose flow. It bundles the repositories into one
 * services object, keeps one mutable coordinator state, and picks the screen to draw from that
 * state's current destination. Startup either restores a refreshable cached session or falls into
 * setup or login. The setup, login, recovery, forced password change and lock screens each write
 * their results back into the state, while signed-in destinations are drawn inside a shell that
 * provides search, auto-lock and logout. Navigation swaps the destination and keeps restore
 * targets in the runtime store, so back, restart and global search can rebuild a screen from a
 * route key plus saved ids.
 */
package com.evvetro.pos.ui.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R
import com.evvetro.pos.data.cloud.CloudClaim
import com.evvetro.pos.data.cloud.CloudSyncKickBus
import com.evvetro.pos.data.local.constant.UserSecurityPolicy
import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthRepository
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.BranchAccessRepository
import com.evvetro.pos.data.repository.CloudFirstRunClaimResult
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.CloudSyncResult
import com.evvetro.pos.data.repository.CustomerRepository
import com.evvetro.pos.data.repository.DashboardTwinContract
import com.evvetro.pos.data.repository.EmergencyRecoveryRepository
import com.evvetro.pos.data.repository.ExpenseHistoryPreset
import com.evvetro.pos.data.repository.ExpenseRepository
import com.evvetro.pos.data.repository.GlobalSearchRepository
import com.evvetro.pos.data.repository.GlobalSearchResult
import com.evvetro.pos.data.repository.GlobalSearchType
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.data.repository.ModulePreferences
import com.evvetro.pos.data.repository.PremiumAccountRegistrationResult
import com.evvetro.pos.data.repository.ReceiptSecurityRepository
import com.evvetro.pos.data.repository.ReportPreset
import com.evvetro.pos.data.repository.ReportRange
import com.evvetro.pos.data.repository.ReportsRepository
import com.evvetro.pos.data.repository.SalesRepository
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SetupForm
import com.evvetro.pos.data.repository.SetupResult
import com.evvetro.pos.data.repository.SupplierRepository
import com.evvetro.pos.data.repository.TenantReplacementResult
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.data.repository.UserManagementRepository
import com.evvetro.pos.ui.analytics.AnalyticsScreen
import com.evvetro.pos.ui.audit.AuditLogsScreen
import com.evvetro.pos.ui.auth.AdministratorRecoveryScreen
import com.evvetro.pos.ui.auth.LoginScreen
import com.evvetro.pos.ui.auth.RequiredPasswordChangeScreen
import com.evvetro.pos.ui.auth.SessionLockScreen
import com.evvetro.pos.ui.auth.SetupScreen
import com.evvetro.pos.ui.credit.CreditAccountsScreen
import com.evvetro.pos.ui.customers.CustomerScreen
import com.evvetro.pos.ui.expenses.ExpenseScreen
import com.evvetro.pos.ui.history.SalesHistoryScreen
import com.evvetro.pos.ui.home.HomeScreen
import com.evvetro.pos.ui.inventory.InventoryScreen
import com.evvetro.pos.ui.reports.ReportSectionTab
import com.evvetro.pos.ui.reports.ReportsScreen
import com.evvetro.pos.ui.sales.SalesScreen
import com.evvetro.pos.ui.settings.SettingsScreen
import com.evvetro.pos.ui.suppliers.SupplierScreen
import com.evvetro.pos.ui.users.UserManagementScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The app's root: one bundle of services and one coordinator state for the activity, the startup
 * bootstrap, the business's cloud auto-sync while signed in, and the router with its back handler
 * and exit confirmation.
 */
@Composable
fun EvveTroPosApp(
    authRepository: AuthRepository,
    emergencyRecoveryRepository: EmergencyRecoveryRepository,
    auditRepository: AuditRepository,
    inventoryRepository: InventoryRepository,
    salesRepository: SalesRepository,
    customerRepository: CustomerRepository,
    reportsRepository: ReportsRepository,
    expenseRepository: ExpenseRepository,
    supplierRepository: SupplierRepository,
    userManagementRepository: UserManagementRepository,
    settingsRepository: SettingsRepository,
    thermalPrinterRepository: ThermalPrinterRepository,
    backupRepository: BackupRepository,
    branchAccessRepository: BranchAccessRepository,
    cloudSyncRepository: CloudSyncRepository,
    receiptSecurityRepository: ReceiptSecurityRepository,
    appRuntimeStore: AppRuntimeStore,
    onExitApp: () -> Unit,
) {
    // Remembered with no keys, so the bundle is built once per entry of this root into
    // composition, and later changes to the repository arguments are not picked up. The search
    // repository is built here from seven of the other repositories.
    val services = remember {
        AppServices(
            auth = authRepository,
            recovery = emergencyRecoveryRepository,
            audit = auditRepository,
            inventory = inventoryRepository,
            sales = salesRepository,
            customers = customerRepository,
            reports = reportsRepository,
            expenses = expenseRepository,
            suppliers = supplierRepository,
            users = userManagementRepository,
            settings = settingsRepository,
            printer = thermalPrinterRepository,
            backup = backupRepository,
            branches = branchAccessRepository,
            cloud = cloudSyncRepository,
            receiptSecurity = receiptSecurityRepository,
            search = GlobalSearchRepository(
                inventoryRepository,
                customerRepository,
                supplierRepository,
                salesRepository,
                expenseRepository,
                userManagementRepository,
                auditRepository,
            ),
            runtime = appRuntimeStore,
        )
    }
    // Also remembered once. It holds the destination, busy flags, error and info texts and pending
    // setup values that the functions below read and write.
    val state = remember { AppCoordinatorState(services) }
    // The scope lives as long as this root composable. Sign-in, logout and audit jobs launched on
    // it keep running across destination changes but are cancelled when the root leaves
    // composition.
    val scope = rememberCoroutineScope()
    // One holder is passed down through the router, so saved screen state survives moving between
    // destinations while the root stays composed.
    val holder = rememberSaveableStateHolder()
    // Keyed on Unit, so bootstrap runs once on first composition and never again on recomposition.
    LaunchedEffect(Unit) { bootstrapApplication(state, services, scope) }
    // While a business is signed in, cloud sync kick requests are collected for it. When
    // signedInBusinessId changes, the old collector is cancelled and a new one starts for the new
    // id. When it becomes null, collection stops, so at most one business's collector runs at a
    // time.
    state.signedInBusinessId?.let { businessId ->
        LaunchedEffect(businessId) { CloudSyncKickBus.requests.collect(EvveTroPosAppBusinessSync(businessId, services)) }
    }
    // Registered before the router, so destination-level back handlers composed later, such as the
    // one in administrator recovery, take precedence when enabled.
    AppBackHandler(state, services)
    // The workspace lambda is what signed-in destinations draw inside the shell. The router
    // decides whether that lambda is reached at all.
    AppRouter(state, services, scope, holder) { WorkspaceDestination(it, state, services, scope) }
    // Drawn over whatever destination is showing. It is raised by back on Home and by the setup
    // screen's exit action. Dismissing only clears the flag, and confirming hands control to
    // onExitApp without clearing it.
    if (state.showExitConfirmation) {
        ExitConfirmationDialog(onDismiss = { state.showExitConfirmation = false }, onConfirm = onExitApp)
    }
}

/**
 * Draws a signed-in destination inside the application shell. It records each destination as the
 * restore target and last route, runs the inactivity lock loop, and resets the idle clock on every
 * pointer event. All shell callbacks act on the session carried by this destination.
 */
@Composable
private fun LoggedInDestination(
    destination: AppDestination,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope,
    holder: SaveableStateHolder,
    workspace: @Composable (AppDestination) -> Unit,
) {
    // Home keeps its session apart from destinationSession, so the helper that includes Home is
    // used. A destination with no session draws nothing here.
    val session = destinationSessionIncludingHome(destination) ?: return
    // This same key names the shell's current route, is stored as the last navigation route, and
    // forms part of the saved-state key below.
    val routeKey = destinationRouteKey(destination)
    // Keyed on the whole destination, so a new record id or preset on the same route saves the
    // target again. The route saved to settings is only the coarse key, such as inventory.
    LaunchedEffect(destination) {
        services.runtime.rememberTarget(destination.restoreTarget())
        services.settings.rememberNavigationRoute(session.businessId, session.userId, routeKey)
    }
    // Inactivity auto-lock: the business's auto-lock minutes (zero or less is off) against the
    // runtime's idle clock, which every touch on the shell restarts.
    LaunchedEffect(session.businessId, session.userId) {
        // Runs until the effect is cancelled, which happens when the business or user changes or
        // when this composable leaves, for example on switching to Locked. Example: with 5 minutes
        // set, the threshold is 300,000 ms of idle time, checked every 15 seconds, so the lock can
        // arrive up to 15 seconds late.
        while (true) {
            delay(AUTO_LOCK_CHECK_MS)
            // Read again on every pass, so a changed setting applies at the next check without
            // restarting the loop.
            val timeoutMinutes = services.settings.autoLockMinutes(session.businessId)
            // Multiplying by a Long literal widens the minutes before the product is formed, so
            // large settings do not overflow Int. A setting of zero or less never reaches the idle
            // comparison.
            if (timeoutMinutes > 0 && services.runtime.idleForMs() >= timeoutMinutes * 60_000L) {
                // lockSession returns at once if the destination is already Locked, and the switch
                // to Locked removes this composable, so passes do not stack locks or audit events.
                lockSession(state, services, scope, session, "inactivity")
            }
        }
    }
    // The pointer handler wraps the whole shell, so taps on navigation, search and content all
    // count as activity.
    Box(
        Modifier.pointerInput(services.runtime) {
            awaitPointerEventScope {
                while (true) {
                    // The Initial pass delivers the event here before any child, and nothing is
                    // consumed, so children still receive it. A touch counts as activity even when
                    // a child handles it.
                    awaitPointerEvent(PointerEventPass.Initial)
                    services.runtime.noteUserInteraction()
                }
            }
        },
    ) {
        // onSessionChanged reactivates the runtime with the new session and copies it into the
        // current destination, so the route stays put while its screen sees the new session. Lock
        // and logout use the session captured for this destination.
        PosApplicationShell(
            session = session,
            currentRoute = routeKey,
            settingsRepository = services.settings,
            globalSearchRepository = services.search,
            branchRepository = services.branches,
            onSessionChanged = { updatedSession ->
                services.runtime.activate(updatedSession, restoringActivity = true)
                state.destination = destination.withSession(updatedSession)
            },
            onOpenRoute = { route -> navigateToRoute(state, services, session, route) },
            onOpenSearchResult = { result -> openGlobalSearchResult(state, services, session, result) },
            onLockSession = { lockSession(state, services, scope, session, "manual") },
            onLogout = { logoutSession(state, services, scope, session) },
        ) {
            // Saved UI state is kept apart per business, user and route.
            holder.SaveableStateProvider("${session.businessId}|${session.userId}|$routeKey") {
                // Draws the module screen chosen by WorkspaceDestination under the per-business,
                // per-user and per-route saved-state key.
                workspace(destination)
            }
        }
    }
}

/**
 * Polling interval of the auto-lock loop in milliseconds, 15 seconds. This bounds how late an
 * auto-lock can fire after the timeout passes.
 */
private const val AUTO_LOCK_CHECK_MS = 15_000L

/**
 * Returns a copy of a session-carrying destination with the new session while keeping its ids,
 * presets and search text. Any other destination is returned as it is, so callers can apply it to
 * whatever is showing.
 */
internal fun AppDestination.withSession(session: AuthSession): AppDestination = when (this) {
    is AppDestination.Home -> copy(session = session)
    is AppDestination.Inventory -> copy(session = session)
    is AppDestination.Analytics -> copy(session = session)
    is AppDestination.AuditLogs -> copy(session = session)
    is AppDestination.Sales -> copy(session = session)
    is AppDestination.Customers -> copy(session = session)
    is AppDestination.CreditAccounts -> copy(session = session)
    is AppDestination.SalesHistory -> copy(session = session)
    is AppDestination.Reports -> copy(session = session)
    is AppDestination.Expenses -> copy(session = session)
    is AppDestination.Suppliers -> copy(session = session)
    is AppDestination.Users -> copy(session = session)
    is AppDestination.Settings -> copy(session = session)
    is AppDestination.Locked -> copy(session = session)
    is AppDestination.RequiredPasswordChange -> copy(session = session)
    else -> this
}

/**
 * Home is checked first because destinationSession leaves Home out. Locked and
 * RequiredPasswordChange still give null here, so they never count as signed-in for history or the
 * shell.
 */
internal fun destinationSessionIncludingHome(destination: AppDestination): AuthSession? =
    (destination as? AppDestination.Home)?.session ?: destinationSession(destination)

/**
 * Gives the short route key used for saved UI state, the settings' last route and restore targets.
 * Any unlisted destination, such as Loading, Setup or Login, is treated as dashboard.
 */
private fun destinationRouteKey(destination: AppDestination): String = when (destination) {
    is AppDestination.Home -> "dashboard"
    is AppDestination.Analytics -> "analytics"
    is AppDestination.Expenses -> "expenses"
    is AppDestination.Sales -> "sales"
    is AppDestination.SalesHistory -> "history"
    is AppDestination.Customers -> "customers"
    is AppDestination.CreditAccounts -> "credit"
    is AppDestination.Suppliers -> "suppliers"
    is AppDestination.Inventory -> "inventory"
    is AppDestination.Reports -> "reports"
    is AppDestination.Settings -> "settings"
    is AppDestination.AuditLogs -> "audit"
    is AppDestination.Users -> "users"
    is AppDestination.RequiredPasswordChange -> "password_change"
    is AppDestination.AdministratorRecovery -> "administrator_recovery"
    is AppDestination.Locked -> "locked"
    else -> "dashboard"
}

/**
 * Turns a shell route key into a fresh destination with no record id, preset or search. Unknown
 * keys, including dashboard, give Home, as do keys this when does not list, such as locked or
 * password_change.
 */
private fun navigateToRoute(
    state: AppCoordinatorState,
    services: AppServices,
    session: AuthSession,
    route: String,
) {
    val destination = when (route) {
        "sales" -> AppDestination.Sales(session)
        "history" -> AppDestination.SalesHistory(session)
        "customers" -> AppDestination.Customers(session)
        "suppliers" -> AppDestination.Suppliers(session)
        "credit" -> AppDestination.CreditAccounts(session)
        "expenses" -> AppDestination.Expenses(session)
        "inventory" -> AppDestination.Inventory(session)
        "analytics" -> AppDestination.Analytics(session)
        "reports" -> AppDestination.Reports(session)
        "audit" -> AppDestination.AuditLogs(session)
        "users" -> AppDestination.Users(session)
        "settings" -> AppDestination.Settings(session)
        else -> AppDestination.Home(session)
    }
    // Going home starts a fresh navigation history instead of pushing onto it.
    if (destination is AppDestination.Home) {
        services.runtime.clearNavigationHistory()
        // The home target is still remembered, so a restart reopens the dashboard rather than the
        // last module.
        services.runtime.rememberTarget(destination.restoreTarget())
        state.destination = destination
        return
    }
    // Every other route is pushed onto the history, so back returns to the screen that was
    // showing.
    navigateWithHistory(state, services, destination)
}

/**
 * Pushes the current screen's restore target, then remembers and shows the new destination. The
 * order matters because the push must read state.destination before it is replaced.
 */
internal fun navigateWithHistory(
    state: AppCoordinatorState,
    services: AppServices,
    destination: AppDestination,
) {
    // A same-route, equal destination is a no-op, so tapping the current module again adds no
    // duplicate history entry. The same route with different data, such as Customers with another
    // customerId, still navigates and pushes.
    if (destinationRouteKey(state.destination) == destinationRouteKey(destination) &&
        state.destination == destination
    ) {
        return
    }
    // Only a signed-in current screen, Home included, is pushed. Leaving Locked or a login screen
    // adds nothing to the history.
    destinationSessionIncludingHome(state.destination)?.let {
        services.runtime.pushNavigationTarget(state.destination.restoreTarget())
    }
    // Remembered so that a restart reopens this destination through restoreDestination.
    services.runtime.rememberTarget(destination.restoreTarget())
    state.destination = destination
}

/**
 * Pops the last saved target and rebuilds it against the session passed in, not the one it was
 * saved with, and against the business's current module settings. An empty history gives Home.
 * restoreDestination itself gives Home when the module is off or the permission is missing.
 */
internal fun navigateBackOrHome(
    state: AppCoordinatorState,
    services: AppServices,
    session: AuthSession,
) {
    val previous = services.runtime.popNavigationTarget()
    val destination = previous?.let {
        restoreDestination(session, it, services.settings.modulePreferences(session.businessId))
    } ?: AppDestination.Home(session)
    // The popped target becomes the remembered one, so a restart right after back reopens the
    // screen now showing.
    services.runtime.rememberTarget(destination.restoreTarget())
    state.destination = destination
}

/**
 * Maps a search hit to a destination first by its route key, then by its type where the screen can
 * focus a record. Example: a RECEIPT or SALE hit on history opens SalesHistory focused on
 * result.id, while any other type there opens the plain list. No module or permission check is
 * made here.
 */
private fun openGlobalSearchResult(
    state: AppCoordinatorState,
    services: AppServices,
    session: AuthSession,
    result: GlobalSearchResult,
) {
    val destination = when (result.routeKey) {
        "sales" -> AppDestination.Sales(session)
        "history" -> when (result.type) {
            GlobalSearchType.RECEIPT,
            GlobalSearchType.SALE,
            -> AppDestination.SalesHistory(
                session = session,
                saleId = result.id,
            )
            else -> AppDestination.SalesHistory(session)
        }
        "customers" -> when (result.type) {
            // Only a CUSTOMER hit focuses a customer record; other types on this route open the
            // plain customer list.
            GlobalSearchType.CUSTOMER -> AppDestination.Customers(
                session = session,
                customerId = result.id,
            )
            else -> AppDestination.Customers(session)
        }
        "suppliers" -> when (result.type) {
            // Only a SUPPLIER hit focuses a supplier; other types open the list.
            GlobalSearchType.SUPPLIER -> AppDestination.Suppliers(
                session = session,
                supplierId = result.id,
            )
            else -> AppDestination.Suppliers(session)
        }
        "credit" -> when (result.type) {
            // A CREDIT_ACCOUNT hit focuses the credit screen by passing result.id as the
            // customerId.
            GlobalSearchType.CREDIT_ACCOUNT -> AppDestination.CreditAccounts(
                session = session,
                customerId = result.id,
            )
            else -> AppDestination.CreditAccounts(session)
        }
        "expenses" -> AppDestination.Expenses(
            session = session,
            preset = ExpenseHistoryPreset.ALL,
            initialSearch = result.secondaryId ?: result.title,
        )
        "analytics" -> AppDestination.Analytics(session)
        "reports" -> AppDestination.Reports(session)
        "audit" -> AppDestination.AuditLogs(
            session = session,
            initialSearch = if (result.type == GlobalSearchType.AUDIT_EVENT) {
                result.secondaryId
            } else {
                null
            },
        )
        "inventory" -> when (result.type) {
            // A batch hit carries its product in secondaryId, so the inventory opens focused on
            // that product rather than on the batch id.
            GlobalSearchType.BATCH -> AppDestination.Inventory(
                session = session,
                productId = result.secondaryId,
            )
            // A transfer hit uses result.id as stockTransferId, which restoreTarget later saves
            // with the STOCK_TRANSFERS section.
            GlobalSearchType.STOCK_TRANSFER -> AppDestination.Inventory(
                session = session,
                stockTransferId = result.id,
            )
            GlobalSearchType.PRODUCT -> AppDestination.Inventory(
                session = session,
                productId = result.id,
            )
            else -> AppDestination.Inventory(session)
        }
        "users" -> AppDestination.Users(
            session = session,
            initialSearch = result.secondaryId ?: result.title,
        )
        "settings" -> AppDestination.Settings(
            session = session,
            initialSection = if (result.type == GlobalSearchType.SETTING) {
                // Only SETTING hits open a specific settings section, named by secondaryId; other
                // types open settings at its default.
                result.secondaryId
            } else {
                null
            },
        )
        else -> AppDestination.Home(session)
    }
    // Routed through the history, so back from a search result returns to the screen the search
    // was opened from.
    navigateWithHistory(state, services, destination)
}

/**
 * Shows the lock screen for the locked session. Unlock is ignored while an attempt is running,
 * clears the last error and hands the credential to unlockLockedSession on the shared scope. Both
 * lambdas are remembered with the state, scope, services and destination as keys, so they stay
 * stable across recompositions.
 */
@Composable
private fun LockedDestination(
    locked: AppDestination.Locked,
    state: AppCoordinatorState,
    services: AppServices,
    scope: kotlinx.coroutines.CoroutineScope,
) {
    SessionLockScreen(
        session = locked.session,
        busy = state.lockBusy,
        errorMessage = state.lockError,
        onUnlock = remember(state, scope, services, locked) {
            { credential: String ->
                if (!state.lockBusy) {
                    // Busy is set before the launch, so a double tap cannot start two unlock
                    // attempts.
                    state.lockBusy = true
                    state.lockError = null
                    scope.launch {
                        unlockLockedSession(services, locked, credential, state)
                    }
                }
            }
        },
        onLogout = remember(state, services, scope, locked) {
            {
                logoutSession(state, services, scope, locked.session)
            }
        },
    )
}

/**
 * Locks the given session. It clears stale lock errors, marks the session locked in the runtime
 * store, shows Locked and writes an audit event. Example: reason inactivity gives the auto-lock
 * message and metadata {"reason":"inactivity"}, while manual gives the plain locked message.
 */
private fun lockSession(
    state: AppCoordinatorState,
    services: AppServices,
    scope: kotlinx.coroutines.CoroutineScope,
    session: AuthSession,
    reason: String,
) {
    // An already locked screen is left alone, so the timer and a manual lock cannot lock or log
    // twice.
    if (state.destination is AppDestination.Locked) return
    state.lockBusy = false
    state.lockError = null
    // The runtime flag is set before the destination changes. Bootstrap reads isSessionLocked, so
    // a restart while locked reopens Locked.
    services.runtime.lockSession(session)
    state.destination = AppDestination.Locked(session = session)
    // The audit write runs after the screen has already switched, so a slow log does not delay the
    // lock.
    scope.launch {
        services.audit.log(
            businessId = session.businessId,
            eventType = "auth.session_locked",
            eventMessage = if (reason == "inactivity") {
                "POS session auto-locked after inactivity"
            } else {
                "POS session locked"
            },
            actorUserId = session.userId,
            actorUsername = session.username,
            actionCode = "session_lock",
            entityType = "user",
            entityId = session.userId,
            metadataJson = """{"reason":"$reason"}""",
        )
    }
}

/**
 * Signs out by logging the logout, clearing the runtime session and login flags at once, then
 * bootstrapping again to list the businesses. It then shows Login with the departing username
 * prefilled.
 */
private fun logoutSession(
    state: AppCoordinatorState,
    services: AppServices,
    scope: kotlinx.coroutines.CoroutineScope,
    session: AuthSession,
) {
    scope.launch {
        // runCatching swallows a failed audit write, so logout continues either way.
        runCatching {
            services.audit.log(
                businessId = session.businessId,
                eventType = "auth.logout",
                eventMessage = "User signed out",
                actorUserId = session.userId,
                actorUsername = session.username,
                actionCode = "logout",
                entityType = "user",
                entityId = session.userId,
            )
        }
    }
    // Cleared synchronously, so the business sync collector stops at once. The previous
    // destination stays on screen until the bootstrap below returns.
    services.runtime.clear(session)
    state.signedInBusinessId = null
    state.loginError = null
    state.loginBusy = false
    // A separate job from the audit write, so Login can appear before that write finishes.
    scope.launch {
        val result = services.auth.bootstrap()
        state.destination = AppDestination.Login(
            businesses = result.businesses,
            suggestedUsername = session.username,
        )
    }
}

// The setup destination screen wires its callbacks to the premium business registration, verification
// and sign-in flows, plus the helpers those flows use.

@Composable
private fun SetupDestination(
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope
) {
    // Each setup callback checks setupBusy first, so taps during a running request are ignored.
    // Registration and sign-in clear the flag when their job ends, and a failed claim completion
    // clears it in its error branch.
    SetupScreen(
        setupBusy = state.setupBusy,
        setupError = state.setupError,
        setupInfo = state.setupInfo,
        backup = services.backup,
        cloud = services.cloud,
        pendingCloudClaim = state.pendingSetupClaim,
        pendingVerificationEmail = state.pendingVerificationEmail,
        pendingVerificationPassword = state.pendingVerificationPassword,
        onPremiumRegistration = { form ->
            if (!state.setupBusy) {
                // Any earlier claim is dropped before a new registration, so the screen no longer
                // offers it.
                state.pendingSetupClaim = null
                // Local checks run first; the cloud call starts only when they return null.
                state.setupError = validatePremiumRegistration(form)
                state.setupInfo = null
                if (state.setupError == null) {
                    state.setupBusy = true
                    scope.launch {
                        registerPremiumBusiness(state, services, form)
                        state.setupBusy = false
                    }
                }
            }
        },
        onVerifyPremiumEmail = { email, password, code ->
            if (!state.setupBusy) {
                state.setupError = null
                state.setupInfo = null
                state.setupBusy = true
                // setupBusy is not cleared in this callback; that is left to the launched
                // verification work.
                scope.launch { SetupDestinationVerifyOwner(services, email, password, code, state)() }
            }
        },
        onPremiumSignIn = { accountEmail, accountPassword ->
            if (!state.setupBusy) {
                state.setupError = null
                state.setupInfo = null
                state.pendingSetupClaim = null
                // Both fields must be non-blank before the cloud sign-in is tried; otherwise only
                // an error is shown.
                if (accountEmail.isBlank() || accountPassword.isBlank()) {
                    state.setupError = "Enter the EvveTro business account email and password."
                } else {
                    state.setupBusy = true
                    scope.launch {
                        signInPremiumBusiness(state, services, accountEmail, accountPassword)
                        state.setupBusy = false
                    }
                }
            }
        },
        onCompleteSetup = { claim, form ->
            if (!state.setupBusy) {
                // The business details come from the cloud claim, not from the typed form. A blank
                // claimed name is replaced by the cloud business id.
                val setupForm = form.copy(
                    businessName = claim.businessName.ifBlank { claim.cloudBusinessId },
                    businessPhone = claim.businessPhone,
                    businessEmail = claim.businessEmail,
                    businessAddress = claim.businessAddress
                )
                // Validated after merging, so the claimed details and the typed administrator
                // fields are checked together.
                state.setupError = services.auth.validateInitialSetup(setupForm)
                state.setupInfo = null
                if (state.setupError == null) {
                    state.setupBusy = true
                    scope.launch {
                        // Checks the claim against the account before anything is created locally.
                        when (services.cloud.completeFirstRunClaim(claim, setupForm)) {
                            is CloudFirstRunClaimResult.Error -> {
                                // On error, every pending claim and verification value is cleared,
                                // so the user must sign in to the account again.
                                state.setupError = "EvveTro Cloud claim no longer matched the account. Enter the business account again."
                                state.pendingSetupClaim = null
                                state.pendingVerificationEmail = null
                                state.pendingVerificationPassword = null
                                state.setupBusy = false
                            }
                            // The checked claim is applied: the local business and administrator are
                            // created and the claim attached.
                            is CloudFirstRunClaimResult.Success -> SetupDestinationApplyClaim(state, services, claim, setupForm)()
                        }
                    }
                }
            }
        },
        onStartOver = {
            if (!state.setupBusy) {
                // Resets the pending claim, verification values and messages, but only when no
                // request is running.
                state.pendingSetupClaim = null
                state.pendingVerificationEmail = null
                state.pendingVerificationPassword = null
                state.setupError = null
                state.setupInfo = null
            }
        },
        onExit = {
            state.showExitConfirmation = true
        }
    )
}

/**
 * Returns the first failing rule's message in a fixed order, or null when the form passes. Names
 * are trimmed first, so " A " fails as too short without the other fields being checked. The email
 * only needs an @, and password strength is checked by UserSecurityPolicy before the confirmation
 * match.
 */
private fun validatePremiumRegistration(form: SetupForm): String? {
    if (form.businessName.trim().length < 2) return "Enter a valid business name."
    if (form.adminName.trim().length < 2) return "Enter the business owner's name."
    if (!form.businessEmail.contains("@")) return "Enter a valid account email address."
    UserSecurityPolicy.validatePassword(form.password, "Account password")?.let { return it }
    if (form.password != form.confirmPassword) return "The account passwords do not match."
    return null
}

/**
 * Creates the cloud business account from the form. On success the trimmed email and the password
 * are kept for the later verification step, and the info text says whether a code was sent. On
 * error only the message is shown.
 */
private suspend fun registerPremiumBusiness(
    state: AppCoordinatorState,
    services: AppServices,
    form: SetupForm
) {
    when (val result = services.cloud.registerPremiumBusinessAccount(
        businessName = form.businessName,
        businessAdminName = form.adminName,
        businessPhone = form.businessPhone,
        businessAddress = form.businessAddress,
        businessEmail = form.businessEmail,
        password = form.password
    )) {
        is PremiumAccountRegistrationResult.Success -> {
            // Kept in state so that onVerifyPremiumEmail receives the same email and password the
            // screen was given.
            state.pendingVerificationEmail = form.businessEmail.trim()
            state.pendingVerificationPassword = form.password
            state.setupInfo = if (result.verificationSent) {
                "${result.businessName} (${result.businessId}) was created. Enter the 6-digit code sent to the Business Owner email."
            } else {
                "${result.businessName} (${result.businessId}) was created, but verification delivery is not configured yet. Use the verification link/code after email delivery is available."
            }
        }
        is PremiumAccountRegistrationResult.Error -> state.setupError = result.message
    }
}

/**
 * Signs in to an existing business account. On success the claim is kept as pendingSetupClaim,
 * which the screen receives as pendingCloudClaim and hands back through onCompleteSetup.
 */
private suspend fun signInPremiumBusiness(
    state: AppCoordinatorState,
    services: AppServices,
    accountEmail: String,
    accountPassword: String
) {
    when (val result = services.cloud.signInFirstRunPremiumAccount(accountEmail, accountPassword)) {
        is CloudFirstRunClaimResult.Error -> state.setupError = result.message
        is CloudFirstRunClaimResult.Success -> {
            state.pendingSetupClaim = result.claim
            state.setupInfo = "Business owner verified. Finish the local administrator setup for this device."
        }
    }
}

/**
 * Applies a checked claim to this device with three outcomes. A blocked tenant shows its message
 * and stops. If the same tenant is already on the device, the claim is only attached again and
 * Login opens. Otherwise a new local business is created from the form, the claim is attached, and
 * Login opens with the new username.
 */
internal suspend fun applyFirstRunClaim(
    state: AppCoordinatorState,
    services: AppServices,
    claim: CloudClaim,
    cloudForm: SetupForm,
) {
    val tenant = services.cloud.prepareTenantReplacement(claim.cloudBusinessId)
    // Blocked ends here with only the error set; no local business is created and the claim stays
    // pending.
    if (tenant is TenantReplacementResult.Blocked) {
        state.setupError = tenant.message
        return
    }
    // The existing local business is reused, so no new administrator is created from the form.
    if (tenant is TenantReplacementResult.SameTenant) {
        val sync = services.cloud.attachFirstRunClaim(tenant.localBusinessId, claim)
        val bootstrap = services.auth.bootstrap()
        // Example: a failed attach still reaches Login, with the retry hint instead of the sync
        // message.
        val message = if (sync is CloudSyncResult.Success) sync.message else "Cloud sync will retry from Settings."
        state.pendingSetupClaim = null
        state.destination = AppDestination.Login(bootstrap.businesses, infoMessage = message)
        return
    }

    // Only when the device holds no conflicting tenant is a fresh business and administrator
    // created from the merged form.
    when (val result = services.auth.createInitialSetup(cloudForm)) {
        is SetupResult.Success -> {
            val sync = services.cloud.attachFirstRunClaim(result.business.id, claim)
            state.pendingSetupClaim = null
            // The sync result changes only the wording; both branches proceed to Login.
            val message = when (sync) {
                is CloudSyncResult.Success -> "Premium business connected. ${sync.message}"
                is CloudSyncResult.Error -> "Business connected. Cloud sync will retry from Settings: ${sync.message}"
            }
            val bootstrap = services.auth.bootstrap()
            // Businesses are read again after creation, so the new one appears in the login list
            // with its username prefilled.
            state.destination = AppDestination.Login(bootstrap.businesses, result.username, message)
        }

        is SetupResult.Error -> state.setupError = result.message
    }
}

@Composable
private fun LoginDestination(
    login: AppDestination.Login,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope,
) {
    // Password and cloud-account sign-in set loginBusy before launching. Offline PIN sign-in
    // checks it inside loginSubmitAction. Reset, recovery channel and username continuation launch
    // without touching the flag.
    LoginScreen(
        businesses = login.businesses,
        suggestedUsername = login.suggestedUsername,
        loading = state.loginBusy,
        error = state.loginError,
        infoMessage = login.infoMessage,
        onLogin = { businessId, username, password ->
            if (!state.loginBusy) {
                state.loginBusy = true
                state.loginError = null
                scope.launch { signInToBusiness(services, businessId, username, password, state) }
            }
        },
        onAdminLogin = { email, password, adminPin ->
            if (!state.loginBusy) {
                state.loginBusy = true
                state.loginError = null
                scope.launch { signInWithCloudAccount(services, email, password, adminPin, state) }
            }
        },
        onRecoverWithAdminPin = { email, adminPin ->
            loginSubmitAction(state, scope, services, email, adminPin)
        },
        onRequestRecovery = { email ->
            loginSendResetAction(state, scope, services, login, email)
        },
        onChooseRecoveryChannel = { recoveryChannel ->
            loginRecoveryAction(scope, services, state, login, recoveryChannel)
        },
        onContinueWithUsername = { businessId, username ->
            loginSelectAction(scope, services, state, businessId, username)
        },
    )
}

// Offline sign-in with the business email and the administrator PIN.
private fun loginSubmitAction(
    state: AppCoordinatorState,
    scope: CoroutineScope,
    services: AppServices,
    email: String,
    adminPin: String,
) {
    // A second submit while busy is ignored, before any field is checked.
    if (state.loginBusy) return
    when {
        // Blank fields are reported one at a time, email first, and no work is launched.
        email.isBlank() -> state.loginError = "Enter the business account email used during the last verified online sign-in."
        adminPin.isBlank() -> state.loginError = "Enter the administrator PIN to continue offline."
        else -> {
            state.loginBusy = true
            state.loginError = null
            scope.launch {
                // finally clears busy on success, error and thrown exception alike. A thrown
                // exception's message becomes the login error and may be null.
                try {
                    loginSignIn(services, email, state, adminPin)
                } catch (e: Exception) {
                    state.loginError = e.message
                } finally {
                    state.loginBusy = false
                }
            }
        }
    }
}

private fun loginSendResetAction(
    state: AppCoordinatorState,
    scope: CoroutineScope,
    services: AppServices,
    login: AppDestination.Login,
    email: String,
) {
    // A blank email stops here with an error; any other value starts the reset on the shared
    // scope.
    if (email.isBlank()) {
        state.loginError = "Enter your business account email first."
    } else {
        scope.launch {
            loginPasswordReset(services, email, state, login)
        }
    }
}

private fun loginRecoveryAction(
    scope: CoroutineScope,
    services: AppServices,
    state: AppCoordinatorState,
    login: AppDestination.Login,
    recoveryChannel: String,
) {
    scope.launch {
        loginRecoveryReset(services, recoveryChannel, state, login)
    }
}

private fun loginSelectAction(
    scope: CoroutineScope,
    services: AppServices,
    state: AppCoordinatorState,
    businessId: String,
    username: String,
) {
    scope.launch {
        // The recovery screen opens only for an eligible last administrator.
        loginRecoveryEligibility(services, businessId, username, state)
    }
}

/**
 * Shows the administrator recovery screen for the business and username it was opened with. Both
 * its finish callback and system back return to Login through returnToLogin.
 */
@Composable
private fun AdministratorRecoveryDestination(
    current: AppDestination.AdministratorRecovery,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope,
) {
    // Reloads the known businesses and goes back to the login screen with an optional message.
    fun returnToLogin(message: String?) {
        scope.launch {
            // The business list is reloaded, so Login reflects any change made during recovery.
            val businesses = services.auth.bootstrap().businesses
            state.loginError = null
            state.destination = AppDestination.Login(businesses, current.username, message)
        }
    }
    // Enabled here because the root back handler is off for AdministratorRecovery; back returns to
    // Login with no message.
    BackHandler { returnToLogin(null) }
    AdministratorRecoveryScreen(
        current.businessId,
        current.username,
        services.recovery,
        ::returnToLogin,
    )
}

@Composable
private fun RequiredPasswordChangeDestination(
    current: AppDestination.RequiredPasswordChange,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope,
) {
    // Submit follows the same pattern as offline login: busy is set first, errors show the
    // exception message, and finally clears busy.
    RequiredPasswordChangeScreen(
        current.session,
        state.passwordChangeBusy,
        state.passwordChangeError,
        { newPassword ->
            if (!state.passwordChangeBusy) {
                state.passwordChangeBusy = true
                state.passwordChangeError = null
                scope.launch {
                    try {
                        requiredPasswordChangeSubmit(services, current, newPassword, state)
                    } catch (e: Exception) {
                        state.passwordChangeError = e.message
                    } finally {
                        state.passwordChangeBusy = false
                    }
                }
            }
        },
        {
            // Leaving the forced change drops the session and returns to login.
            state.passwordChangeBusy = false
            state.passwordChangeError = null
            // The session is cleared from the runtime and signedInBusinessId is nulled before the
            // reload, so no signed-in work keeps running for it.
            services.runtime.clear(current.session)
            state.signedInBusinessId = null
            scope.launch { requiredPasswordChangeBootstrap(services, state, current) }
        },
    )
}

// Restores the cached session when it can still be refreshed; otherwise bootstraps into setup or login.
private suspend fun bootstrapApplication(
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope
) {
    // A thrown exception only sets loginError, which LoadingScreen shows while the destination is
    // still Loading.
    try {
        val cached = services.runtime.activeSession()
        // Without a cached session nothing is refreshed, and control falls through to the plain
        // bootstrap below.
        val refreshed = cached?.let { services.auth.refreshSession(it) }
        if (refreshed != null) {
            // The refreshed session is activated and its business preferences applied before any
            // destination is chosen.
            services.runtime.activate(refreshed, restoringActivity = true)
            services.settings.applyRuntimeBusinessPreferences(refreshed.businessId)
            // A forced password change opens that screen without marking the business signed in,
            // so no cloud sync collector starts.
            if (refreshed.mustChangePassword) {
                state.signedInBusinessId = null
                state.passwordChangeError = null
                services.runtime.rememberTarget(AppRestoreTarget("password_change"))
                state.destination = AppDestination.RequiredPasswordChange(refreshed)
                return
            }
            // Marked signed in before the lock check, so sync collection starts whether or not the
            // session comes back locked.
            state.signedInBusinessId = refreshed.businessId
            val timeoutMinutes = services.settings.autoLockMinutes(refreshed.businessId)
            // Example: 10 minutes set and 11 minutes idle gives 660,000 ≥ 600,000, so the session
            // is locked before any screen shows.
            if (timeoutMinutes > 0 && services.runtime.idleForMs() >= timeoutMinutes * 60_000L) {
                services.runtime.lockSession(refreshed)
            }
            state.destination = if (services.runtime.isSessionLocked()) {
                AppDestination.Locked(refreshed)
            } else {
                // Reopens the remembered target, subject to the module and permission checks in
                // restoreDestination.
                restoreDestination(
                    refreshed,
                    services.runtime.target(),
                    services.settings.modulePreferences(refreshed.businessId)
                )
            }
            // The snapshot runs on its own job, so startup does not wait for it.
            scope.launch { services.backup.createAutomaticSnapshotIfDue() }
            return
        }
        // A cached session that could not be refreshed is cleared, so it is not tried again on the
        // next start.
        if (cached != null) services.runtime.clear()
        val session = services.auth.bootstrap()
        // The snapshot is skipped when setup is still needed.
        if (!session.needsSetup) scope.launch { services.backup.createAutomaticSnapshotIfDue() }
        // A device that needs setup goes to Setup; otherwise Login lists the known businesses.
        state.destination = if (session.needsSetup) AppDestination.Setup else AppDestination.Login(session.businesses)
    } catch (e: Exception) {
        state.loginError = "The local database could not be opened."
    }
}

/**
 * Handles system back for signed-in module screens only; on the listed pre-login, lock and
 * password screens it is disabled.
 */
@Composable
private fun AppBackHandler(state: AppCoordinatorState, services: AppServices) {
    val destination = state.destination
    BackHandler(
        enabled = destination !is AppDestination.Loading &&
            destination !is AppDestination.Setup &&
            destination !is AppDestination.Login &&
            destination !is AppDestination.AdministratorRecovery &&
            destination !is AppDestination.RequiredPasswordChange &&
            destination !is AppDestination.Locked,
        onBack = remember(state, destination, services) {
            {
                // Remembered with the destination as a key, so the lambda always acts on the
                // screen now showing. On Home, back asks to exit instead of navigating.
                if (destination is AppDestination.Home) {
                    state.showExitConfirmation = true
                } else {
                    // Module screens go back through the popped history. A destination without a
                    // session does nothing.
                    destinationSession(destination)?.let { session -> navigateBackOrHome(state, services, session) }
                }
            }
        }
    )
}

@Composable
private fun ExitConfirmationDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Tapping outside the dialog counts as Cancel; only the Exit button calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Exit the app?") },
        text = { Text("Are you sure you want to exit the app?") },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Exit") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/**
 * Returns the session carried by a module destination. Home, Locked, RequiredPasswordChange and
 * the pre-login screens give null; callers that need Home use destinationSessionIncludingHome.
 */
internal fun destinationSession(destination: AppDestination): AuthSession? = when (destination) {
    is AppDestination.Inventory -> destination.session
    is AppDestination.Analytics -> destination.session
    is AppDestination.AuditLogs -> destination.session
    is AppDestination.Sales -> destination.session
    is AppDestination.Customers -> destination.session
    is AppDestination.CreditAccounts -> destination.session
    is AppDestination.SalesHistory -> destination.session
    is AppDestination.Reports -> destination.session
    is AppDestination.Expenses -> destination.session
    is AppDestination.Suppliers -> destination.session
    is AppDestination.Users -> destination.session
    is AppDestination.Settings -> destination.session
    else -> null
}

// Picks which destination screen to show for the current app state.
@Composable
internal fun AppRouter(
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope,
    saveableStateHolder: SaveableStateHolder,
    workspace: @Composable (AppDestination) -> Unit,
) {
    // The else branch covers every signed-in module, Home included. A destination there without a
    // session is dropped by LoggedInDestination.
    when (val destination = state.destination) {
        // Loading shows loginError, which is where bootstrap puts a database failure.
        AppDestination.Loading -> LoadingScreen(state.loginError)
        // Setup is an object destination, so it is matched by value rather than by type.
        AppDestination.Setup -> SetupDestination(state, services, scope)
        is AppDestination.Login -> LoginDestination(destination, state, services, scope)
        is AppDestination.AdministratorRecovery -> AdministratorRecoveryDestination(destination, state, services, scope)
        is AppDestination.RequiredPasswordChange -> RequiredPasswordChangeDestination(destination, state, services, scope)
        is AppDestination.Locked -> LockedDestination(destination, state, services, scope)
        else -> LoggedInDestination(destination, state, services, scope, saveableStateHolder, workspace)
    }
}

// Rebuilds a destination from a saved target; falls back to Home when the module is off or the session lacks the permission.
internal fun restoreDestination(session: AuthSession, target: AppRestoreTarget, modules: ModulePreferences): AppDestination {
    // An unknown enum name gives null instead of throwing, so a saved target still restores
    // without that preset. The same presetKey is parsed both as a report preset and as an expense
    // preset, and each route uses only the one it needs.
    val reportPreset = target.presetKey?.let { key -> runCatching { ReportPreset.valueOf(key) }.getOrNull() }
    val expensePreset = target.presetKey?.let { key -> runCatching { ExpenseHistoryPreset.valueOf(key) }.getOrNull() }
    val reportSection = target.sectionKey?.let { key -> runCatching { ReportSectionTab.valueOf(key) }.getOrNull() }
    // A range is rebuilt only when both ends were saved. A missing label becomes Restored range.
    val reportRange = if (target.rangeStartInclusive != null && target.rangeEndExclusive != null) ReportRange(
        startInclusive = target.rangeStartInclusive,
        endExclusive = target.rangeEndExclusive,
        label = target.rangeLabel ?: "Restored range",
    ) else null
    // Example: a target on inventory with sectionKey STOCK_TRANSFERS and recordId 42 opens
    // inventory focused on transfer 42, but only when the inventory module is on and the session
    // can inventory.view; otherwise Home. Users and settings have permission checks only, and
    // audit accepts two route keys.
    return when (target.route) {
        "sales" -> if (modules.sales && session.can("sales.create")) AppDestination.Sales(session) else AppDestination.Home(session)
        "history" -> if (modules.sales && session.can("sales.view")) AppDestination.SalesHistory(session, target.recordId, reportPreset) else AppDestination.Home(session)
        "reports" -> if (modules.reports && session.can("reports.view")) AppDestination.Reports(session, reportPreset, reportSection, reportRange) else AppDestination.Home(session)
        "expenses" -> if (modules.expenses && session.can("expenses.view")) AppDestination.Expenses(session, expensePreset, target.searchText) else AppDestination.Home(session)
        "analytics" -> if (modules.analytics && session.can("analytics.view")) AppDestination.Analytics(session) else AppDestination.Home(session)
        "inventory" -> if (modules.inventory && session.can("inventory.view")) (if (target.sectionKey == "STOCK_TRANSFERS") AppDestination.Inventory(session, stockTransferId = target.recordId) else AppDestination.Inventory(session, productId = target.recordId)) else AppDestination.Home(session)
        "customers" -> if (modules.customers && session.can("customers.view")) AppDestination.Customers(session, target.recordId) else AppDestination.Home(session)
        "credit" -> if (modules.credit && session.can("credit.view")) AppDestination.CreditAccounts(session, target.recordId) else AppDestination.Home(session)
        "suppliers" -> if (modules.suppliers && session.can("suppliers.view")) AppDestination.Suppliers(session, target.recordId) else AppDestination.Home(session)
        "users" -> if (session.can("users.view") || session.can("users.manage")) AppDestination.Users(session, target.searchText) else AppDestination.Home(session)
        "audit", "audit_logs" -> if (modules.auditLogs && session.can("audit.view")) AppDestination.AuditLogs(session, target.searchText) else AppDestination.Home(session)
        "settings" -> if (session.can("settings.manage")) AppDestination.Settings(session, target.openDevices, target.openSubscription, target.sectionKey) else AppDestination.Home(session)
        else -> AppDestination.Home(session)
    }
}

// Captures the route and screen state needed to reopen this destination later.
private fun AppDestination.restoreTarget(): AppRestoreTarget =
    when (this) {
        is AppDestination.SalesHistory -> AppRestoreTarget("history", saleId, preset?.name)
        is AppDestination.Reports -> AppRestoreTarget("reports", presetKey = preset?.name, sectionKey = section?.name, rangeStartInclusive = range?.startInclusive, rangeEndExclusive = range?.endExclusive, rangeLabel = range?.label)
        is AppDestination.Expenses -> AppRestoreTarget("expenses", presetKey = preset?.name, searchText = initialSearch)
        is AppDestination.Inventory -> AppRestoreTarget("inventory", stockTransferId ?: productId, sectionKey = if (stockTransferId != null) "STOCK_TRANSFERS" else null)
        is AppDestination.Customers -> AppRestoreTarget("customers", customerId)
        is AppDestination.CreditAccounts -> AppRestoreTarget("credit", customerId)
        is AppDestination.Suppliers -> AppRestoreTarget("suppliers", supplierId)
        is AppDestination.Users -> AppRestoreTarget("users", searchText = initialSearch)
        is AppDestination.AuditLogs -> AppRestoreTarget("audit", searchText = initialSearch)
        is AppDestination.Settings -> AppRestoreTarget("settings", sectionKey = initialSection, openDevices = openDevices, openSubscription = openSubscription)
        else -> AppRestoreTarget(destinationRouteKey(this))
    }

@Composable
private fun LoadingScreen(
    errorMessage: String?,
) {
    // Centered column. The image is weighted to take the leftover height, so the spinner and text
    // sit beneath it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.pos_startup),
            contentDescription = "Acme POS — Engineering Systems that POWER Businesses",
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentScale = ContentScale.Fit,
        )
        CircularProgressIndicator()
        // Once bootstrap fails, the error replaces the preparing text while the spinner keeps
        // turning.
        Text(
            text = errorMessage ?: "Preparing Acme POS…",
            modifier = Modifier.padding(top = 18.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

// Routes a signed-in destination's content into the shell.
@Composable
private fun WorkspaceDestination(
    destination: AppDestination,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope
) {
    // Home gets its own builder because its session is held apart from the other destinations; all
    // other routes go to the feature switch.
    when (destination) {
        is AppDestination.Home -> HomeDestination(destination.session, state, services, scope)
        else -> FeatureDestination(destination, state, services, scope)
    }
}

// Builds the home destination and wires its navigation callbacks to the coordinator state.
// Each callback only navigates when the session holds the matching permission.
@Composable
private fun HomeDestination(
    session: AuthSession,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope
) {
    // Arguments are passed by position, so the callback order must match HomeScreen's parameters;
    // swapping two lambdas would rewire dashboard actions without a compile error. Each callback
    // checks a permission only, not module settings, and pushes onto the history.
    HomeScreen(
        session,
        services.reports,
        services.cloud,
        services.settings,
        services.runtime,
        {
            if (session.can("sales.create")) {
                navigateWithHistory(state, services, AppDestination.Sales(session))
            }
        },
        {
            if (session.can("analytics.view")) {
                navigateWithHistory(state, services, AppDestination.Analytics(session))
            }
        },
        {
            if (session.can("audit.view")) {
                navigateWithHistory(state, services, AppDestination.AuditLogs(session))
            }
        },
        {
            if (session.can("inventory.view")) {
                navigateWithHistory(state, services, AppDestination.Inventory(session))
            }
        },
        {
            if (session.can("customers.view")) {
                navigateWithHistory(state, services, AppDestination.Customers(session))
            }
        },
        {
            if (session.can("credit.view")) {
                navigateWithHistory(state, services, AppDestination.CreditAccounts(session))
            }
        },
        {
            if (session.can("sales.view")) {
                navigateWithHistory(state, services, AppDestination.SalesHistory(session))
            }
        },
        {
            if (session.can("reports.view")) {
                navigateWithHistory(state, services, AppDestination.Reports(session))
            }
        },
        {
            if (session.can("expenses.view")) {
                navigateWithHistory(state, services, AppDestination.Expenses(session))
            }
        },
        { preset ->
            if (session.can("sales.view")) {
                // Opens sales history with the dashboard's preset, under the same permission as
                // the plain history.
                navigateWithHistory(state, services, AppDestination.SalesHistory(session, preset = preset))
            }
        },
        { range, section ->
            if (session.can("reports.view")) {
                // The report preset is derived from the chosen range, and the range itself is
                // still passed, so the reports screen gets both.
                val preset = DashboardTwinContract.presetForRange(range)
                navigateWithHistory(state, services, AppDestination.Reports(session, preset, section, range))
            }
        },
        { preset ->
            if (session.can("expenses.view")) {
                navigateWithHistory(state, services, AppDestination.Expenses(session, preset))
            }
        },
        {
            if (session.can("suppliers.view")) {
                navigateWithHistory(state, services, AppDestination.Suppliers(session))
            }
        },
        {
            // Either users.view or users.manage is enough, matching the rule in
            // restoreDestination.
            if (session.can("users.view") || session.can("users.manage")) {
                navigateWithHistory(state, services, AppDestination.Users(session))
            }
        },
        {
            if (session.can("settings.manage")) {
                navigateWithHistory(state, services, AppDestination.Settings(session))
            }
        },
        {
            if (session.can("settings.manage")) {
                // The second positional argument is openDevices, so this opens settings on its
                // devices part.
                navigateWithHistory(state, services, AppDestination.Settings(session, true))
            }
        },
        {
            if (session.can("settings.manage")) {
                // Named, so only openSubscription is set while openDevices keeps its default.
                navigateWithHistory(state, services, AppDestination.Settings(session, openSubscription = true))
            }
        },
        { logoutSession(state, services, scope, session) },
        false
    )
}

// ─── Feature destination ─────────────────────────────────────────────────────

// Routes each app destination to its matching feature screen and wires up the callbacks.
@Composable
private fun FeatureDestination(
    destination: AppDestination,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope,
) {
    // Each screen gets the session carried by its destination rather than one read from state.
    // Destinations without a branch fall to else and render nothing. Reports and Analytics both
    // gate their extra views on the "analytics.view" permission. Navigation that starts from
    // Reports or Settings goes through the back history, so back returns to them.
    when (destination) {
        is AppDestination.Sales -> SalesScreen(
            session = destination.session,
            runtimeBucket = services.runtime.salesState(destination.session),
            repo = services.sales,
            customerRepo = services.customers,
            settingsRepo = services.settings,
            printerRepo = services.printer,
            onBack = { state.goBack() },
        )

        is AppDestination.Customers -> CustomerScreen(
            session = destination.session,
            repo = services.customers,
            settingsRepo = services.settings,
            runtimeStore = services.runtime,
            focusCustomerId = destination.customerId,
            onBack = { state.goBack() },
        )

        is AppDestination.CreditAccounts -> CreditAccountsScreen(
            session = destination.session,
            repo = services.customers,
            settingsRepo = services.settings,
            printerRepo = services.printer,
            runtimeStore = services.runtime,
            focusCustomerId = destination.customerId,
            onBack = { state.goBack() },
        )

        is AppDestination.SalesHistory -> SalesHistoryScreen(
            session = destination.session,
            repo = services.sales,
            authRepo = services.auth,
            settingsRepo = services.settings,
            printerRepo = services.printer,
            runtimeStore = services.runtime,
            focusSaleId = destination.saleId,
            reportPreset = destination.preset,
            onBack = { state.goBack() },
        )

        is AppDestination.Reports -> ReportsScreen(
            session = destination.session,
            repo = services.reports,
            settingsRepo = services.settings,
            runtimeStore = services.runtime,
            canViewAnalytics = destination.session.can("analytics.view"),
            reportPreset = destination.preset,
            focusSection = destination.section,
            focusRange = destination.range,
            onOpenExpenseHistory = {
                state.navigate(
                    AppDestination.Expenses(
                        session = destination.session,
                    )
                )
            },
            onOpenAudit = {
                state.navigate(
                    AppDestination.AuditLogs(
                        session = destination.session,
                    )
                )
            },
            onBack = { state.goBack() },
        )

        is AppDestination.Expenses -> ExpenseScreen(
            session = destination.session,
            repo = services.expenses,
            settingsRepo = services.settings,
            runtimeStore = services.runtime,
            historyPreset = destination.preset,
            focusSearchQuery = destination.initialSearch,
            onBack = { state.goBack() },
        )

        is AppDestination.Suppliers -> SupplierScreen(
            session = destination.session,
            repo = services.suppliers,
            settingsRepo = services.settings,
            printerRepo = services.printer,
            runtimeStore = services.runtime,
            focusSupplierId = destination.supplierId,
            onBack = { state.goBack() },
        )

        is AppDestination.Inventory -> InventoryScreen(
            session = destination.session,
            repo = services.inventory,
            settingsRepo = services.settings,
            runtimeStore = services.runtime,
            focusProductId = destination.productId,
            focusTransferId = destination.stockTransferId,
            onBack = { state.goBack() },
        )

        is AppDestination.Analytics -> AnalyticsScreen(
            session = destination.session,
            repo = services.reports,
            cloudSyncRepo = services.cloud,
            settingsRepo = services.settings,
            runtimeStore = services.runtime,
            canViewGlobalContext = destination.session.can("analytics.view"),
            onBack = { state.goBack() },
        )

        is AppDestination.Users -> UserManagementScreen(
            session = destination.session,
            repo = services.users,
            focusSearchQuery = destination.initialSearch,
            onBack = { state.goBack() },
        )

        is AppDestination.AuditLogs -> AuditLogsScreen(
            session = destination.session,
            repo = services.audit,
            settingsRepo = services.settings,
            runtimeStore = services.runtime,
            initialSearchQuery = destination.initialSearch,
            onBack = { state.goBack() },
        )

        is AppDestination.Settings -> SettingsScreen(
            session = destination.session,
            adminRepo = services.settings,
            printerRepo = services.printer,
            backupRepo = services.backup,
            cloudSyncRepo = services.cloud,
            receiptSecurityRepo = services.receiptSecurity,
            auditRepo = services.audit,
            focusDevicesOnOpen = destination.openDevices,
            openTrialPlansOnOpen = destination.openSubscription,
            focusSection = destination.initialSection,
            onOpenAudit = { query ->
                state.navigate(
                    AppDestination.AuditLogs(
                        session = destination.session,
                        initialSearch = query,
                    )
                )
            },
            onSubscriptionStateChange = {
                scope.launch {
                    // With no cached session the job returns quietly, and neither the session nor
                    // the license snapshot changes.
                    val cache = services.settings.getCachedSession() ?: return@launch
                    // Only the role comes from the cache (the session holds no subscription). Every
                    // other session field stays as it was, and the session is updated before the
                    // license snapshot refresh below.
                    state.updateSession { session -> session.copy(role = cache.role) }
                    // Passes the same cached subscription, so the license snapshot is built from
                    // the value just read.
                    services.settings.refreshCachedLicenseSnapshot(cache.subscription)
                }
            },
            onBack = { state.goBack() },
            onPasswordChanged = { logoutSession(state, services, scope, destination.session) },
            onBusinessNameChanged = { name -> state.updateSession { it.copy(businessName = name) } },
        )

        else -> Unit
    }
}
