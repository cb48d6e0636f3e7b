/*
 * Drives the suppliers area as one composable that switches between a list workspace, a supplier's
 * detail, add and edit forms and a stock-receiving form. The current view, the selected supplier
 * id and the search query live in a per-session runtime store, so they survive leaving the screen.
 * The loaded data (overview, products, ledger, aging, purchases) lives in screen-local states. The
 * data is filled on first show, and reloadSelected refreshes it whenever a supplier is opened or
 * reselected. openSupplier switches to the detail at once and loads in the background, so the
 * detail shows a spinner until its row appears. Receiving first lists any base-cost changes from
 * receivingCostChanges for confirmation, then submits the purchase. A receipt preview dialog can
 * sit over any view.
 */
package com.evvetro.pos.ui.suppliers

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R
import com.evvetro.pos.data.local.constant.PaymentMethods
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.local.model.SupplierBalanceRow
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.PurchaseReceiptDetails
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SupplierActionResult
import com.evvetro.pos.data.repository.SupplierOverview
import com.evvetro.pos.data.repository.SupplierPayableAgingSnapshot
import com.evvetro.pos.data.repository.SupplierRepository
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.ui.app.AppRuntimeStore
import com.evvetro.pos.ui.suppliers.ComposableSingletonsSupplierScreen as Labels
import com.evvetro.pos.ui.suppliers.`ComposableSingletons$SupplierWorkspaceSectionsKt` as Sections
import com.evvetro.pos.util.BusinessFormatting
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.PurchaseReceiptActions
import com.evvetro.pos.util.UnitPricing
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Payments to a supplier use these methods. Receiving also allows CREDIT, listed first, so stock
 * can be taken on account, but credit is never offered when paying a supplier.
 */
private val supplierPaymentMethods = listOf(PaymentMethods.CASH, PaymentMethods.MOMO, PaymentMethods.CARD, PaymentMethods.BANK_TRANSFER)
private val purchasePaymentMethods = listOf(PaymentMethods.CREDIT) + supplierPaymentMethods

/**
 * Suppliers and their workspace (list, receiving, purchase history, statement, report); a
 * supplier's detail with its payments, purchases and account; the add, edit and receiving forms.
 */
