/*
 * Lets a user pick one of the CustomizationPage entries and edit, for their business and user id,
 * which keys that page shows and in what order, plus some switches and default choices. Each page
 * is a PageEditor given three functions: load the stored preferences, reset them, and save a
 * draft. The editor keeps the draft in state and gives the content lambda the current value and a
 * setter. Every checkbox, arrow, chip or switch uses that setter to replace the draft with a
 * changed copy. Most pages save through saveWith; the Sales page uses its own action, which also
 * re-reads the stored values after a successful save.
 */
package com.evvetro.pos.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.repository.AnalyticsPagePreferences
import com.evvetro.pos.data.repository.AuditPagePreferences
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CreditPagePreferences
import com.evvetro.pos.data.repository.CustomerPagePreferences
import com.evvetro.pos.data.repository.DashboardPagePreferences
import com.evvetro.pos.data.repository.ExpensePagePreferences
import com.evvetro.pos.data.repository.InventoryPagePreferences
import com.evvetro.pos.data.repository.NavigationPagePreferences
import com.evvetro.pos.data.repository.ReportsPagePreferences
import com.evvetro.pos.data.repository.SalesPagePreferences
import com.evvetro.pos.data.repository.SalesPageViewModes
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SettingsSaveResult
import com.evvetro.pos.data.repository.SupplierPagePreferences

/**
 * The save callback receives the draft state, the saving flag, the error state and a Context for
 * the toast.
 */
private typealias PageSave<T> = (MutableState<T>, MutableState<Boolean>, MutableState<String?>, Context) -> Unit

