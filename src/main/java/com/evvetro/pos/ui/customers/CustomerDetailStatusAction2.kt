package com.evvetro.pos.ui.customers

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.model.CustomerBalanceRow

/**
 * Nothing runs until the returned callback is called. statusAction then receives the captured row
 * and state.
 */
private fun customerDetailStatusAction(
    onToggleActive: (active: Boolean, onDone: (success: Boolean) -> Unit, onError: (error: String?) -> Unit) -> Unit,
    row: CustomerBalanceRow,
    statusBusy: MutableState<Boolean>,
    statusError: MutableState<String>
): () -> Unit = {
    statusAction(onToggleActive, row, statusBusy, statusError)
}