@Composable
fun SupplierScreen(
    session: AuthSession,
    repo: SupplierRepository,
    settingsRepo: SettingsRepository,
    printerRepo: ThermalPrinterRepository,
    runtimeStore: AppRuntimeStore,
    focusSupplierId: String? = null,
    onBack: () -> Unit,
) {
    // Kept by the runtime store per session under "suppliers". view, selectedSupplierId and query
    // therefore persist, while the remembered states below start empty each time the screen is
    // composed.
    val runtime = runtimeStore.screenState(session, "suppliers") { SupplierRuntimeState() }
    val view = runtime.view
    val selectedSupplierId = runtime.selectedSupplierId
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Empty placeholders until the first load replaces them.
    val overview = remember { mutableStateOf(SupplierOverview(emptyList(), 0, 0, 0, 0L, 0L, 0)) }
    val products = remember { mutableStateOf(emptyList<ProductEntity>()) }
    val ledger = remember { mutableStateOf(emptyList<SupplierLedgerEntryEntity>()) }
    val payableAging = remember { mutableStateOf(SupplierPayableAgingSnapshot(0L, 0L, 0L, 0L, null, 0)) }
    val purchases = remember { mutableStateOf(emptyList<PurchaseEntity>()) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val preview = remember { mutableStateOf<PurchaseReceiptDetails?>(null) }
    val settingsRevision by settingsRepo.settingsRevision.collectAsState()
    // Recomputed when the business, the user or the settings revision changes.
    val pagePreferences = remember(session.businessId, session.userId, settingsRevision) {
        settingsRepo.supplierPagePreferences(session.businessId, session.userId)
    }
    // Remembered without a key, so the default tab applies only on first composition. Later
    // preference changes do not move the open tab.
    val tab = remember { mutableStateOf(workspaceTab(pagePreferences.defaultTab)) }

    // Runs once per business. The overview is loaded first, then products for the receiving
    // search, so a failure in the overview skips the later loads.
    LaunchedEffect(session.businessId) {
        try {
            reloadOverview(repo, session, overview)
            products.value = repo.loadProducts(session.businessId)
            // A supplier still open from an earlier visit is shown with fresh data.
            if (selectedSupplierId.value != null) reloadSelected(repo, session, selectedSupplierId, overview, ledger, payableAging, purchases)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the effect is not reported as a load error.
            throw e
        } catch (e: Exception) {
            errorMessage.value = "Suppliers could not be loaded from the local database."
        } finally {
            // Cleared on every path, so a failed load shows the error instead of a spinner.
            loading.value = false
        }
    }
    // A blank or null id is ignored. Any other id opens that supplier's detail from whichever view
    // is showing.
    LaunchedEffect(focusSupplierId) {
        if (!focusSupplierId.isNullOrBlank()) {
            openSupplier(scope, selectedSupplierId, view, repo, session, overview, ledger, payableAging, purchases, errorMessage, focusSupplierId)
        }
    }

    // List leaves the screen. Edit and receiving step back to the detail, and any other view
    // (detail, add) returns to the list.
    BackHandler {
        when (view.value) {
            SupplierView.LIST -> onBack()
            SupplierView.EDIT, SupplierView.PURCHASE -> view.value = SupplierView.DETAIL
            else -> view.value = SupplierView.LIST
        }
    }

    // Setting preview opens the dialog at the bottom of this function. Any load failure only shows
    // a toast.
    val openPreview: (PurchaseEntity) -> Unit = { purchase ->
        scope.launch {
            try {
                preview.value = repo.getPurchaseReceipt(session.businessId, purchase)
            } catch (e: Exception) {
                Toast.makeText(context, "Receipt could not be loaded.", Toast.LENGTH_SHORT).show()
            }
        }
    }
    // Null until the overview holds the selected id. While it is null, edit and receiving render
    // nothing and the detail shows a spinner or the error.
    val selectedRow = overview.value.suppliers.firstOrNull { it.supplier.id == selectedSupplierId.value }

    when (view.value) {
        SupplierView.ADD -> {
            // Remembered only inside this branch, so leaving the add view drops the form and the
            // next visit starts blank.
            val form = remember { SupplierFormState(null) }
            SupplierFormView("Add supplier", form, Labels.addNotesLabel, onCancel = { view.value = SupplierView.LIST }) {
                scope.launch {
                    // The form's states are passed in so the save can set the error and busy
                    // flags. onSaved receives the new supplier's id.
                    saveNewSupplier(
                        repo, session,
                        onSaved = { id ->
                            scope.launch {
                                saveSupplierAndReopen(context, id, repo, session, overview, scope, selectedSupplierId, view, ledger, payableAging, purchases, errorMessage)
                            }
                        },
                        form.name, form.phone, form.email, form.address, form.contactPerson, form.note, form.error, form.busy
                    )
                }
            }
        }

        SupplierView.EDIT -> if (selectedRow != null) {
            // Keyed on the supplier id, so editing a different supplier rebuilds the fields from
            // that supplier's stored values.
            val form = remember(selectedRow.supplier.id) { SupplierFormState(selectedRow.supplier) }
            SupplierFormView("Edit supplier", form, Labels.editNotesLabel, onCancel = { view.value = SupplierView.DETAIL }) {
                scope.launch {
                    saveSupplierEdits(
                        repo, session, selectedRow.supplier,
                        onSaved = {
                            scope.launch { updateDetails(context, repo, session, selectedSupplierId, overview, ledger, payableAging, purchases, view) }
                        },
                        form.name, form.phone, form.email, form.address, form.contactPerson, form.note, form.active, form.error, form.busy
                    )
                }
            }
        }

        SupplierView.PURCHASE -> if (selectedRow != null) {
            // Keyed on the supplier and dated today in ISO form, for example 2024-03-05 as
            // yyyy-MM-dd text.
            val receiving = remember(selectedRow.supplier.id) { ReceivingPurchaseState(LocalDate.now().toString()) }
            val threshold = remember(session.businessId) {
                // If reading the threshold fails, Long.MAX_VALUE hides the high-value approval
                // block for any realistic total.
                runCatching { repo.receivingThresholdMinor(session.businessId) }.getOrDefault(Long.MAX_VALUE)
            }
            // Clearing pendingCostChanges first closes the cost dialog. The call then sends the
            // lines and the form text as typed, and an Error result shows under the form.
            val submit: () -> Unit = {
                receiving.pendingCostChanges = emptyList()
                receiving.busy = true
                receiving.error = null
                scope.launch {
                    when (val result = repo.receivePurchase(
                        session.businessId, selectedRow.supplier.id, session.userId, receiving.purchaseLineInputs(),
                        receiving.invoice, receiving.dateText, receiving.paymentMethod, receiving.amountPaid, receiving.note,
                        receiving.reason, receiving.approverUsername, receiving.approverCredential
                    )) {
                        is SupplierActionResult.PurchaseSaved -> receivePurchase(
                            repo, session, context, result.purchase, products, selectedSupplierId, overview, ledger, payableAging, purchases, view
                        )
                        is SupplierActionResult.Error -> receiving.error = result.message
                        else -> Unit
                    }
                    // Reset after every result kind, so the form becomes usable again.
                    receiving.busy = false
                }
            }
            ReceivingView(
                row = selectedRow,
                state = receiving,
                products = products.value,
                thresholdMinor = threshold,
                onCancel = { view.value = SupplierView.DETAIL },
                onReceive = {
                    // Changed base costs are confirmed first; the dialog's confirm saves.
                    val changes = receivingCostChanges(receiving.lines)
                    if (changes.isEmpty()) submit() else receiving.pendingCostChanges = changes
                },
                onConfirmCostChanges = submit,
            )
        }

        // The row may be null while the overview is loading, and SupplierDetailView handles that
        // case.
        SupplierView.DETAIL -> SupplierDetailView(
            row = selectedRow,
            aging = payableAging.value,
            ledger = ledger.value,
            purchases = purchases.value,
            errorMessage = errorMessage.value,
            onBack = { view.value = SupplierView.LIST },
            onEdit = { view.value = SupplierView.EDIT },
            onReceive = { view.value = SupplierView.PURCHASE },
            onPreviewPurchase = openPreview,
            onRecordPayment = { row, amount, method, reference, note, setBusy, setError, onSuccess ->
                scope.launch {
                    // The detail's busy and error setters and its success callback are passed
                    // through, so savePayment can report back to the payment form.
                    savePayment(
                        repo, session, row, amount, method, reference, note, context, setBusy, setError,
                        selectedSupplierId, overview, ledger, payableAging, purchases, onSuccess
                    )
                }
            },
        )

        SupplierView.LIST -> SupplierWorkspace(
            session = session,
            repository = repo,
            preferences = pagePreferences,
            tab = tab,
            overview = overview.value,
            query = runtime.query,
            loading = loading.value,
            errorMessage = errorMessage.value,
            statementSupplierId = selectedSupplierId.value,
            ledger = ledger.value,
            purchases = purchases.value,
            onBack = onBack,
            onRefresh = {
                loading.value = true
                scope.launch { refreshSuppliers(repo, session, context, overview, products, loading) }
            },
            onAdd = { view.value = SupplierView.ADD },
            onOpenSupplier = { id ->
                openSupplier(scope, selectedSupplierId, view, repo, session, overview, ledger, payableAging, purchases, errorMessage, id)
            },
            onStartReceiving = { id ->
                selectedSupplierId.value = id
                view.value = SupplierView.PURCHASE
            },
            onSelectStatementSupplier = { id ->
                selectedSupplierId.value = id
                scope.launch {
                    try {
                        reloadSelected(repo, session, selectedSupplierId, overview, ledger, payableAging, purchases)
                    } catch (e: Exception) {
                        errorMessage.value = "Supplier could not be loaded."
                    }
                }
            },
            onPreviewReceipt = openPreview,
        )
    }

    preview.value?.let { details ->
        PurchaseReceiptPreviewDialog(
            details = details,
            onPrint = {
                scope.launch {
                    // Receipt and printer preferences are read when Print is tapped, so the latest
                    // saved settings apply.
                    printPurchaseReceiptAndToast(
                        printerRepo, session, details, settingsRepo.receiptPreferences(session.businessId),
                        printerRepo.printerPreferences(session.businessId), context
                    )
                }
            },
            onSystemPrint = { PurchaseReceiptActions.print(context, details, session.businessName) },
            onShare = { PurchaseReceiptActions.share(context, details, session.businessName) },
            onClose = { preview.value = null },
        )
    }
}

internal suspend fun reloadOverview(
    repository: SupplierRepository,
    session: AuthSession,
    overview: MutableState<SupplierOverview>,
) {
    // Replaces the whole overview, including every supplier's balance row.
    overview.value = repository.loadOverview(session.businessId)
}

/** Reloads the overview and, when a supplier is selected, its ledger, aging and purchases. */
internal suspend fun reloadSelected(
    repository: SupplierRepository,
    session: AuthSession,
    selectedSupplierId: MutableState<String?>,
    overview: MutableState<SupplierOverview>,
    ledger: MutableState<List<SupplierLedgerEntryEntity>>,
    payableAging: MutableState<SupplierPayableAgingSnapshot>,
    purchases: MutableState<List<PurchaseEntity>>,
) {
    reloadOverview(repository, session, overview)
    // With no supplier selected only the overview is refreshed. The three loads after it run in
    // order, so a failure partway leaves the earlier ones updated.
    val supplierId = selectedSupplierId.value ?: return
    ledger.value = repository.getLedger(session.businessId, supplierId)
    payableAging.value = repository.getPayableAging(session.businessId, supplierId)
    purchases.value = repository.getPurchases(session.businessId, supplierId)
}

/** Shows the supplier's detail at once and loads its account in the background. */
internal fun openSupplier(
    scope: CoroutineScope,
    selectedSupplierId: MutableState<String?>,
    view: MutableState<SupplierView>,
    repository: SupplierRepository,
    session: AuthSession,
    overview: MutableState<SupplierOverview>,
    ledger: MutableState<List<SupplierLedgerEntryEntity>>,
    payableAging: MutableState<SupplierPayableAgingSnapshot>,
    purchases: MutableState<List<PurchaseEntity>>,
    errorMessage: MutableState<String?>,
    supplierId: String,
) {
    // History is cleared only when switching suppliers, so the previous supplier's ledger and
    // purchases never show under the new one. payableAging keeps its old value until the reload
    // finishes.
    if (selectedSupplierId.value != supplierId) {
        ledger.value = emptyList()
        purchases.value = emptyList()
    }
    selectedSupplierId.value = supplierId
    errorMessage.value = null
    // The view switches before anything loads. A reload failure sets the message the detail shows.
    view.value = SupplierView.DETAIL
    scope.launch {
        try {
            reloadSelected(repository, session, selectedSupplierId, overview, ledger, payableAging, purchases)
        } catch (e: Exception) {
            errorMessage.value = "Supplier could not be loaded."
        }
    }
}

/**
 * The base cost each product would take from this receipt (its lines' total over their base
 * quantity, as the repository works it out), where that differs from its current cost.
 */
internal fun receivingCostChanges(lines: List<PurchaseDraftLine>): List<ReceivingCostChange> =
    lines.groupBy { it.product.id }.mapNotNull { (_, productLines) ->
        val product = productLines.first().product
        // Quantity text is trimmed and stripped of commas, and unparseable text counts as 0.
        // Example: "1,000" boxes with a multiplier of 12 gives a base quantity of 12000.
        val baseQuantity = productLines.sumOf { line ->
            (line.quantity.trim().replace(",", "").toDoubleOrNull() ?: 0.0) * receiveMultiplier(product, line.receiveUnit)
        }
        // Products whose base quantity is zero, negative, NaN or infinite produce no entry, which
        // also avoids dividing by zero.
        if (!baseQuantity.isFinite() || baseQuantity <= 0.0) return@mapNotNull null
        // The products' line totals are summed, then divided by the base quantity and rounded
        // half-up to whole minor units. Example: 5000 over 24 gives 208.33, which becomes 208.
        val newCost = BigDecimal.valueOf(productLines.sumOf { lineTotalMinor(it) })
            .divide(BigDecimal.valueOf(baseQuantity), 0, RoundingMode.HALF_UP).toLong()
        // A product whose cost is unchanged is not listed.
        if (newCost == product.costPriceMinor) return@mapNotNull null
        ReceivingCostChange(
            productName = product.name,
            oldBaseCostMinor = product.costPriceMinor,
            newBaseCostMinor = newCost,
            repricingLines = receiveUnits(product).filter { it != "piece" }.map { unit ->
                val multiplier = BigDecimal.valueOf(receiveMultiplier(product, unit))
                // Example: a box multiplier of 12 turns a base cost of 200 into 2400 and a base
                // cost of 208 into 2496, rounded half-up before formatting.
                fun cost(minor: Long) = Money.formatMinor(BigDecimal.valueOf(minor).multiply(multiplier).setScale(0, RoundingMode.HALF_UP).toLong())
                "Cost per $unit: ${cost(product.costPriceMinor)} → ${cost(newCost)}"
            },
        )
    }

/**
 * The multiplier for a unit comes from the product's pack and box quantities and its unit pricing
 * config.
 */
private fun receiveMultiplier(product: ProductEntity, unit: String): Double =
    UnitPricing.unitMultiplier(unit, product.packQuantity, product.boxQuantity, product.unitPricingConfigJson)

/** Piece always; pack and box only where they hold a different quantity than a piece. */
private fun receiveUnits(product: ProductEntity): List<String> =
    listOf("piece", "pack", "box").filter { it == "piece" || receiveMultiplier(product, it) != receiveMultiplier(product, "piece") }

/**
 * One state per field, seeded from the supplier or left blank. Null text fields become empty
 * strings. A null supplier means the add form, where active defaults to true and the Active switch
 * is hidden.
 */
private class SupplierFormState(supplier: SupplierEntity?) {
    val name = mutableStateOf(supplier?.name.orEmpty())
    val phone = mutableStateOf(supplier?.phone.orEmpty())
    val email = mutableStateOf(supplier?.email.orEmpty())
    val address = mutableStateOf(supplier?.address.orEmpty())
    val contactPerson = mutableStateOf(supplier?.contactPerson.orEmpty())
    val note = mutableStateOf(supplier?.note.orEmpty())
    val active = mutableStateOf(supplier?.isActive ?: true)
    val error = mutableStateOf("")
    val busy = mutableStateOf(false)
    val editing = supplier != null
}

/**
 * Save sets busy and clears the error before calling onSave. The caller's save code holds the same
 * states and must clear busy itself. Cancel stays disabled while busy.
 */
@Composable
private fun SupplierFormView(
    title: String,
    form: SupplierFormState,
    notesLabel: @Composable () -> Unit,
    onCancel: () -> Unit,
    onSave: () -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onCancel) { Icon(painterResource(R.drawable.ic_pos_back), "Back") }
                Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(form.name.value, { form.name.value = it }, Modifier.fillMaxWidth(), label = { Text("Supplier name") }, singleLine = true)
                OutlinedTextField(form.phone.value, { form.phone.value = it }, Modifier.fillMaxWidth(), label = { Text("Phone") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                OutlinedTextField(form.email.value, { form.email.value = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
                OutlinedTextField(form.address.value, { form.address.value = it }, Modifier.fillMaxWidth(), label = { Text("Address") })
                OutlinedTextField(form.contactPerson.value, { form.contactPerson.value = it }, Modifier.fillMaxWidth(), label = { Text("Contact person") }, singleLine = true)
                OutlinedTextField(form.note.value, { form.note.value = it }, Modifier.fillMaxWidth(), label = notesLabel, minLines = 2)
                if (form.editing) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Active supplier", Modifier.weight(1f))
                        Switch(checked = form.active.value, onCheckedChange = { form.active.value = it })
                    }
                }
                if (form.error.value.isNotEmpty()) Text(form.error.value, color = MaterialTheme.colorScheme.error)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = onCancel, enabled = !form.busy.value) { Text("Cancel") }
                    Button(
                        onClick = {
                            form.busy.value = true
                            form.error.value = ""
                            onSave()
                        },
                        enabled = !form.busy.value,
                    ) { Text("Save supplier") }
                }
            }
        }
    }
}