/** Page Customization tab: per page, which KPIs, columns, tabs and actions show and in what order. */
@Composable
internal fun PageCustomizationSettings(repository: SettingsRepository, session: AuthSession) {
    // Opens on the Sidebar page each time this tab is shown; the page choice is not stored.
    var page by remember { mutableStateOf(CustomizationPage.SIDEBAR) }
    val b = session.businessId
    val u = session.userId
    // Chip values are enum names, which valueOf turns back into the entry.
    SettingsChoiceChips("Page", CustomizationPage.entries.map { it.name to it.label }, page.name) { page = CustomizationPage.valueOf(it) }
    // Keying on the page drops the editor's remembered draft when the page changes, so load runs
    // again for the new page instead of one page's draft being kept for another page's type.
    key(page) {
        when (page) {
            // Sidebar routes use the ordered-key editor: ticked routes in their set order, then
            // the rest of the defaults.
            CustomizationPage.SIDEBAR -> PageEditor(
                page, { repository.navigationPagePreferences(b, u) }, { repository.resetNavigationPagePreferences(b, u) },
                saveWith { repository.saveNavigationPagePreferences(b, u, it) },
            ) { value, change ->
                OrderedKeys("Sidebar pages", NavigationPagePreferences.defaultRoutes, value.routes) { change(value.copy(routes = it)) }
            }
            CustomizationPage.DASHBOARD -> PageEditor(
                page, { repository.dashboardPagePreferences(b, u) }, { repository.resetDashboardPagePreferences(b, u) },
                saveWith { repository.saveDashboardPagePreferences(b, u, it) },
            ) { value, change ->
                OrderedKeys("KPIs", DashboardPagePreferences.defaultKpis, value.kpis) { change(value.copy(kpis = it)) }
                OrderedKeys("Panels", DashboardPagePreferences.defaultPanels, value.panels) { change(value.copy(panels = it)) }
                SettingsSwitchLine("Show refresh button", value.refreshVisible) { change(value.copy(refreshVisible = it)) }
            }
            CustomizationPage.ANALYTICS -> PageEditor(
                page, { repository.analyticsPagePreferences(b, u) }, { repository.resetAnalyticsPagePreferences(b, u) },
                saveWith { repository.saveAnalyticsPagePreferences(b, u, it) },
            ) { value, change ->
                OrderedKeys("Tabs", AnalyticsPagePreferences.defaultTabs, value.tabs) { change(value.copy(tabs = it)) }
                // Default-tab chips are built from the ticked tabs only. If the default tab is
                // later unticked, no chip shows as selected.
                DefaultTab(value.tabs, value.defaultTab) { change(value.copy(defaultTab = it)) }
            }
            CustomizationPage.EXPENSES -> PageEditor(
                page, { repository.expensePagePreferences(b, u) }, { repository.resetExpensePagePreferences(b, u) },
                saveWith { repository.saveExpensePagePreferences(b, u, it) },
            ) { value, change ->
                OrderedKeys("KPIs", ExpensePagePreferences.defaultKpis, value.kpis) { change(value.copy(kpis = it)) }
                OrderedKeys("Filters", ExpensePagePreferences.defaultFilters, value.filters) { change(value.copy(filters = it)) }
                OrderedKeys("Table columns", ExpensePagePreferences.defaultTableColumns, value.tableColumns) { change(value.copy(tableColumns = it)) }
                OrderedKeys("Actions", ExpensePagePreferences.defaultActions, value.actions) { change(value.copy(actions = it)) }
                SettingsSwitchLine("Show refresh button", value.refreshVisible) { change(value.copy(refreshVisible = it)) }
            }
            // Sales builds a new save action on each click and runs it at once, with the same
            // draft, saving and error states the editor passes in.
            CustomizationPage.SALES -> PageEditor(
                page, { repository.salesPagePreferences(b, u) }, { repository.resetSalesPagePreferences(b, u) },
                { preferences, saving, error, context -> SalesPageCustomizationSaveAction(repository, b, u, context, saving, error, preferences)() },
            ) { value, change ->
                SettingsChoiceChips(
                    "Product presentation",
                    listOf(SalesPageViewModes.FOLLOW_BUSINESS to "Follow business", SalesPageViewModes.TILES to "Tiles", SalesPageViewModes.TABLE to "Table"),
                    value.productsViewMode,
                ) { change(value.copy(productsViewMode = it)) }
                OrderedKeys("Product table columns", SalesPagePreferences.defaultProductTableColumns, value.productTableColumns) {
                    change(value.copy(productTableColumns = it))
                }
                OrderedKeys("Cart columns", SalesPagePreferences.defaultCartColumns, value.cartColumns) { change(value.copy(cartColumns = it)) }
                // Each payment value is lower-cased before keyLabel, so a value such as "CASH"
                // reads "Cash".
                SettingsChoiceChips(
                    "Default payment method",
                    SalesPagePreferences.allowedDefaultPayments.map { it to keyLabel(it.lowercase()) },
                    value.defaultPaymentMethod,
                ) { change(value.copy(defaultPaymentMethod = it)) }
                SettingsSwitchLine("Discounts at checkout", value.discountEnabled) { change(value.copy(discountEnabled = it)) }
                SettingsSwitchLine("Keep payment method after checkout", value.keepPaymentMethod) { change(value.copy(keepPaymentMethod = it)) }
                SettingsSwitchLine("Keep customer after checkout", value.keepCustomer) { change(value.copy(keepCustomer = it)) }
                SettingsSwitchLine("Wholesale price", value.wholesaleEnabled) { change(value.copy(wholesaleEnabled = it)) }
                SettingsSwitchLine("Pack price", value.packEnabled) { change(value.copy(packEnabled = it)) }
                SettingsSwitchLine("Box price", value.boxEnabled) { change(value.copy(boxEnabled = it)) }
                OrderedKeys("Actions", SalesPagePreferences.defaultActions, value.actions) { change(value.copy(actions = it)) }
            }
            CustomizationPage.INVENTORY -> PageEditor(
                page, { repository.inventoryPagePreferences(b, u) }, { repository.resetInventoryPagePreferences(b, u) },
                saveWith { repository.saveInventoryPagePreferences(b, u, it) },
            ) { value, change ->
                OrderedKeys("KPIs", InventoryPagePreferences.defaultKpis, value.kpis) { change(value.copy(kpis = it)) }
                OrderedKeys("Table columns", InventoryPagePreferences.defaultTableColumns, value.tableColumns) { change(value.copy(tableColumns = it)) }
                // Inventory's default-tab choices come from every allowed tab, not from a list of
                // ticked tabs as on the Analytics, Credit, Suppliers and Reports pages.
                DefaultTab(InventoryPagePreferences.allowedTabs.toList(), value.defaultSelectedTab) { change(value.copy(defaultSelectedTab = it)) }
            }
            CustomizationPage.CUSTOMERS -> PageEditor(
                page, { repository.customerPagePreferences(b, u) }, { repository.resetCustomerPagePreferences(b, u) },
                saveWith { repository.saveCustomerPagePreferences(b, u, it) },
            ) { value, change ->
                OrderedKeys("KPIs", CustomerPagePreferences.defaultKpis, value.kpis) { change(value.copy(kpis = it)) }
                OrderedKeys("Table columns", CustomerPagePreferences.defaultTableColumns, value.tableColumns) { change(value.copy(tableColumns = it)) }
                SettingsSwitchLine("Show purchase history", value.historyVisible) { change(value.copy(historyVisible = it)) }
            }
            CustomizationPage.CREDIT -> PageEditor(
                page, { repository.creditPagePreferences(b, u) }, { repository.resetCreditPagePreferences(b, u) },
                saveWith { repository.saveCreditPagePreferences(b, u, it) },
            ) { value, change ->
                OrderedKeys("KPIs", CreditPagePreferences.defaultKpis, value.kpis) { change(value.copy(kpis = it)) }
                OrderedKeys("Tabs", CreditPagePreferences.defaultTabs, value.tabs) { change(value.copy(tabs = it)) }
                DefaultTab(value.tabs, value.defaultTab) { change(value.copy(defaultTab = it)) }
            }
            CustomizationPage.SUPPLIERS -> PageEditor(
                page, { repository.supplierPagePreferences(b, u) }, { repository.resetSupplierPagePreferences(b, u) },
                saveWith { repository.saveSupplierPagePreferences(b, u, it) },
            ) { value, change ->
                OrderedKeys("KPIs", SupplierPagePreferences.defaultKpis, value.kpis) { change(value.copy(kpis = it)) }
                OrderedKeys("Tabs", SupplierPagePreferences.defaultTabs, value.tabs) { change(value.copy(tabs = it)) }
                DefaultTab(value.tabs, value.defaultTab) { change(value.copy(defaultTab = it)) }
            }
            CustomizationPage.REPORTS -> PageEditor(
                page, { repository.reportsPagePreferences(b, u) }, { repository.resetReportsPagePreferences(b, u) },
                saveWith { repository.saveReportsPagePreferences(b, u, it) },
            ) { value, change ->
                OrderedKeys("KPIs", ReportsPagePreferences.defaultKpis, value.kpis) { change(value.copy(kpis = it)) }
                OrderedKeys("Tabs", ReportsPagePreferences.defaultTabs, value.tabs) { change(value.copy(tabs = it)) }
                DefaultTab(value.tabs, value.defaultTab) { change(value.copy(defaultTab = it)) }
            }
            CustomizationPage.AUDIT -> PageEditor(
                page, { repository.auditPagePreferences(b, u) }, { repository.resetAuditPagePreferences(b, u) },
                saveWith { repository.saveAuditPagePreferences(b, u, it) },
            ) { value, change ->
                OrderedKeys("KPIs", AuditPagePreferences.defaultKpis, value.kpis) { change(value.copy(kpis = it)) }
                OrderedKeys("Table columns", AuditPagePreferences.defaultTableColumns, value.tableColumns) { change(value.copy(tableColumns = it)) }
            }
        }
    }
}

