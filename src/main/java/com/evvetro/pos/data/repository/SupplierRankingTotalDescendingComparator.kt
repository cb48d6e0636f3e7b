package com.evvetro.pos.data.repository

import java.util.Comparator

class SupplierRankingTotalDescendingComparator : Comparator<SupplierPurchaseRanking> {
    /**
     * Swapped arguments put the largest total first; equal totals tie.
     */
    override fun compare(o1: SupplierPurchaseRanking, o2: SupplierPurchaseRanking): Int =
        compareValues(o2.totalMinor, o1.totalMinor)
}