/**
 * With no row it shows the error if there is one, or else a spinner. The payment form's states are
 * keyed on the supplier id, so opening another supplier resets them.
 */
@Composable
private fun SupplierDetailView(
    row: SupplierBalanceRow?,
    aging: SupplierPayableAgingSnapshot,
    ledger: List<SupplierLedgerEntryEntity>,
    purchases: List<PurchaseEntity>,
    errorMessage: String?,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onReceive: () -> Unit,
    onPreviewPurchase: (PurchaseEntity) -> Unit,
    onRecordPayment: (SupplierBalanceRow, String, String, String, String, (Boolean) -> Unit, (String) -> Unit, () -> Unit) -> Unit,
) {
    if (row == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (errorMessage != null) Text(errorMessage, color = MaterialTheme.colorScheme.error) else CircularProgressIndicator()
        }
        return
    }
    val supplier = row.supplier
    val amount = remember(supplier.id) { mutableStateOf("") }
    var method by remember(supplier.id) { mutableStateOf(PaymentMethods.CASH) }
    val reference = remember(supplier.id) { mutableStateOf("") }
    val note = remember(supplier.id) { mutableStateOf("") }
    var busy by remember(supplier.id) { mutableStateOf(false) }
    var paymentError by remember(supplier.id) { mutableStateOf<String?>(null) }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(painterResource(R.drawable.ic_pos_back), "Back") }
                Column(Modifier.weight(1f)) {
                    Text(supplier.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                    // Only the non-null contact fields are joined. A supplier with none of them
                    // shows the fallback text.
                    Text(
                        listOfNotNull(supplier.contactPerson, supplier.phone, supplier.email, supplier.address).joinToString(" • ").ifEmpty { "No contact details" },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    if (!supplier.isActive) Text("Inactive", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                }
            }
        }
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp)) {
                    Text("Outstanding balance", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // A negative balance, meaning the business has overpaid, is shown as zero.
                    // Example: -500 displays as 0.
                    Text(Money.formatMinor(row.balanceMinor.coerceAtLeast(0L)), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    Text(
                        "Current ${Money.formatMinor(aging.currentMinor)} • 31–60 days ${Money.formatMinor(aging.days31To60Minor)} • " +
                            "61–90 days ${Money.formatMinor(aging.days61To90Minor)} • 90+ days ${Money.formatMinor(aging.days90PlusMinor)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The oldest-unpaid line appears only when the aging snapshot has a date.
                    aging.oldestOutstandingAt?.let {
                        Text("Oldest unpaid since ${BusinessFormatting.formatDate(it)} (${aging.oldestOutstandingDays} days)", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        item {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onEdit, content = Labels.editDetailsLabel)
                // Receiving stock is disabled for inactive suppliers, while editing stays
                // available.
                Button(onClick = onReceive, enabled = supplier.isActive, content = Labels.receiveLabel)
            }
        }
        errorMessage?.let { message -> item { Text(message, color = MaterialTheme.colorScheme.error) } }
        // The payment card appears only while something is owed.
        if (row.balanceMinor > 0L) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Pay supplier", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                amount.value, { amount.value = it; paymentError = null }, Modifier.weight(1f),
                                label = Labels.amountPaidLabel, prefix = Labels.currencyPrefix, singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            )
                            // Fills in the full balance as plain number text that the amount field
                            // can take back.
                            TextButton(onClick = { amount.value = Money.formatMinorPlain(row.balanceMinor) }, content = Labels.fullAmountLabel)
                        }
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            supplierPaymentMethods.forEach { id ->
                                FilterChip(selected = method == id, onClick = { method = id }, label = { Text(paymentLabelForWorkspace(id)) })
                            }
                        }
                        OutlinedTextField(reference.value, { reference.value = it }, Modifier.fillMaxWidth(), label = Labels.referenceLabel, placeholder = Labels.referencePlaceholder, singleLine = true)
                        OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = Labels.noteLabel)
                        paymentError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                        // busy is set before the call. savePayment changes busy and the error
                        // through the two setters, and the trailing callback clears the form after
                        // a successful payment.
                        Button(
                            onClick = {
                                busy = true
                                paymentError = null
                                onRecordPayment(row, amount.value, method, reference.value, note.value, { busy = it }, { paymentError = it }) {
                                    amount.value = ""
                                    reference.value = ""
                                    note.value = ""
                                }
                            },
                            enabled = !busy,
                        ) { Text("Record payment") }
                    }
                }
            }
        }
        item {
            Column { Labels.purchaseHistoryTitle(this@item) }
        }
        // Purchase rows are keyed by purchase id and open the receipt preview when tapped.
        if (purchases.isEmpty()) item(content = Labels.noStockPurchasesItem) else PurchaseItem(purchases, { (it as PurchaseEntity).id }, onPreviewPurchase)
        item {
            Column { Labels.supplierAccountTitle(this@item) }
        }
        // Ledger rows are keyed by entry id.
        if (ledger.isEmpty()) item(content = Labels.noAccountActivityItem) else LedgerItem(ledger, { (it as SupplierLedgerEntryEntity).id })
        item(content = Labels.detailBottomSpacer)
    }
}

