/*
 * Shows one product's header, the stock action buttons, the receive or adjust form, and a tabbed
 * body with details, movements or batches. The screen only collects input and passes raw strings
 * to onReceive and onAdjust; saving happens in the caller. The caller signals a finished save by
 * changing refreshKey, which closes the open form and remounts its item with empty fields. The
 * movement tab pairs each movement with the stock level it left behind, working back from the
 * current quantity on hand.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.model.InventoryBatchRow
import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.ui.components.FormTextField
import com.evvetro.pos.util.BusinessFormatting
import com.evvetro.pos.util.BusinessPolicyRuntime
import com.evvetro.pos.util.InventoryRegister
import com.evvetro.pos.util.InventoryTwinContract
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.ReturnApprovalRule
import com.evvetro.pos.util.StockAdjustmentEntry
import com.evvetro.pos.util.StockAdjustmentMode
import java.time.LocalDate
import java.time.ZoneId

/**
 * One product: details, movements with the running balance, batches, and the receive and adjust
 * forms. The forms are keyed on refreshKey, so they clear once a saved action reloads inventory.
 */
@Composable
internal fun ProductDetailsView(
    row: InventoryProductRow,
    refreshKey: Int,
    canReceiveStock: Boolean,
    canAdjustStock: Boolean,
    stockAdjustmentReasonRequired: Boolean,
    stockAdjustmentApprovalRule: ReturnApprovalRule,
    canManageProducts: Boolean,
    movements: List<InventoryMovementEntity>,
    availableBatches: List<InventoryBatchRow>,
    busy: Boolean,
    errorMessage: String?,
    infoMessage: String?,
    initialSelectedTab: String,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onReceive: (String, String, String, String) -> Unit,
    onAdjust: (String, String, String, String, String, String, String, String, StockAdjustmentMode) -> Unit,
) {
    val product = row.product
    // The tab is remembered per product, so switching products re-reads initialSelectedTab, but a
    // later change to initialSelectedTab alone does not move the tab. The name is matched to the
    // enum case-insensitively: "movements" selects MOVEMENTS, and an unknown or empty value falls
    // back to DETAILS.
    var tab by remember(product.id) {
        mutableStateOf(InventoryDetailTab.entries.firstOrNull { it.name.equals(initialSelectedTab, true) } ?: InventoryDetailTab.DETAILS)
    }
    // Keying on refreshKey resets the open form to NONE after each saved action, so a finished
    // receipt or adjustment closes its form.
    var action by remember(product.id, refreshKey) { mutableStateOf(StockAction.NONE) }
    // Recomputed only when the movement list or the on-hand quantity changes.
    val withBalance = remember(movements, row.quantityOnHand) {
        // Movements come newest first, so the balance after each one steps back from today's stock.
        var balance = row.quantityOnHand
        // Example: on hand 10 with movements [+4, -3] gives balances 10 for the +4 row, then 10 -
        // 4 = 6 for the -3 row. Each row's balance is taken before its own delta is subtracted.
        movements.map { movement -> MovementWithBalance(movement, balance).also { balance -= movement.quantityDelta } }
    }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(painterResource(R.drawable.ic_pos_back), "Back", modifier = Modifier.size(22.dp)) }
                Column(Modifier.weight(1f)) {
                    Text(product.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
                    // Untracked products show no quantity, because their on-hand figure is not
                    // kept up.
                    Text(
                        if (product.trackStock) "On hand: ${InventoryRegister.formatQuantity(row.quantityOnHand)} ${InventoryRegister.stockUnit(row)}" else "Stock not tracked",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The edit action is offered only to users who may manage products.
                if (canManageProducts) {
                    IconButton(onClick = onEdit) { Icon(painterResource(R.drawable.ic_pos_edit), "Edit product", modifier = Modifier.size(22.dp)) }
                }
            }
        }
        // The action row appears only for stock-tracked products, and only when the user holds at
        // least one of the two permissions. Each button is then shown on its own permission.
        if (product.trackStock && (canReceiveStock || canAdjustStock)) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (canReceiveStock) {
                        // Tapping the open action again closes it. Tapping the other action
                        // switches to it, because only one action is held at a time.
                        OutlinedButton(onClick = { action = if (action == StockAction.RECEIVE) StockAction.NONE else StockAction.RECEIVE }) { Text("Receive stock") }
                    }
                    if (canAdjustStock) {
                        OutlinedButton(onClick = { action = if (action == StockAction.ADJUST) StockAction.NONE else StockAction.ADJUST }) { Text("Adjust stock") }
                    }
                }
            }
        }
        // Errors and info messages come from the caller and sit above the forms. Either one, both
        // or neither may show.
        errorMessage?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        infoMessage?.let { item { Text(it, color = MaterialTheme.colorScheme.primary) } }
        when (action) {
            // Putting refreshKey into the item key gives the form a fresh composition after each
            // save. That discards the text it remembered.
            StockAction.RECEIVE -> item(key = "receive-$refreshKey") { ReceiveStockForm(busy, onReceive) }
            // The adjust form gets the whole row so it can preview the new stock level from the
            // current on-hand quantity.
            StockAction.ADJUST -> item(key = "adjust-$refreshKey") {
                AdjustStockForm(row, busy, stockAdjustmentReasonRequired, stockAdjustmentApprovalRule, onAdjust)
            }
            StockAction.NONE -> Unit
        }
        item {
            // The choices are the enum names, so valueOf always finds a match. The label lambda
            // turns each name into its display text.
            InventoryChoiceRow(InventoryDetailTab.entries.map { it.name }, tab.name, { tab = InventoryDetailTab.valueOf(it) }) {
                InventoryDetailTab.valueOf(it).label
            }
        }
        when (tab) {
            InventoryDetailTab.DETAILS -> item { ProductFacts(row) }
            InventoryDetailTab.MOVEMENTS -> {
                // With no movements, only the placeholder shows, because items() over an empty
                // list adds nothing.
                if (withBalance.isEmpty()) item { Text("No stock movements yet.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                // Movement ids key the items. Duplicate ids would break the list, since lazy list
                // keys must be unique.
                items(withBalance, key = { it.movement.id }) { MovementCard(it, row) }
            }
            InventoryDetailTab.BATCHES -> {
                // The batch list is the caller's availableBatches, shown as given, without further
                // filtering here.
                if (availableBatches.isEmpty()) item { Text("No batches recorded.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                items(availableBatches, key = { it.batch.id }) { BatchCard(it, row) }
            }
        }
    }
}

@Composable
private fun ProductFacts(row: InventoryProductRow) {
    val product = row.product
    // Each fact is a label and display-text pair, and "—" stands in wherever a value is absent.
    // The wholesale price shows only when wholesale is enabled and a price exists. Pack and box
    // show only when their price is above zero, for example "12 for" plus the formatted pack
    // price.
    val facts = listOf(
        "SKU" to product.sku,
        "Barcode" to (product.barcode ?: "—"),
        "Category" to (product.categoryName ?: "—"),
        "Unit" to product.unitName,
        "Cost price" to Money.formatMinor(product.costPriceMinor),
        "Retail price" to Money.formatMinor(product.retailPriceMinor),
        "Wholesale price" to (product.wholesalePriceMinor?.takeIf { product.wholesaleEnabled }?.let { Money.formatMinor(it) } ?: "—"),
        "Pack" to if (product.packPriceMinor > 0) "${InventoryRegister.formatQuantity(product.packQuantity)} for ${Money.formatMinor(product.packPriceMinor)}" else "—",
        "Box" to if (product.boxPriceMinor > 0) "${InventoryRegister.formatQuantity(product.boxQuantity)} for ${Money.formatMinor(product.boxPriceMinor)}" else "—",
        "Default sale unit" to product.defaultSaleUnit,
        "Low-stock level" to InventoryRegister.formatQuantity(row.effectiveLowStockThreshold),
    )
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Labels and values split the row evenly by weight, so long values wrap instead of
            // pushing the label aside.
            facts.forEach { (label, value) ->
                Row {
                    Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(value, Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun MovementCard(item: MovementWithBalance, row: InventoryProductRow) {
    val movement = item.movement
    // Only positive deltas get a "+" added. Zero and negative deltas are printed as formatQuantity
    // gives them.
    val sign = if (movement.quantityDelta > 0) "+" else ""
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Row {
                // Underscores in the movement type become spaces, so a type such as "A_B" reads "A
                // B".
                Text(movement.movementType.replace('_', ' '), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                Text("$sign${InventoryRegister.formatQuantity(movement.quantityDelta)} ${row.product.unitName}")
            }
            // The balance shown is the one worked out in ProductDetailsView, so it depends on the
            // movement list being newest first.
            Text(
                "${BusinessFormatting.formatDateTime(movement.occurredAt)} • balance ${InventoryRegister.formatQuantity(item.balanceAfter)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
            )
            movement.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/**
 * The checks run in order, and the first match wins. An empty batch is DEPLETED even if it also
 * expired. An expired batch is never reported as merely LOW. Example: a batch with 3 left, a
 * threshold of 5, and neither expired nor expiring soon is LOW.
 */
private fun batchStatus(batch: InventoryBatchRow, row: InventoryProductRow): InventoryBatchStatus {
    // Expiry is judged against local midnight in the device's time zone, read fresh on each call.
    // A batch expiring later today is therefore compared with the start of today.
    val todayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    val remaining = batch.batch.remainingQuantity
    return when {
        remaining <= 0.0 -> InventoryBatchStatus.DEPLETED
        InventoryTwinContract.isExpired(batch.batch.expiryAt, todayStart) -> InventoryBatchStatus.EXPIRED
        // The look-ahead window comes from the business policy's expiry alert days at the moment
        // of the call.
        InventoryTwinContract.isExpiringSoon(batch.batch.expiryAt, todayStart, BusinessPolicyRuntime.expiryAlertDays()) -> InventoryBatchStatus.EXPIRING_SOON
        remaining <= row.effectiveLowStockThreshold -> InventoryBatchStatus.LOW
        else -> InventoryBatchStatus.ACTIVE
    }
}

@Composable
private fun BatchCard(batch: InventoryBatchRow, row: InventoryProductRow) {
    // The status is recomputed at each composition, so it can change across midnight without new
    // data.
    val status = batchStatus(batch, row)
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Row {
                Text(batch.batch.lotNumber ?: "No lot", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                Text(
                    status.label,
                    color = if (status == InventoryBatchStatus.ACTIVE) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            Text(
                "${InventoryRegister.formatQuantity(batch.batch.remainingQuantity)} of ${InventoryRegister.formatQuantity(batch.batch.originalQuantity)} left • " +
                    "cost ${Money.formatMinor(batch.batch.unitCostMinor)} • expiry ${batch.batch.expiryAt?.let { BusinessFormatting.formatDate(it) } ?: "none"}",
                style = MaterialTheme.typography.bodySmall,
            )
            // Null supplier, purchase or invoice values are dropped. When all three are null, the
            // line is left out entirely.
            listOfNotNull(batch.supplierName, batch.purchaseNumber, batch.invoiceNumber).takeIf { it.isNotEmpty() }?.let {
                Text(it.joinToString(" • "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
private fun ReceiveStockForm(busy: Boolean, onReceive: (String, String, String, String) -> Unit) {
    // These fields live only as long as the form's list item. A new refreshKey gives a new item
    // key, which starts them empty again.
    var quantity by remember { mutableStateOf("") }
    var lotNumber by remember { mutableStateOf("") }
    var expiryDate by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Receive stock", fontWeight = FontWeight.Bold)
            FormTextField("Quantity received", quantity, { quantity = it }, KeyboardType.Decimal)
            FormTextField("Batch/lot (optional)", lotNumber, { lotNumber = it })
            FormTextField("Expiry date (YYYY-MM-DD, optional)", expiryDate, { expiryDate = it })
            FormTextField("Note (optional)", note, { note = it })
            // The only local check is a non-blank quantity while not busy. All four strings go to
            // onReceive unparsed, with optional fields possibly blank.
            Button(onClick = { onReceive(quantity, lotNumber, expiryDate, note) }, enabled = !busy && quantity.isNotBlank()) {
                Text(if (busy) "Saving…" else "Save receipt")
            }
        }
    }
}

@Composable
private fun AdjustStockForm(
    row: InventoryProductRow,
    busy: Boolean,
    reasonRequired: Boolean,
    approvalRule: ReturnApprovalRule,
    onAdjust: (String, String, String, String, String, String, String, String, StockAdjustmentMode) -> Unit,
) {
    // The form opens in COUNT mode, where the entered number is the counted total, not a change.
    var mode by remember { mutableStateOf(StockAdjustmentMode.COUNT) }
    var quantity by remember { mutableStateOf("") }
    var reasonCode by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var lotNumber by remember { mutableStateOf("") }
    var expiryDate by remember { mutableStateOf("") }
    var newCostPrice by remember { mutableStateOf("") }
    var approverUsername by remember { mutableStateOf("") }
    var approverCredential by remember { mutableStateOf("") }
    // The preview runs at every recomposition. Any exception it throws becomes a failed Result,
    // and that Result's message is shown in the error color. A failed preview also disables the
    // save button.
    val preview = runCatching { StockAdjustmentEntry.preview(row.quantityOnHand, quantity, mode) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Adjust stock", fontWeight = FontWeight.Bold)
            InventoryChoiceRow(StockAdjustmentMode.entries.map { it.name }, mode.name, { mode = StockAdjustmentMode.valueOf(it) }) {
                StockAdjustmentMode.valueOf(it).label
            }
            FormTextField(
                when (mode) {
                    StockAdjustmentMode.ADD -> "Quantity to add"
                    StockAdjustmentMode.REDUCE -> "Quantity to remove"
                    StockAdjustmentMode.COUNT -> "Counted quantity"
                },
                quantity, { quantity = it }, KeyboardType.Decimal,
            )
            // Nothing is shown until a quantity is typed, so an empty field gives no error text.
            if (quantity.isNotBlank()) {
                Text(
                    preview.fold({ "New stock: ${InventoryRegister.formatQuantity(it.actual)}" }, { it.message ?: "Enter a valid quantity." }),
                    color = if (preview.isSuccess) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                )
            }
            // reasonRequired changes only this label; the button's enabled state here depends on
            // busy and the preview alone.
            FormTextField(if (reasonRequired) "Reason code (required)" else "Reason code", reasonCode, { reasonCode = it })
            FormTextField("Note", note, { note = it })
            // The batch, expiry and cost fields appear only when the preview's delta is positive;
            // a failed preview counts as 0 and hides them. Hidden fields keep their typed text and
            // are still passed to onAdjust.
            if ((preview.getOrNull()?.delta ?: 0.0) > 0.0) {
                FormTextField("Batch/lot (optional)", lotNumber, { lotNumber = it })
                FormTextField("Expiry date (YYYY-MM-DD, optional)", expiryDate, { expiryDate = it })
                FormTextField("New cost price (optional)", newCostPrice, { newCostPrice = it }, KeyboardType.Decimal)
            }
            // The approver name is asked for only when the rule requires approval. The password or
            // PIN is asked for only when the rule also requires a credential, and is masked as
            // secret input.
            if (approvalRule.required) {
                FormTextField("Approver username", approverUsername, { approverUsername = it })
                if (approvalRule.credentialRequired) {
                    FormTextField("Approver password / PIN", approverCredential, { approverCredential = it }, KeyboardType.Password, secret = true)
                }
            }
            // Any message from the approval rule is shown just above the save button.
            approvalRule.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = { onAdjust(quantity, note, lotNumber, expiryDate, reasonCode, approverUsername, approverCredential, newCostPrice, mode) },
                enabled = !busy && preview.isSuccess,
            ) { Text(if (busy) "Saving…" else "Save adjustment") }
        }
    }
}
