/*
 * Wraps a supplier row tap as a no-argument callback that hands the captured row's supplier id to
 * onOpen.
 */
package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.local.model.SupplierBalanceRow

private class SupplierTabletRowClick(
    private val onOpen: (String) -> Unit,
    private val row: SupplierBalanceRow,
) : () -> Unit {
    override fun invoke() {
        onOpen(row.supplier.id)
    }
}