/**
 * Products are searched on the trimmed query, case-insensitively, across name, SKU and barcode.
 * Only the first six matches are shown, and an empty query shows none.
 */
@Composable
private fun ReceivingView(
    row: SupplierBalanceRow,
    state: ReceivingPurchaseState,
    products: List<ProductEntity>,
    thresholdMinor: Long,
    onCancel: () -> Unit,
    onReceive: () -> Unit,
    onConfirmCostChanges: () -> Unit,
) {
    var productQuery by remember { mutableStateOf("") }
    val q = productQuery.trim()
    val matches = if (q.isEmpty()) emptyList() else products.filter { p ->
        listOfNotNull(p.name, p.sku, p.barcode).any { it.contains(q, ignoreCase = true) }
    }.take(6)

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onCancel) { Icon(painterResource(R.drawable.ic_pos_back), "Back") }
                Column {
                    Text("Stock receipt", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                    Text(row.supplier.name, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        item {
            OutlinedTextField(
                productQuery, { productQuery = it }, Modifier.fillMaxWidth(),
                label = { Text("Add product") }, placeholder = { Text("Name, SKU or barcode") },
                leadingIcon = Sections.receiptSearchIcon, singleLine = true,
            )
        }
        // The "match-" prefix keeps these keys apart from the other keyed items in the list.
        items(matches.size, key = { "match-" + matches[it].id }) { index ->
            val product = matches[index]
            // Adding a product also clears the query, which empties the match list.
            Card(onClick = { state.addProduct(product); productQuery = "" }, modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(product.name, fontWeight = FontWeight.Bold)
                        Text("${product.sku} • cost ${Money.formatMinor(product.costPriceMinor)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    Icon(painterResource(R.drawable.ic_pos_add), "Add ${product.name}")
                }
            }
        }
        if (state.lines.isEmpty()) item { WorkspaceInlineEmpty("No products on this receipt yet. Search above to add them.") }
        // Line cards are addressed by index, and every edit or removal goes through state by that
        // index.
        items(state.lines.size) { index -> ReceivingLineCard(state, index) }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(state.invoice, { state.invoice = it }, Modifier.weight(1f), label = { Text("Supplier invoice") }, singleLine = true)
                    OutlinedTextField(state.dateText, { state.dateText = it }, Modifier.weight(1f), label = { Text("Date (YYYY-MM-DD)") }, singleLine = true)
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    purchasePaymentMethods.forEach { id ->
                        FilterChip(selected = state.paymentMethod == id, onClick = { state.selectPaymentMethod(id) }, label = { Text(paymentLabelForWorkspace(id)) })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        state.amountPaid, { state.amountPaid = it; state.error = null }, Modifier.weight(1f),
                        label = Labels.amountPaidLabel, prefix = Labels.currencyPrefix, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                    TextButton(onClick = state::payFull, content = Labels.fullAmountLabel)
                }
                // The approval fields show once the total reaches the threshold. Example: with a
                // threshold of 100000 and a total of 100000, they appear.
                if (state.totalMinor >= thresholdMinor) {
                    Text("High-value receipt: a reason and a manager's approval are needed.", color = MaterialTheme.colorScheme.error)
                    OutlinedTextField(state.reason, { state.reason = it }, Modifier.fillMaxWidth(), label = { Text("Reason") })
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(state.approverUsername, { state.approverUsername = it }, Modifier.weight(1f), label = { Text("Approver username") }, singleLine = true)
                        OutlinedTextField(
                            state.approverCredential, { state.approverCredential = it }, Modifier.weight(1f),
                            label = { Text("Approver PIN or password") }, singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        )
                    }
                }
                OutlinedTextField(state.note, { state.note = it }, Modifier.fillMaxWidth(), label = Labels.noteLabel)
                Text("Total ${Money.formatMinor(state.totalMinor)}", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = onCancel, enabled = !state.busy) { Text("Cancel") }
                    // Runs the cost-change check before anything is submitted.
                    Button(onClick = onReceive, enabled = !state.busy) { Text("Receive stock") }
                }
            }
        }
    }

    // Open while cost changes are pending. Dismissing or pressing Back clears them without saving,
    // and confirming runs submit, which clears them before saving.
    if (state.pendingCostChanges.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = { state.pendingCostChanges = emptyList() },
            title = { Text("Update product costs?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("This receipt changes the base cost of:")
                    state.pendingCostChanges.forEach { change ->
                        Text(
                            "${change.productName}: ${Money.formatMinor(change.oldBaseCostMinor)} → ${Money.formatMinor(change.newBaseCostMinor)}",
                            fontWeight = FontWeight.Bold,
                        )
                        change.repricingLines.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            },
            confirmButton = { Button(onClick = onConfirmCostChanges, enabled = !state.busy) { Text("Receive and update costs") } },
            dismissButton = { TextButton(onClick = { state.pendingCostChanges = emptyList() }) { Text("Back") } },
        )
    }
}

