/*
 * Observable supplier screen state: current view, selected supplier id or null, and search text.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.runtime.mutableStateOf

internal class SupplierRuntimeState {
    val view = mutableStateOf(SupplierView.LIST)
    val selectedSupplierId = mutableStateOf<String?>(null)
    val query = mutableStateOf("")
}
