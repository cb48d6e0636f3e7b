package com.evvetro.pos.data.repository

import java.util.Comparator

class SupplierProductTotalDescendingComparator : Comparator<SupplierProductRanking> {
    /**
     * Swapped arguments put the largest total first; equal totals tie.
     */
    override fun compare(o1: SupplierProductRanking, o2: SupplierProductRanking): Int =
        compareValues(o2.totalMinor, o1.totalMinor)
}