/**
 * Wraps a plain save function as a PageSave. It saves the draft's current value and puts the
 * result text into the error state, which is null after success and shows a toast.
 */
private fun <T> saveWith(save: (T) -> SettingsSaveResult): PageSave<T> = { preferences, _, error, context ->
    error.value = settingsResultMessage(context, save(preferences.value), "Page customization saved")
}

/** Holds one page's draft; Reset reloads the defaults at once, Save stores the draft. */
@Composable
private fun <T> PageEditor(
    page: CustomizationPage,
    load: () -> T,
    reset: () -> T,
    save: PageSave<T>,
    content: @Composable (T, (T) -> Unit) -> Unit,
) {
    val context = LocalContext.current
    // load runs only on this editor's first composition; the caller's key makes that once per page
    // visit.
    val preferences = remember { mutableStateOf(load()) }
    val saving = remember { mutableStateOf(false) }
    // Holds the last save error. Reset and a successful save both clear it.
    val error = remember { mutableStateOf<String?>(null) }
    SettingsSectionCard(page.label) {
        // The setter replaces the whole draft, so each control passes in a full copy of the
        // preferences.
        content(preferences.value) { preferences.value = it }
        SettingsMessage(error.value)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Reset clears the error and puts reset's returned value into the draft at once,
            // without waiting for Save.
            OutlinedButton(
                onClick = {
                    error.value = null
                    preferences.value = reset()
                },
                content = ComposableSingletonsPageCustomizationSettingsKt.resetButtonText,
            )
            // Disabled while the saving flag is set by the save function in use.
            Button(
                onClick = { save(preferences, saving, error, context) },
                enabled = !saving.value,
                content = ComposableSingletonsPageCustomizationSettingsKt.saveButtonText,
            )
        }
    }
}

