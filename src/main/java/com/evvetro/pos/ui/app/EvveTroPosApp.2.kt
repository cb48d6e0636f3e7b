package com.evvetro.pos.ui.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ExpenseHistoryPreset
import com.evvetro.pos.data.repository.GlobalSearchResult
import com.evvetro.pos.data.repository.GlobalSearchType
import com.evvetro.pos.ui.auth.SessionLockScreen
import kotlinx.coroutines.launch

private fun navigateToRoute(
    state: AppCoordinatorState,
    services: AppServices,
    session: AuthSession,
    route: String,
) {
    // Any unrecognised route falls through to Home, which also clears navigation history.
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
        services.runtime.rememberTarget(restoreTarget(destination))
        state.destination = destination
        return
    }
    navigateWithHistory(state, services, destination)
}

private fun navigateWithHistory(
    state: AppCoordinatorState,
    services: AppServices,
    destination: AppDestination,
) {
    // Both checks must match to skip. The same route with different initial queries still
    // navigates, so a new search result reopens the screen. An exact repeat pushes no duplicate
    // history entry.
    if (destinationRouteKey(state.destination) == destinationRouteKey(destination) &&
        state.destination == destination
    ) {
        return
    }
    // The current screen is pushed only when destinationSessionIncludingHome yields a value for
    // it. Otherwise going back will skip that screen.
    destinationSessionIncludingHome(state.destination)?.let {
        services.runtime.pushNavigationTarget(restoreTarget(state.destination))
    }
    services.runtime.rememberTarget(restoreTarget(destination))
    state.destination = destination
}

private fun navigateBackOrHome(
    state: AppCoordinatorState,
    services: AppServices,
    session: AuthSession,
) {
    // An empty history gives null, and going back then lands on Home.
    val previous = services.runtime.popNavigationTarget()
    val destination = previous?.let {
        // The popped target is rebuilt against this business's module preferences, using the
        // current session rather than any stored one.
        restoreDestination(session, it, services.settings.modulePreferences(session.businessId))
    } ?: AppDestination.Home(session)
    services.runtime.rememberTarget(restoreTarget(destination))
    state.destination = destination
}

private fun openGlobalSearchResult(
    state: AppCoordinatorState,
    services: AppServices,
    session: AuthSession,
    result: GlobalSearchResult,
) {
    // Unlike navigateToRoute, an unknown routeKey reaches Home through navigateWithHistory, so
    // existing history is kept rather than cleared.
    val destination = when (result.routeKey) {
        "sales" -> AppDestination.Sales(session)
        "history" -> when (result.type) {
            GlobalSearchType.RECEIPT,
            GlobalSearchType.SALE,
            -> AppDestination.SalesHistory(
                session = session,
                initialReceiptNumber = result.id,
            )
            else -> AppDestination.SalesHistory(session)
        }
        "customers" -> when (result.type) {
            GlobalSearchType.CUSTOMER -> AppDestination.Customers(
                session = session,
                initialCustomerQuery = result.id,
            )
            else -> AppDestination.Customers(session)
        }
        "suppliers" -> when (result.type) {
            GlobalSearchType.SUPPLIER -> AppDestination.Suppliers(
                session = session,
                initialSupplierQuery = result.id,
            )
            else -> AppDestination.Suppliers(session)
        }
        "credit" -> when (result.type) {
            GlobalSearchType.CREDIT_ACCOUNT -> AppDestination.CreditAccounts(
                session = session,
                initialCustomerQuery = result.id,
            )
            else -> AppDestination.CreditAccounts(session)
        }
        "expenses" -> AppDestination.Expenses(
            session = session,
            initialPreset = ExpenseHistoryPreset.ALL,
            initialQuery = result.secondaryId ?: result.title,
        )
        "analytics" -> AppDestination.Analytics(session)
        "reports" -> AppDestination.Reports(session)
        "audit" -> AppDestination.AuditLogs(
            session = session,
            initialQuery = if (result.type == GlobalSearchType.AUDIT_EVENT) {
                result.secondaryId
            } else {
                null
            },
        )
        "inventory" -> when (result.type) {
            // A batch result opens inventory filtered by its secondaryId, not by its own id.
            GlobalSearchType.BATCH -> AppDestination.Inventory(
                session = session,
                initialProductQuery = result.secondaryId,
            )
            GlobalSearchType.STOCK_TRANSFER -> AppDestination.Inventory(
                session = session,
                initialTransferQuery = result.id,
            )
            GlobalSearchType.PRODUCT -> AppDestination.Inventory(
                session = session,
                initialProductQuery = result.id,
            )
            else -> AppDestination.Inventory(session)
        }
        "users" -> AppDestination.Users(
            session = session,
            initialQuery = result.secondaryId ?: result.title,
        )
        "settings" -> AppDestination.Settings(
            session = session,
            initialSettingsQuery = if (result.type == GlobalSearchType.SETTING) {
                result.secondaryId
            } else {
                null
            },
        )
        else -> AppDestination.Home(session)
    }
    navigateWithHistory(state, services, destination)
}

@Composable
private fun LockedDestination(
    locked: AppDestination.Locked,
    state: AppCoordinatorState,
    services: AppServices,
    scope: kotlinx.coroutines.CoroutineScope,
) {
    SessionLockScreen(
        session = locked.session,
        lockBusy = state.lockBusy,
        lockError = state.lockError,
        onSubmit = remember(state, scope, services, locked) {
            { credential: String ->
                if (!state.lockBusy) {
                    // The busy flag is set synchronously before launching, so repeated submits
                    // while an unlock runs are ignored. The previous error is cleared first so it
                    // does not linger during the attempt.
                    state.lockBusy = true
                    state.lockError = null
                    scope.launch {
                        lockedDestinationUnlock(services, locked, credential, state)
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

private fun lockSession(
    state: AppCoordinatorState,
    services: AppServices,
    scope: kotlinx.coroutines.CoroutineScope,
    session: AuthSession,
    reason: String,
) {
    // Locking an already locked session is a no-op. This avoids a second audit entry and keeps any
    // lock error on screen.
    if (state.destination is AppDestination.Locked) return
    state.lockBusy = false
    state.lockError = null
    services.runtime.lockSession(session)
    state.destination = AppDestination.Locked(session = session)
    // The audit entry is written after the screen has switched, so locking never waits on logging.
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

private fun logoutSession(
    state: AppCoordinatorState,
    services: AppServices,
    scope: kotlinx.coroutines.CoroutineScope,
    session: AuthSession,
) {
    scope.launch {
        // An audit failure is swallowed so it cannot break sign-out. This launch runs alongside
        // the rest of logout, so the runtime is cleared without waiting for it.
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
    services.runtime.clear(session)
    state.signedInBusinessId = null
    state.loginError = null
    state.loginBusy = false
    // The screen stays where it is until bootstrap returns. Login then shows the refreshed
    // business list with the previous username prefilled.
    scope.launch {
        val result = services.auth.bootstrap()
        state.destination = AppDestination.Login(
            businesses = result.businesses,
            defaultUsername = session.username,
        )
    }
}
