package com.evvetro.pos.data.repository

/** Breaks ties of [previous] by net sales, highest first. */
internal class TopProductNetSalesDescendingOrder<T>(private val previous: Comparator<T>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val result = previous.compare(o1, o2)
        if (result != 0) return result
        // Operands are swapped so higher net sales sort first; elements must be
        // TopProductPerformance.
        return (o2 as TopProductPerformance).netSalesMinor.compareTo((o1 as TopProductPerformance).netSalesMinor)
    }
}
