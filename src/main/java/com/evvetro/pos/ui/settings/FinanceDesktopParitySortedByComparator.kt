package com.evvetro.pos.ui.settings

/**
 * Keys are compared lowercased, so keys that differ only in case compare as equal.
 */
class FinanceDesktopParitySortedByComparator<T> : Comparator<Map.Entry<String, T>> {
    override fun compare(
        left: Map.Entry<String, T>,
        right: Map.Entry<String, T>,
    ): Int = compareValues(left.key.lowercase(), right.key.lowercase())
}