/** Ticked keys come first in their order with ↑ ↓ to move them; unticked keys follow. */
@Composable
private fun OrderedKeys(title: String, all: List<String>, selected: List<String>, onChange: (List<String>) -> Unit) {
    // Rows list the selected keys first, then every key of all that is not selected. A selected
    // key missing from all still shows, ticked.
    Text(title, style = MaterialTheme.typography.labelLarge)
    (selected + all.filterNot(selected::contains)).forEach { key ->
        val index = selected.indexOf(key)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Ticking appends the key to the end of the order, so ticking c in [a, b] gives [a, b,
            // c]. Unticking removes the key's first occurrence.
            Checkbox(checked = index >= 0, onCheckedChange = { on -> onChange(if (on) selected + key else selected - key) })
            Text(keyLabel(key), Modifier.weight(1f))
            if (index >= 0) {
                // Up removes the key and puts it back one place earlier: moving c (index 2) in [a,
                // b, c] gives [a, c, b]. The button is disabled at index 0, where index - 1 would
                // be out of range.
                TextButton(
                    onClick = { onChange(selected.toMutableList().apply { add(index - 1, removeAt(index)) }) },
                    enabled = index > 0,
                    content = ComposableSingletonsPageCustomizationSettingsKt.upArrow,
                )
                // Down puts the key back one place later: moving a (index 0) in [a, b, c] leaves
                // [b, c], then inserts at 1 to give [b, a, c]. The button is disabled on the last
                // key.
                TextButton(
                    onClick = { onChange(selected.toMutableList().apply { add(index + 1, removeAt(index)) }) },
                    enabled = index < selected.lastIndex,
                    content = ComposableSingletonsPageCustomizationSettingsKt.downArrow,
                )
            }
        }
    }
}

@Composable
private fun DefaultTab(tabs: List<String>, selected: String, onSelect: (String) -> Unit) {
    // Each tab key is the chip value, and its chip text comes from keyLabel.
    SettingsChoiceChips("Opens on", tabs.map { it to keyLabel(it) }, selected, onSelect)
}

/**
 * Turns underscores into spaces and upper-cases only the first letter: "low_stock" becomes "Low
 * stock".
 */
private fun keyLabel(key: String): String = key.replace('_', ' ').replaceFirstChar { it.uppercase() }

/** Saves the Sales page draft; on success it reloads the stored values and shows a toast. */
private fun salesPageCustomizationSettingsSave(
    repository: SettingsRepository,
    businessId: String,
    userId: String,
    context: Context,
    saving: MutableState<Boolean>,
    error: MutableState<String?>,
    preferences: MutableState<SalesPagePreferences>,
) {
    // The flag is set and cleared within this one call, which runs on the caller's thread.
    saving.value = true
    when (val result = repository.saveSalesPagePreferences(businessId, userId, preferences.value)) {
        SettingsSaveResult.Success -> {
            error.value = null
            // After success, the draft is replaced by a fresh read, so the editor shows the values
            // exactly as the repository returns them.
            preferences.value = repository.salesPagePreferences(businessId, userId)
            Toast.makeText(context, "Sales page customization saved", Toast.LENGTH_SHORT).show()
        }
        is SettingsSaveResult.Error -> error.value = result.message
    }
    // Cleared on both paths so Save enables again.
    saving.value = false
}

/**
 * label is the chip text and the card title; name is the chip value that valueOf maps back to the
 * entry.
 */
internal enum class CustomizationPage(val label: String) {
    SIDEBAR("Sidebar"),
    DASHBOARD("Dashboard"),
    ANALYTICS("Analytics"),
    EXPENSES("Expenses"),
    SALES("Sales"),
    INVENTORY("Inventory"),
    CUSTOMERS("Customers"),
    CREDIT("Accounts & Payments"),
    SUPPLIERS("Suppliers"),
    REPORTS("Reports"),
    AUDIT("Audit Logs")
}

/**
 * Sales & Page Customization — save button.
 */
private data class SalesPageCustomizationSaveAction(
    val repository: SettingsRepository,
    val businessId: String,
    val userId: String,
    val context: Context,
    val saving: MutableState<Boolean>,
    val error: MutableState<String?>,
    val preferences: MutableState<SalesPagePreferences>,
) : () -> Unit {
    /**
     * Runs the Sales save with the captured repository, ids, context and states.
     */
    override fun invoke() {
        salesPageCustomizationSettingsSave(repository, businessId, userId, context, saving, error, preferences)
    }
}
