/*
 * Asks the repository to receive one register row's transfer by its id, then reports the outcome
 * in message. On success it notifies the caller and refreshes the register through reload. busy is
 * set for the whole call and cleared in finally.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.dao.StockTransferRegisterRow
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryRepository

/**
 * Receives an in-transit transfer into the active branch and reloads the register.
 */
internal suspend fun InventoryRepository.stockTransfersViewReceive(
    busy: MutableState<Boolean>,
    session: AuthSession,
    row: StockTransferRegisterRow,
    activeName: String,
    onInventoryChanged: () -> Unit,
    message: MutableState<String?>,
    initialTransferId: String?,
    branches: MutableState<List<BranchEntity>>,
    activeBranchId: MutableState<String>,
    selectedDestination: MutableState<BranchEntity?>,
    search: MutableState<String>,
    status: MutableState<String>,
    transfers: MutableState<List<StockTransferRegisterRow>>,
    initialTransferFocused: MutableState<Boolean>,
) {
    // Cleared again at the end whichever way the call ends, because the finally block runs
    // even when the success handling throws.
    busy.value = true
    // Only the receive call sits inside runCatching. A failure sets message from the exception, or
    // from a fallback text, and skips the notification and reload.
    try { runCatching {
        receiveStockTransfer(
            businessId = session.businessId,
            userId = session.userId,
            transferId = row.id,
        )
    }.onSuccess {
        // The text uses the row's transfer number and the activeName given by the caller, not a
        // value returned by the receive call.
        message.value = "${row.transferNumber} received into $activeName."
        // Unlike dispatch, no form state is cleared here; only the caller notification and the
        // reload follow.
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
    }.onFailure { message.value = it.message ?: "The transfer could not be received." }
    } finally { busy.value = false }
}
