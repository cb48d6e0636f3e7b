/*
 * Emits one lazy-list row per supplier ledger entry, each drawn with SupplierLedgerCard and given
 * a null content type.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.lazy.LazyListScope
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

internal fun LazyListScope.LedgerItem(
    items: List<SupplierLedgerEntryEntity>,
    key: ((Any?) -> Any)?
) {
    items(
        count = items.size,
        key = if (key != null) LedgerItemKeys(key, items) else null,
        contentType = LedgerItemContentTypes(PurchaseItemNoContentType, items)
    ) { index -> SupplierLedgerCard(items[index]) }
}
