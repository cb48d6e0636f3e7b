package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Ascending by label, ignoring case; labels differing only in case compare equal.
 */
class FilterOptionLabelComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val firstLabel = (a as ReportFilterOption).label.lowercase()
        val secondLabel = (b as ReportFilterOption).label.lowercase()
        return compareValues(firstLabel, secondLabel)
    }
}
