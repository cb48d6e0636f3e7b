/*
 * Holds the inventory screen's Compose-observable state: the visible panel, loaded overview,
 * movements and batches, loading and busy flags, and messages. The navigation methods clear both
 * messages before switching panels. startAction and finishAction bracket one action at a time
 * through the busy flag.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.model.InventoryBatchRow
import com.evvetro.pos.data.repository.InventoryOverview

internal class InventoryUiState {
    var panel by mutableStateOf<InventoryPanel>(InventoryPanel.List)
    var overview by mutableStateOf<InventoryOverview?>(null)
    var movements by mutableStateOf<List<InventoryMovementEntity>>(emptyList())
    var batches by mutableStateOf<List<InventoryBatchRow>>(emptyList())
    var loading by mutableStateOf(true)
    var actionBusy by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)
    var infoMessage by mutableStateOf<String?>(null)
    var refreshKey by mutableIntStateOf(0)

    fun clearMessages() {
        errorMessage = null
        infoMessage = null
    }

    fun showList() {
        clearMessages()
        panel = InventoryPanel.List
    }

    /**
     * Empties movements and batches first, so the details panel for the new product does not start
     * out with the previous product's rows.
     */
    fun openProduct(productId: String) {
        clearMessages()
        movements = emptyList()
        batches = emptyList()
        panel = InventoryPanel.ProductDetails(productId)
    }

    fun refresh() {
        loading = true
        refreshKey++
    }

    /**
     * Returns false and changes nothing while an action is busy; on true, the flag stays set until
     * finishAction is called.
     */
    fun startAction(): Boolean {
        if (actionBusy) return false
        actionBusy = true
        clearMessages()
        return true
    }

    fun finishAction() {
        actionBusy = false
    }
}
