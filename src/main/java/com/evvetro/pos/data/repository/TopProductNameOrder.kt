package com.evvetro.pos.data.repository

import java.util.Locale

/** Breaks ties of [previous] by product name, case-insensitively. */
internal class TopProductNameOrder<T>(private val previous: Comparator<T>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val result = previous.compare(o1, o2)
        if (result != 0) return result
        // Elements must be TopProductPerformance or the cast throws; Locale.ROOT keeps ordering
        // independent of device locale.
        return (o1 as TopProductPerformance).productName.lowercase(Locale.ROOT)
            .compareTo((o2 as TopProductPerformance).productName.lowercase(Locale.ROOT))
    }
}
