/*
 * Shows the stock transfer screen: a form to queue product lines and dispatch them to another
 * branch, then a searchable register of transfers filtered by status. The screen state is held in
 * MutableState objects, not delegates, so the same holders can be handed to the repository's
 * reload and dispatch calls and to the register's item content. Those calls read and write the
 * holders directly. A reload runs at first composition, and again whenever search or status
 * changes or Refresh is tapped.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.local.dao.StockTransferRegisterRow
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryOverview
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.ui.components.FormTextField
import com.evvetro.pos.util.InventoryRegister
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import com.evvetro.pos.ui.inventory.`ComposableSingletons$StockTransfersViewKt` as Labels

/**
 * "ALL" is the unfiltered choice and gets its own label. The other values are status names shown
 * in sentence case.
 */
private val transferStatuses = listOf("ALL", "IN_TRANSIT", "RECEIVED")

/**
 * Sends stock from the operating branch to another branch (queue lines, pick the destination,
 * dispatch), lists the transfer register with search and status, and receives in-transit
 * transfers addressed to this branch.
 */
@Composable
internal fun StockTransfersView(
    session: AuthSession,
    repository: InventoryRepository,
    inventory: InventoryOverview?,
    initialTransferId: String?,
    onBack: () -> Unit,
    onChanged: () -> Unit,
) {
    // The scope lives with this composable, so launched dispatches and reloads are cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Kept as MutableState values, not `by` delegates, because the holders themselves are passed
    // to the repository and item content.
    val branches = remember { mutableStateOf<List<BranchEntity>>(emptyList()) }
    val activeBranchId = remember { mutableStateOf("") }
    val selectedDestination = remember { mutableStateOf<BranchEntity?>(null) }
    val search = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("ALL") }
    val transfers = remember { mutableStateOf<List<StockTransferRegisterRow>>(emptyList()) }
    // Set once the initial transfer has been searched for, so later reloads do not overwrite the
    // user's search.
    val initialTransferFocused = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val queue = remember { mutableStateOf<List<QueuedTransferLine>>(emptyList()) }
    val note = remember { mutableStateOf("") }
    // The product query, picked product and quantity are local to the new-transfer form and are
    // not passed on.
    var productQuery by remember { mutableStateOf("") }
    var picked by remember { mutableStateOf<InventoryProductRow?>(null) }
    var quantity by remember { mutableStateOf("") }
    // Either stock permission allows sending transfers, and the same flag also decides whether
    // register rows offer receiving.
    val canTransfer = session.can("inventory.adjust_stock") || session.can("inventory.receive_stock")
    // Falls back to "this branch" before branches load, or when the operating branch id is not
    // among them.
    val activeName = branches.value.firstOrNull { it.id == activeBranchId.value }?.name ?: "this branch"
    // The same reload serves the launched effect and the Refresh button.
    val reload: suspend () -> Unit = {
        runCatching {
            repository.stockTransfersViewInitialReload(
                session, initialTransferId, branches, activeBranchId, selectedDestination, search, status, transfers, initialTransferFocused,
            )
        }.onFailure {
            // Cancellation is rethrown so a superseded reload stops. Any other failure becomes the
            // on-screen message, falling back to fixed text when the failure has no message.
            if (it is CancellationException) throw it
            message.value = it.message ?: "Transfers could not be loaded."
        }
    }
    // Compose cancels the running reload and starts a new one whenever search or status changes.
    // Each keystroke in the search box therefore triggers a reload.
    LaunchedEffect(search.value, status.value) { reload() }

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onBack, content = Labels.backLabel)
                Column(Modifier.weight(1f)) {
                    Text("Stock transfers", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
                    Text("Operating branch: $activeName", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                // Refresh is disabled while a dispatch or receive is in progress.
                OutlinedButton(onClick = { scope.launch { reload() } }, enabled = !busy.value, content = Labels.refreshLabel)
            }
        }
        // Load errors and success notes share this one line and this one color.
        message.value?.let { item { Text(it, color = MaterialTheme.colorScheme.primary) } }
        if (canTransfer) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("New transfer", fontWeight = FontWeight.Bold)
                        // The operating branch is never offered as a destination.
                        val destinations = branches.value.filter { it.id != activeBranchId.value }
                        if (destinations.isEmpty()) {
                            Text("Add another active branch to send stock to.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        } else {
                            // The choices are branch ids, and the selected destination is looked
                            // up again from the current list. An id no longer present clears the
                            // selection to null.
                            InventoryChoiceRow(destinations.map { it.id }, selectedDestination.value?.id.orEmpty(), { id ->
                                selectedDestination.value = destinations.firstOrNull { it.id == id }
                            }) { id -> "To " + destinations.first { it.id == id }.name }
                        }
                        // Any edit to the query drops the picked product, so Add stays disabled
                        // until a suggestion is tapped again.
                        FormTextField("Product", productQuery, {
                            productQuery = it
                            picked = null
                        })
                        // Suggestions show only while nothing is picked: at most 6 stock-tracked
                        // products with stock above zero that match the query. When inventory is
                        // null, no suggestions appear.
                        if (picked == null && productQuery.isNotBlank()) {
                            inventory?.products.orEmpty()
                                .filter { it.product.trackStock && it.quantityOnHand > 0.0 && InventoryRegister.matches(it, productQuery) }
                                .take(6)
                                .forEach { row ->
                                    Text(
                                        "${row.product.name} • ${InventoryRegister.formatQuantity(row.quantityOnHand)} ${row.product.unitName}",
                                        Modifier.fillMaxWidth().clickable {
                                            // Picking fills the query with the product name and
                                            // hides the list, because picked is now non-null.
                                            picked = row
                                            productQuery = row.product.name
                                        }.padding(vertical = 6.dp),
                                    )
                                }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(quantity, { quantity = it }, Modifier.weight(1f), label = Labels.qtyBaseLabel, singleLine = true)
                            // Only a finite number above zero counts. "2.5" gives 2.5, while "0",
                            // "-1", "abc" and "NaN" give null and keep Add disabled.
                            val parsed = quantity.trim().toDoubleOrNull()?.takeIf { it.isFinite() && it > 0.0 }
                            Button(
                                onClick = {
                                    queue.value = queue.value + QueuedTransferLine(picked!!, parsed!!)
                                    picked = null
                                    productQuery = ""
                                    quantity = ""
                                },
                                enabled = picked != null && parsed != null,
                                content = Labels.addLabel,
                            )
                        }
                        // Removal goes by position, so two queued lines for the same product are
                        // removed one at a time.
                        queue.value.forEachIndexed { index, line ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("${line.product.product.name} × ${InventoryRegister.formatQuantity(line.quantity)}", Modifier.weight(1f))
                                OutlinedButton(
                                    onClick = { queue.value = queue.value.filterIndexed { i, _ -> i != index } },
                                    content = Labels.removeLabel,
                                )
                            }
                        }
                        OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = Labels.transferNoteLabel, singleLine = true)
                        // Read once per composition; the button's enabled state and its click both
                        // use this same value.
                        val destination = selectedDestination.value
                        Button(
                            onClick = {
                                if (destination != null) scope.launch {
                                    repository.stockTransfersViewDispatch(
                                        busy, session, destination, queue, note, onChanged, message, selectedDestination, initialTransferId,
                                        branches, activeBranchId, search, status, transfers, initialTransferFocused,
                                    )
                                }
                            },
                            enabled = !busy.value && destination != null && queue.value.isNotEmpty(),
                        ) { Text(if (busy.value) "Working…" else "Dispatch transfer") }
                    }
                }
            }
        }
        item {
            // Writing search.value restarts the launched reload.
            OutlinedTextField(search.value, { search.value = it }, Modifier.fillMaxWidth(), label = Labels.searchTransfersLabel, singleLine = true)
        }
        item {
            // Example: "IN_TRANSIT" is shown as "In transit".
            InventoryChoiceRow(transferStatuses, status.value, { status.value = it }) { value ->
                if (value == "ALL") "All" else value.replace('_', ' ').lowercase().replaceFirstChar(Char::uppercase)
            }
        }
        // The placeholder shows whenever the loaded list is empty, including when search or status
        // filters out every row.
        if (transfers.value.isEmpty()) {
            item { Text("No transfers yet.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // The same rows list sizes the items, supplies their keys and backs the content, so every
        // index stays in range.
        val rows = transfers.value
        // The item content is built anew at each composition around the current rows and the
        // shared state holders.
        val content = StockTransfersViewItemContent(
            items = rows,
            canReceive = canTransfer,
            scope = scope,
            repository = repository,
            session = session,
            activeName = activeName,
            onInventoryChanged = onChanged,
            initialTransferFocusedDelegate = initialTransferFocused,
            initialTransferId = initialTransferId,
            activeBranchIdDelegate = activeBranchId,
            busyDelegate = busy,
            messageDelegate = message,
            branchesDelegate = branches,
            selectedDestinationDelegate = selectedDestination,
            searchDelegate = search,
            statusDelegate = status,
            transfersDelegate = transfers,
        )
        // Items are declared by count, with keys taken from each row's id and one shared content
        // type.
        items(
            count = rows.size,
            key = ItemKeyLambda({ (it as StockTransferRegisterRow).id }, rows),
            contentType = ItemContentTypeLambda(NullItemContentType, rows),
        ) { content(this, it) }
    }
}

/**
 * Maps an index to its item's key; an index outside items throws.
 */
private class ItemKeyLambda(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * The key lambda casts each item to StockTransferRegisterRow, so only lists of those rows fit
     * this use. Lazy list keys must also be unique, so two rows with one id would fail.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

/**
 * Maps an index to its item's content type; an out-of-range index throws.
 */
private class ItemContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/**
 * Returns null for every item, so all items share one content type.
 */
private object NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
