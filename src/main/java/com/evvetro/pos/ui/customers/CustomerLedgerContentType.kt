/*
 * Adapts a per-entry content-type function to index lookup, reading the ledger entry at each index
 * from items.
 */
package com.evvetro.pos.ui.customers

import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity

internal fun customerLedgerContentType(
    contentType: (item: CustomerLedgerEntryEntity) -> Any?,
    items: List<CustomerLedgerEntryEntity>
): (Int) -> Any? = { index -> contentType.invoke(items.get(index)) }
