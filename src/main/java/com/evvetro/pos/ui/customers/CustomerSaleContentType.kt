/*
 * Converts a per-sale content-type function into an index lookup, reading the sale from items on
 * each call.
 */
package com.evvetro.pos.ui.customers

import com.evvetro.pos.data.local.entity.SaleEntity

internal fun customerSaleContentType(
    contentType: (item: SaleEntity) -> Any?,
    items: List<SaleEntity>
): (Int) -> Any? = { index -> contentType.invoke(items.get(index)) }
