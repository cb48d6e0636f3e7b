/*
 * Defines the closed set of screens the app can be on, each carrying the arguments that screen
 * needs. Loading, Setup, AdministratorRecovery and Login carry no AuthSession; every other
 * destination holds the session it runs under. Most session-bound cases add optional,
 * null-defaulted fields so a caller can build one from the session alone or supply a specific
 * record, preset, range or search.
 */
package com.evvetro.pos.ui.app

import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ExpenseHistoryPreset
import com.evvetro.pos.data.repository.ReportPreset
import com.evvetro.pos.data.repository.ReportRange
import com.evvetro.pos.ui.reports.ReportSectionTab

/**
 * Being sealed, a `when` over this type can be exhaustive without an else branch, so adding a case
 * makes each such exhaustive `when` fail to compile until it handles the new one.
 */
internal sealed interface AppDestination {
    data object Loading : AppDestination
    data object Setup : AppDestination
    data class AdministratorRecovery(
        val businessId: String,
        val username: String,
    ) : AppDestination
    data class Login(
        val businesses: List<BusinessEntity>,
        val suggestedUsername: String = "",
        val infoMessage: String? = null,
    ) : AppDestination
    /**
     * RequiredPasswordChange and Locked keep the session, so the same session can be passed on to
     * a later destination.
     */
    data class RequiredPasswordChange(val session: AuthSession) : AppDestination
    data class Locked(val session: AuthSession) : AppDestination
    data class Home(val session: AuthSession) : AppDestination
    data class Sales(val session: AuthSession) : AppDestination
    /**
     * As data classes, two destinations with equal session and arguments compare equal, so a state
     * holder comparing them treats them as the same value.
     */
    data class SalesHistory(
        val session: AuthSession,
        val saleId: String? = null,
        val preset: ReportPreset? = null,
    ) : AppDestination
    data class Inventory(
        val session: AuthSession,
        val productId: String? = null,
        val stockTransferId: String? = null,
    ) : AppDestination
    data class Reports(
        val session: AuthSession,
        val preset: ReportPreset? = null,
        val section: ReportSectionTab? = null,
        val range: ReportRange? = null,
    ) : AppDestination
    data class Expenses(
        val session: AuthSession,
        val preset: ExpenseHistoryPreset? = null,
        val initialSearch: String? = null,
    ) : AppDestination
    data class Customers(
        val session: AuthSession,
        val customerId: String? = null,
    ) : AppDestination
    data class Suppliers(
        val session: AuthSession,
        val supplierId: String? = null,
    ) : AppDestination
    data class CreditAccounts(
        val session: AuthSession,
        val customerId: String? = null,
    ) : AppDestination
    data class Users(
        val session: AuthSession,
        val initialSearch: String? = null,
    ) : AppDestination
    data class AuditLogs(
        val session: AuthSession,
        val initialSearch: String? = null,
    ) : AppDestination
    /**
     * The two flags are independent booleans, so nothing here stops both from being true together
     * with an initialSection.
     */
    data class Settings(
        val session: AuthSession,
        val openDevices: Boolean = false,
        val openSubscription: Boolean = false,
        val initialSection: String? = null,
    ) : AppDestination
    data class Analytics(val session: AuthSession) : AppDestination
}
