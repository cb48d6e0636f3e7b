/*
 * Turns a per-entry key function into an index-based one by reading each entry from items.
 */
package com.evvetro.pos.ui.customers

import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity

internal fun customerLedgerKey(
    key: (item: CustomerLedgerEntryEntity) -> Any,
    items: List<CustomerLedgerEntryEntity>
): (Int) -> Any = { index -> key.invoke(items.get(index)) }
