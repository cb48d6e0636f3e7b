package com.evvetro.pos.data.repository

import java.util.Comparator

class SupplierTrendDayKeyComparator : Comparator<SupplierPurchaseTrend> {
    /**
     * Lexical order: "10" sorts before "9", so keys need equal width.
     */
    override fun compare(o1: SupplierPurchaseTrend, o2: SupplierPurchaseTrend): Int =
        compareValues(o1.dayKey, o2.dayKey)
}
