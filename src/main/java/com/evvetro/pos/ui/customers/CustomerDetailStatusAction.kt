/*
 * Wraps statusAction in a no-argument callback for a customer detail screen, passing the toggle
 * handler, balance row and both status states through unchanged.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.model.CustomerBalanceRow

/**
 * Nothing runs until the returned lambda is invoked.
 */
internal fun customerDetailStatusAction(
    onToggleActive: (active: Boolean, onDone: (success: Boolean) -> Unit, onError: (error: String?) -> Unit) -> Unit,
    row: CustomerBalanceRow,
    statusBusy: MutableState<Boolean>,
    statusError: MutableState<String>
): () -> Unit = {
    statusAction(onToggleActive, row, statusBusy, statusError)
}
