/*
 * Emits one lazy-list row per purchase, each drawn with PurchaseCard, which also receives
 * onPreviewPurchase; every row's content type is null.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.lazy.LazyListScope
import com.evvetro.pos.data.local.entity.PurchaseEntity

internal fun LazyListScope.PurchaseItem(
    items: List<PurchaseEntity>,
    key: ((Any?) -> Any)?,
    onPreviewPurchase: (PurchaseEntity) -> Unit
) {
    items(
        count = items.size,
        key = if (key != null) PurchaseItemKeys(key, items) else null,
        contentType = PurchaseItemContentTypes(PurchaseItemNoKey, items)
    ) { index -> PurchaseCard(items[index], onPreviewPurchase) }
}