@Composable
private fun ReceivingLineCard(state: ReceivingPurchaseState, index: Int) {
    val line = state.lines[index]
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(line.product.name, Modifier.weight(1f), fontWeight = FontWeight.Bold)
                Text(Money.formatMinor(lineTotalMinor(line)), fontWeight = FontWeight.Bold)
                IconButton(onClick = { state.removeLine(index) }) { Icon(painterResource(R.drawable.ic_pos_delete), "Remove ${line.product.name}") }
            }
            val units = receiveUnits(line.product)
            // Unit chips appear only when pack or box differs from piece. The chosen unit is
            // compared after normalizing its name.
            if (units.size > 1) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    units.forEach { unit ->
                        FilterChip(selected = UnitPricing.normalizeSaleUnit(line.receiveUnit) == unit, onClick = { state.selectReceiveUnit(index, unit) }, label = { Text(unit) })
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    line.quantity, { value -> state.updateLine(index) { it.copy(quantity = value) } }, Modifier.weight(1f),
                    label = { Text("Quantity") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
                OutlinedTextField(
                    line.unitCost, { value -> state.updateLine(index) { it.copy(unitCost = value) } }, Modifier.weight(1f),
                    label = { Text("Unit cost") }, prefix = Labels.currencyPrefix, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
            }
            OutlinedTextField(line.lotNumber, { value -> state.updateLine(index) { it.copy(lotNumber = value) } }, Modifier.fillMaxWidth(), label = { Text("Batch / lot") }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    line.manufacturedDate, { value -> state.updateLine(index) { it.copy(manufacturedDate = value) } }, Modifier.weight(1f),
                    label = { Text("Made (YYYY-MM-DD)") }, singleLine = true,
                )
                OutlinedTextField(
                    line.expiryDate, { value -> state.updateLine(index) { it.copy(expiryDate = value) } }, Modifier.weight(1f),
                    label = { Text("Expiry (YYYY-MM-DD)") }, singleLine = true,
                )
            }
        }
    }
}

