package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.SaleReturnItemEntity

/**
 * Groups return items by returnId; items whose returnId is null all share one null group.
 */
class SaleReturnItemKeyGrouping(
    private val source: Iterable<SaleReturnItemEntity>
) : Grouping<SaleReturnItemEntity, String?> {
    override fun sourceIterator(): Iterator<SaleReturnItemEntity> = source.iterator()

    override fun keyOf(element: SaleReturnItemEntity): String? = element.returnId
}
