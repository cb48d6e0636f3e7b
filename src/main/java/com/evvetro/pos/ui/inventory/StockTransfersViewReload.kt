package com.evvetro.pos.ui.inventory

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.dao.StockTransferRegisterRow
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryRepository

/**
 * Loads the active branches, the operating branch and the transfer register filtered by the
 * current search and status. A chosen destination that is gone or became the operating branch is
 * cleared. On the first load that finds initialTransferId, the search is set to its transfer
 * number so the register shows that transfer.
 */
internal suspend fun InventoryRepository.reload(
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
    branches.value = stockTransferBranches(session.businessId)
    activeBranchId.value = operatingBranchId(session.businessId)
    selectedDestination.value = selectedDestination.value?.takeIf { destination ->
        destination.id != activeBranchId.value && branches.value.any { it.id == destination.id }
    }
    if (!initialTransferFocused.value && !initialTransferId.isNullOrBlank()) {
        stockTransferRegister(session.businessId, "", "ALL")
            .firstOrNull { it.id == initialTransferId }
            ?.let {
                search.value = it.transferNumber
                initialTransferFocused.value = true
            }
    }
    transfers.value = stockTransferRegister(session.businessId, search.value, status.value)
}
