/*
 * Turns a lazy list index into the key computed for the supplier balance row at that position.
 */
package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.local.model.SupplierBalanceRow

private class SupplierTabletKey(
    private val key: (SupplierBalanceRow) -> Any,
    private val items: List<SupplierBalanceRow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
