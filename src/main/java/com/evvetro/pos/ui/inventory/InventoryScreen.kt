/*
 * Runs the inventory screen as one Compose function that shows a single panel at a time (list,
 * bulk add, stock transfers, add product, edit product, product details), chosen by state.panel on
 * an InventoryUiState that every effect and callback here reads and writes. Effects reload the
 * overview when the business or state.refreshKey changes, and load movements and batches for the
 * product whose details are open. Each write action passes the startAction gate, runs in a
 * panel-scoped coroutine through launchAction, and turns its InventoryActionResult into messages
 * with applyInventoryResult; on success it calls refresh so the effects load again. Permission
 * checks from session.can decide which actions are offered and are repeated inside the callbacks.
 */
package com.evvetro.pos.ui.inventory

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.evvetro.pos.R
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryActionResult
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.ui.app.AppRuntimeStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun InventoryScreen(
    session: AuthSession,
    repo: InventoryRepository,
    settingsRepo: SettingsRepository,
    runtimeStore: AppRuntimeStore,
    focusProductId: String? = null,
    focusTransferId: String? = null,
    onBack: () -> Unit,
) {
    // The state comes from runtimeStore under the session and the key "inventory"; the lambda only
    // supplies a fresh InventoryUiState when the store builds one.
    val state = runtimeStore.screenState(session, "inventory") { InventoryUiState() }
    val settingsRevision by settingsRepo.settingsRevision.collectAsState()
    // Keyed on business, user and settingsRevision, so a change to settings elsewhere reloads the
    // page preferences on the next composition without restarting the screen.
    val preferences = remember(
        session.businessId,
        session.userId,
        settingsRevision
    ) {
        settingsRepo.inventoryPagePreferences(
            session.businessId,
            session.userId
        )
    }

    // Runs again only when focusProductId changes. Null opens nothing.
    LaunchedEffect(focusProductId) {
        focusProductId?.let(state::openProduct)
    }

    LaunchedEffect(focusTransferId) {
        // A null or blank id leaves the panel as it is; otherwise old messages are cleared before
        // the transfers panel is opened.
        if (!focusTransferId.isNullOrBlank()) {
            state.clearMessages()
            state.panel = InventoryPanel.StockTransfers
        }
    }

    // Back leaves the screen from the list, otherwise returns to the list.
    BackHandler {
        if (state.panel == InventoryPanel.List) {
            onBack()
        } else {
            state.showList()
        }
    }

    // Reruns whenever businessId or state.refreshKey changes, so each refresh() call below leads
    // to a new loadOverview call.
    LaunchedEffect(session.businessId, state.refreshKey) {
        state.loading = true
        try {
            // On success the error is cleared; on failure the previous overview is kept and only
            // the error message is set.
            state.overview = repo.loadOverview(session.businessId)
            state.errorMessage = null
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a restarted or left effect ends quietly instead of
            // showing the load error.
            throw e
        } catch (e: Exception) {
            state.errorMessage = "Inventory could not be loaded from the local database."
        } finally {
            // The finally block resets loading on success, on failure and on cancellation, so the
            // loading view cannot stay on.
            state.loading = false
        }
    }

    // Only the details panel yields an id; every other panel, editing included, gives null.
    val productId = (state.panel as? InventoryPanel.ProductDetails)?.productId
    LaunchedEffect(productId, state.refreshKey) {
        if (productId == null) {
            state.batches = emptyList()
        } else {
            try {
                // Movements are loaded first, then batches; if either call throws, both lists are
                // emptied, so the details view never mixes fresh and stale data.
                state.movements = repo.getMovements(productId)
                state.batches = repo.getAvailableBatches(
                    session.businessId,
                    productId
                )
            } catch (e: Exception) {
                state.movements = emptyList()
                state.batches = emptyList()
            }
        }
    }

    when (val panel = state.panel) {
        InventoryPanel.List -> {
            // rememberCoroutineScope ties the scope to this branch, so switching panels cancels
            // actions still running here, and launchAction's finally still calls finishAction.
            val scope = rememberCoroutineScope()
            val canManageInventory = session.can("products.manage")
            // Either the adjust or the receive permission is enough here. For example, a user with
            // only inventory.receive_stock can open transfers from the list but gets
            // canAdjustStock false on the details panel.
            val canReceiveInventory =
                session.can("inventory.adjust_stock") ||
                    session.can("inventory.receive_stock")
            InventoryListView(
            businessName = session.businessName,
            overview = state.overview,
            loading = state.loading,
            errorMessage = state.errorMessage,
            infoMessage = state.infoMessage,
            onBack = onBack,
            canManageProducts = canManageInventory,
            canReceiveStock = canReceiveInventory,
            onViewTransfers = {
                if (canReceiveInventory) {
                    state.clearMessages()
                    state.panel = InventoryPanel.StockTransfers
                }
            },
            onBulkAdd = {
                if (canManageInventory) {
                    state.clearMessages()
                    state.panel = InventoryPanel.BulkAddProducts
                }
            },
            onAddProduct = {
                if (canManageInventory) {
                    state.clearMessages()
                    state.panel = InventoryPanel.AddProduct
                }
            },
            onOpenProduct = { state.openProduct(it.product.id) },
            onRefresh = state::refresh,
            preferences = preferences,
            onToggleFlag = { product, disabled ->
                if (canManageInventory && state.startAction()) {
                    scope.launchAction(state) {
                        val result = repo.setProductActive(
                            businessId = session.businessId,
                            userId = session.userId,
                            product = product,
                            active = !disabled
                        )
                        // The result's success message is kept as the info message; only the error
                        // is cleared and the overview is reloaded, and the panel stays on the
                        // list.
                        applyInventoryResult(state, result) {
                            state.errorMessage = null
                            state.refresh()
                        }
                    }
                }
            }
            )
        }

        // Saving sets the info message, asks for a reload and returns to the list in that order;
        // going back only switches the panel.
        InventoryPanel.BulkAddProducts -> BulkAddProductsView(
            session = session,
            repository = repo,
            onBack = { state.panel = InventoryPanel.List },
            onSaved = { message ->
                state.infoMessage = message
                state.refresh()
                state.panel = InventoryPanel.List
            },
        )

        // focusTransferId is passed every time this panel is shown, not only on the first
        // entry.
        InventoryPanel.StockTransfers -> StockTransfersView(
            session = session,
            repository = repo,
            inventory = state.overview,
            initialTransferId = focusTransferId,
            onBack = { state.panel = InventoryPanel.List },
            onChanged = state::refresh,
        )

        InventoryPanel.AddProduct -> {
            val scope = rememberCoroutineScope()
            val context = LocalContext.current
            // The same view also serves editing below; here it gets no product.
            AddProductView(
                businessName = session.businessName,
                product = null,
                actorLabel = session.username,
                defaultLowStockThreshold =
                    repo.defaultLowStockThreshold(session.businessId),
                busy = state.actionBusy,
                errorMessage = state.errorMessage,
                onBack = state::showList,
                onResolveBarcode = { barcode ->
                    repo.findProductByBarcode(
                        session.businessId,
                        barcode
                    )
                },
                onSave = { form ->
                if (state.startAction()) {
                    // context was read during composition and is used inside the coroutine only to
                    // read string resources.
                    scope.launchAction(state) {
                        val result = repo.createProduct(
                            businessId = session.businessId,
                            userId = session.userId,
                            form = form
                        )
                        // applyInventoryResult first sets infoMessage to the repository message,
                        // and this block then replaces it with the add_product_added string before
                        // returning to the list.
                        applyInventoryResult(state, result) {
                            state.infoMessage =
                                context.getString(R.string.add_product_added)
                            state.errorMessage = null
                            state.refresh()
                            state.panel = InventoryPanel.List
                        }
                    }
                }
                }
            )
        }

        is InventoryPanel.EditProduct -> {
            // A missing product shows the loading view while an overview load runs, and otherwise
            // a view whose action returns to the list; this covers an overview that has not loaded
            // yet and a product that is not in it.
            val product = findProduct(state, panel.productId)
            if (product == null) {
                if (state.loading) InventoryLoadingView() else InventoryMissingProductView(state::showList)
            } else {
                val scope = rememberCoroutineScope()
                val context = LocalContext.current
                AddProductView(
                    businessName = session.businessName,
                    product = product,
                    actorLabel = session.username,
                    defaultLowStockThreshold =
                        repo.defaultLowStockThreshold(session.businessId),
                    busy = state.actionBusy,
                    errorMessage = state.errorMessage,
                    onBack = {
                        state.errorMessage = null
                        state.panel = InventoryPanel.ProductDetails(product.id)
                    },
                    onResolveBarcode = { barcode ->
                    repo.findProductByBarcode(
                        session.businessId,
                        barcode
                    )
                },
                    onSave = { form ->
                    if (state.startAction()) {
                        scope.launchAction(state) {
                            val result = repo.updateProduct(
                                    businessId = session.businessId,
                                    userId = session.userId,
                                    productId = product.id,
                                    form = form
                            )
                            // After a successful update the overview is reloaded and the details
                            // panel for the same id is reopened, so it shows the saved values once
                            // the load finishes.
                            applyInventoryResult(state, result) {
                                state.infoMessage = context.getString(R.string.inventory_product_updated)
                                state.errorMessage = null
                                state.refresh()
                                state.panel = InventoryPanel.ProductDetails(product.id)
                            }
                        }
                    }
                }
                )
            }
        }

        is InventoryPanel.ProductDetails -> {
            // Same fallback as the editor: the row is looked up in the current overview on each
            // composition, so a reload that drops the product switches to the loading or missing
            // view.
            val row = findProductRow(state, panel.productId)
            if (row == null) {
                if (state.loading) InventoryLoadingView() else InventoryMissingProductView(state::showList)
            } else {
                val scope = rememberCoroutineScope()
                val context = LocalContext.current
                ProductDetailsView(
                    row = row,
                    refreshKey = state.refreshKey,
                    canReceiveStock = session.can("inventory.receive_stock"),
                    canAdjustStock = session.can("inventory.adjust_stock"),
                    stockAdjustmentReasonRequired =
                        repo.stockAdjustmentReasonRequired(session.businessId),
                    stockAdjustmentApprovalRule =
                        repo.stockAdjustmentApprovalRule(session.businessId),
                    canManageProducts = session.can("products.manage"),
                    movements = state.movements,
                    availableBatches = state.batches,
                    busy = state.actionBusy,
                    errorMessage = state.errorMessage,
                    infoMessage = state.infoMessage,
                    initialSelectedTab = preferences.defaultSelectedTab,
                    onBack = state::showList,
                    onEdit = { openInventoryEditor(state, session, row) },
                    onReceive = { quantity, lotNumber, expiryDate, note ->
                        if (
                            session.can("inventory.receive_stock") &&
                                state.startAction()
                        ) {
                            scope.launchAction(state) {
                                val result = repo.receiveStock(
                                    businessId = session.businessId,
                                    userId = session.userId,
                                    productId = row.product.id,
                                    quantity = quantity,
                                    lotNumber = lotNumber,
                                    expiryDate = expiryDate,
                                    note = note
                                )
                                applyInventoryResult(state, result) {
                                    state.infoMessage =
                                        context.getString(R.string.inventory_details_stock_received)
                                    state.errorMessage = null
                                    state.refresh()
                                }
                            }
                        }
                    },
                    onAdjust = {
                            actualQuantity,
                            note,
                            lotNumber,
                            expiryDate,
                            reasonCode,
                            approverUsername,
                            approverCredential,
                            newCostPrice,
                            entryMode ->
                        if (
                            session.can("inventory.adjust_stock") &&
                                state.startAction()
                        ) {
                            scope.launchAction(state) {
                                // The quantity goes to the repository as raw text together with
                                // the entry mode, so parsing and checks on the approver, reason
                                // and cost price happen there; a failure comes back as an Error
                                // result and shows as errorMessage.
                                val result = repo.setActualStock(
                                    businessId = session.businessId,
                                    userId = session.userId,
                                    productId = row.product.id,
                                    actualQuantityText = actualQuantity,
                                    mode = entryMode,
                                    lotNumber = lotNumber,
                                    expiryDate = expiryDate,
                                    note = note,
                                    reasonCode = reasonCode,
                                    approverUsername = approverUsername,
                                    approverCredential = approverCredential,
                                    newCostPrice = newCostPrice
                                )
                                applyInventoryResult(state, result) {
                                    state.infoMessage =
                                        context.getString(R.string.inventory_details_stock_adjusted)
                                    state.errorMessage = null
                                    state.refresh()
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}

/**
 * Returns the product entity of the matching overview row, or null in the same cases as
 * findProductRow.
 */
private fun findProduct(
    state: InventoryUiState,
    productId: String?
): ProductEntity? =
    findProductRow(state, productId)?.product

/**
 * Null when the overview is not loaded yet; otherwise a linear scan that returns the first row
 * whose product id equals productId.
 */
private fun findProductRow(
    state: InventoryUiState,
    productId: String?
): InventoryProductRow? =
    state.overview
        ?.products
        ?.find { row -> row.product.id == productId }

/**
 * Returns silently without products.manage; otherwise it clears messages so the editor opens
 * without old notices.
 */
private fun openInventoryEditor(
    state: InventoryUiState,
    session: AuthSession,
    row: InventoryProductRow
) {
    if (!session.can("products.manage")) return
    state.clearMessages()
    state.panel = InventoryPanel.EditProduct(row.product.id)
}

/**
 * Launches an action that startAction has let through, and clears it with finishAction however the
 * action ends, also when leaving the panel cancels it.
 */
private fun CoroutineScope.launchAction(state: InventoryUiState, action: suspend () -> Unit) = launch {
    try {
        action()
    } finally {
        state.finishAction()
    }
}

/**
 * On Success the repository message becomes infoMessage before onSuccess runs, so callers may
 * overwrite it; on Error only errorMessage is set and the panel is not changed.
 */
private fun applyInventoryResult(
    state: InventoryUiState,
    result: InventoryActionResult,
    onSuccess: (String) -> Unit
) {
    when (result) {
        is InventoryActionResult.Success -> {
            state.infoMessage = result.message
            onSuccess(result.message)
        }

        is InventoryActionResult.Error -> {
            state.errorMessage = result.message
        }
    }
}
