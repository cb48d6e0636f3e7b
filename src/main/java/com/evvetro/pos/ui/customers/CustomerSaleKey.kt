/*
 * Lets a lazy list get a sale's key by index through the per-sale key function.
 */
package com.evvetro.pos.ui.customers

import com.evvetro.pos.data.local.entity.SaleEntity

internal fun customerSaleKey(
    key: (item: SaleEntity) -> Any,
    items: List<SaleEntity>
): (Int) -> Any = { index -> key.invoke(items.get(index)) }
