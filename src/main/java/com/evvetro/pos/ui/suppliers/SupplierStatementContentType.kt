/*
 * Maps a lazy list index to the content type computed for the ledger entry at that position in the
 * captured list.
 */
package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

private class SupplierStatementContentType(
    private val contentType: (SupplierLedgerEntryEntity) -> Any?,
    private val items: List<SupplierLedgerEntryEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
