/*
 * Maps a lazy list index to the content type computed for the supplier balance row at that
 * position.
 */
package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.local.model.SupplierBalanceRow

private class SupplierTabletContentType(
    private val contentType: (SupplierBalanceRow) -> Any?,
    private val items: List<SupplierBalanceRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
