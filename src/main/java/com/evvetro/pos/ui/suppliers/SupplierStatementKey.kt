/*
 * Turns a lazy list index into the key computed for the ledger entry at that position.
 */
package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

private class SupplierStatementKey(
    private val key: (SupplierLedgerEntryEntity) -> Any,
    private val items: List<SupplierLedgerEntryEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
