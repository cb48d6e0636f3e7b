/*
 * Sends the queued lines to the repository as one dispatch, then on success resets the form and
 * refreshes the register through reload. All state moves through the passed MutableState holders.
 * busy brackets the whole call, message carries the outcome, and queue, note and
 * selectedDestination are read before the dispatch and cleared after it.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.dao.StockTransferRegisterRow
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.data.repository.StockTransferLineRequest

/**
 * Dispatches the queued lines to the destination branch, clears the form and reloads the register.
 */
internal suspend fun InventoryRepository.stockTransfersViewDispatch(
    busy: MutableState<Boolean>,
    session: AuthSession,
    destination: BranchEntity,
    queue: MutableState<List<QueuedTransferLine>>,
    note: MutableState<String>,
    onInventoryChanged: () -> Unit,
    message: MutableState<String?>,
    selectedDestination: MutableState<BranchEntity?>,
    initialTransferId: String?,
    branches: MutableState<List<BranchEntity>>,
    activeBranchId: MutableState<String>,
    search: MutableState<String>,
    status: MutableState<String>,
    transfers: MutableState<List<StockTransferRegisterRow>>,
    initialTransferFocused: MutableState<Boolean>,
) {
    // Cleared again at the end on both outcomes, because the finally block runs even when the
    // success handling throws.
    busy.value = true
    // runCatching wraps only the dispatch call, so an error from it becomes the failure message
    // below. An error thrown inside the onSuccess block is not caught here and propagates to the
    // caller.
    try { runCatching {
        dispatchStockTransfer(
            businessId = session.businessId,
            userId = session.userId,
            destinationBranchId = destination.id,
            lines = queue.value.map {
                // Each queued line becomes one request carrying its product id and quantity. An
                // empty queue is passed on as an empty list.
                StockTransferLineRequest(it.product.product.id, it.quantity)
            },
            note = note.value,
        )
    }.onSuccess { transfer ->
        message.value = "${transfer.transferNumber} dispatched. Stock is now in transit."
        // The form is cleared only after a successful dispatch, so a failure leaves the queue,
        // note and destination in place for a retry.
        queue.value = emptyList()
        note.value = ""
        selectedDestination.value = null
        // The caller is notified before the register reload, and reload receives
        // selectedDestination already set to null.
        onInventoryChanged()
        reload(
            session = session,
            initialTransferId = initialTransferId,
            branches = branches,
            activeBranchId = activeBranchId,
            selectedDestination = selectedDestination,
            search = search,
            status = status,
            transfers = transfers,
            initialTransferFocused = initialTransferFocused,
        )
    }.onFailure { message.value = it.message ?: "The transfer could not be dispatched." }
    } finally { busy.value = false }
}