@Composable
internal fun EmptyCard(text: String) {
    // A full-width card with muted text for empty lists.
    Card(Modifier.fillMaxWidth()) {
        Text(text, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** A supplier on narrow screens: name, contact and balance. */
@Composable
internal fun SupplierCard(row: SupplierBalanceRow, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Sections.supplierIconBox()
            Column(Modifier.weight(1f)) {
                Text(row.supplier.name, fontWeight = FontWeight.Bold)
                Text(
                    listOfNotNull(row.supplier.phone, row.supplier.contactPerson, if (row.supplier.isActive) null else "Inactive").joinToString(" • "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // A negative balance is shown as zero, as in the detail.
            Text(Money.formatMinor(row.balanceMinor.coerceAtLeast(0L)), fontWeight = FontWeight.Bold)
        }
    }
}

/** One of the supplier's purchases in its detail; tapping opens the receipt preview. */
@Composable
internal fun PurchaseCard(purchase: PurchaseEntity, onPreviewPurchase: (PurchaseEntity) -> Unit) {
    Card(onClick = { onPreviewPurchase(purchase) }, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Labels.purchaseIconBox()
            Column(Modifier.weight(1f)) {
                Text(purchase.purchaseNumber, fontWeight = FontWeight.Bold)
                Text(
                    listOfNotNull(BusinessFormatting.formatDate(purchase.receivedAt), purchase.invoiceNumber, paymentLabelForWorkspace(purchase.paymentMethod)).joinToString(" • "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(Money.formatMinor(purchase.totalMinor), fontWeight = FontWeight.Bold)
                Text("Paid ${Money.formatMinor(purchase.amountPaidMinor)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
