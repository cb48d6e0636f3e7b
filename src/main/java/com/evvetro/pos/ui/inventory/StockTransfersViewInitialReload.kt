/*
 * Runs the shared reload with the screen's state holders for the first load. It has no busy flag,
 * message or error handling of its own, so any exception from reload reaches the caller.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.dao.StockTransferRegisterRow
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryRepository

/**
 * Initial load of the branches and the stock transfer register.
 */
internal suspend fun InventoryRepository.stockTransfersViewInitialReload(
    session: AuthSession,
    initialTransferId: String?,
    branches: MutableState<List<BranchEntity>>,
    activeBranchId: MutableState<String>,
    selectedDestination: MutableState<BranchEntity?>,
    search: MutableState<String>,
    status: MutableState<String>,
    transfers: MutableState<List<StockTransferRegisterRow>>,
    initialTransferFocused: MutableState<Boolean>,
) {
    // This is the same argument set that the dispatch and receive paths pass after a change, so
    // the first load fills the register the same way those refreshes do.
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
}
