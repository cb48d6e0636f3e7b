/*
 * A no-argument action that passes this balance row's supplier id to onOpen when invoked.
 */
package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.local.model.SupplierBalanceRow

internal class OpenSupplierAction(
    private val onOpen: (String) -> Unit,
    private val row: SupplierBalanceRow
) : () -> Unit {
    override fun invoke() {
        onOpen(row.supplier.id)
    }
}
